package callbacks;

import com.valtavo.lib.data.repo.RepositoryImpl;

import java.util.List;
import java.util.concurrent.Callable;

public final class HistoryInsertCallable implements Callable {
    public final int mode;
    public final RepositoryImpl repository;
    public final List list;

    public HistoryInsertCallable(int i, RepositoryImpl repositoryImpl, List list) {
        this.mode = i;
        this.repository = repositoryImpl;
        this.list = list;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.mode) {
            default:
                // Store the history entries
                this.repository.historyDao.insertAll(this.list);
                return Boolean.TRUE;
        }
    }
}
