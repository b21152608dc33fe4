package callbacks;

import com.valtavo.lib.data.repo.RepositoryImpl;

import java.util.concurrent.Callable;

/** Decides whether the server list is loaded from the API (true) or from the saved list (false). */
public final class ServerReloadCheck implements Callable {
    /** The saved list of a language is used for this long after its last load (ms). */
    public static final long SERVERS_TTL = 3600000L;

    public final RepositoryImpl repository;
    public final boolean force;

    public ServerReloadCheck(RepositoryImpl repository, boolean force) {
        this.repository = repository;
        this.force = force;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        String lang = repository.settingPreferences.getLanguage();
        long loaded = repository.preferences.sharedPreferences.getLong("key_last_load_time".concat(lang), 0L);
        return Boolean.valueOf(force || System.currentTimeMillis() - loaded > SERVERS_TTL);
    }
}
