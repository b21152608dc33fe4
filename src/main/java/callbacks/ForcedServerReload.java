package callbacks;

import java.util.concurrent.Callable;

public final class ForcedServerReload implements Callable {
    public final int mode;

    public ForcedServerReload(int mode) {
        this.mode = mode;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.mode) {
            default:
                // Start signal of RepositoryImpl.observeServers: the list is always reloaded
                return Boolean.TRUE;
        }
    }
}
