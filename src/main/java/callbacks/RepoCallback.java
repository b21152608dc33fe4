package callbacks;

import android.util.Log;

import com.valtavo.lib.App;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.repo.RepositoryImpl;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public final class RepoCallback implements Consumer, Function {
    public final int mode;
    public final RepositoryImpl repository;

    public RepoCallback(RepositoryImpl repository, int mode) {
        this.mode = mode;
        this.repository = repository;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        RepositoryImpl repositoryImpl = this.repository;
        switch (this.mode) {
            case 1:
                repositoryImpl.vpnDao.insert((Server) obj);
                return;
            default:
                Log.e("RepositoryImpl", "settings request failed", (Throwable) obj);
                return;
        }
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) throws Exception {
        RepositoryImpl repositoryImpl = this.repository;
        switch (this.mode) {
            case 0:
                // Settings request failed: answer with the saved settings, if any
                AdSettings saved = repositoryImpl.settingPreferences.getAdSettings();
                if (saved != null) {
                    return saved;
                }
                throw obj instanceof Exception ? (Exception) obj : new RuntimeException((Throwable) obj);
            case 2:
                return repositoryImpl.loadServersFlow();
            case 3:
                repositoryImpl.saveAdSettings((AdSettings) obj);
                return Completable.complete();
            case 4:
                return repositoryImpl.handleApiError(Single.defer(() -> repositoryImpl.apiService.getAppConfig()), (Throwable) obj);
            case 5:
                String lang = repositoryImpl.settingPreferences.getLanguage();
                return repositoryImpl.handleApiError(Single.defer(() -> repositoryImpl.apiService.getFaq(App.appName + "/faq/" + lang.toLowerCase())), (Throwable) obj);
            case 6:
                // Reload from the API when asked, else the servers saved for this language
                return ((Boolean) obj).booleanValue() ? repositoryImpl.loadServersFlow() : repositoryImpl.loadVpnConfig().toFlowable();
            default:
                return repositoryImpl.handleApiError(Single.defer(() -> repositoryImpl.apiService.getAdSettings(App.appName.concat("-settings"))), (Throwable) obj);
        }
    }
}
