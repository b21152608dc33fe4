package callbacks;

import com.valtavo.lib.App;
import com.valtavo.lib.data.repo.RepositoryImpl;

import io.reactivex.Single;
import io.reactivex.functions.Function;

/** Retry of a failed server-list request through RepositoryImpl.handleApiError. */
public final class RepoMapper implements Function {
    public final int mode;
    public final RepositoryImpl repository;
    public final String value;

    public RepoMapper(int mode, RepositoryImpl repository, String value) {
        this.mode = mode;
        this.repository = repository;
        this.value = value;
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) {
        RepositoryImpl repositoryImpl = this.repository;
        String str = this.value;
        switch (this.mode) {
            case 0:
                String keyName = App.appName + "-" + repositoryImpl.settingPreferences.getProtocolPrefix() + "server";
                return repositoryImpl.handleApiError(Single.defer(() -> repositoryImpl.apiService.getServer(keyName, str)), (Throwable) obj);
            default:
                return repositoryImpl.handleApiError(Single.defer(() -> repositoryImpl.apiService.getServers(App.appName + "-" + str + "servers")), (Throwable) obj);
        }
    }
}
