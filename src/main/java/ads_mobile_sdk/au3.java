package ads_mobile_sdk;

import java.util.concurrent.Callable;

public final class au3 implements Callable {
    public final int mode;

    public au3(int i) {
        this.mode = i;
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
