package callbacks;

import com.valtavo.lib.data.repo.RepositoryImpl;

import java.util.List;
import java.util.concurrent.Callable;

public final class HistoryInsertCallable implements Callable {
    public final int mode;
    public final RepositoryImpl repository;
    public final List list;

    public HistoryInsertCallable(int mode, RepositoryImpl repository, List list) {
        this.mode = mode;
        this.repository = repository;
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
