package callbacks;

import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.ServersResponse;
import com.valtavo.lib.data.repo.RepositoryImpl;

import io.reactivex.functions.Function;

import java.util.List;

/** Loaded server list of a language: replaces the saved one, remembers its version and when it was loaded. */
public final class ServerListSaver implements Function {
    public final int version;
    public final RepositoryImpl repository;
    public final String lang;

    public ServerListSaver(int version, RepositoryImpl repository, String lang) {
        this.version = version;
        this.repository = repository;
        this.lang = lang;
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) {
        ServersResponse response = (ServersResponse) obj;
        List<Server> servers = response.getServers();
        for (Server server : servers) {
            server.setLang(this.lang);
        }
        this.repository.vpnDao.replaceServers(this.lang, servers);
        if (response.getVersion() != this.version) {
            this.repository.settingPreferences.setVersion(response.getVersion());
        }
        this.repository.preferences.sharedPreferences.edit().putLong("key_last_load_time".concat(this.lang), System.currentTimeMillis()).apply();
        return servers;
    }
}
