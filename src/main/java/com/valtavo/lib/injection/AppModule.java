package com.valtavo.lib.injection;

import android.content.Context;

import com.google.gson.Gson;
import com.valtavo.lib.App;
import com.valtavo.lib.Preferences;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.data.api.ApiMainService;
import com.valtavo.lib.data.api.ApiService;
import com.valtavo.lib.data.local.AppDatabase;
import com.valtavo.lib.data.local.HistoryDao;
import com.valtavo.lib.data.local.VpnDao;
import com.valtavo.lib.data.repo.Repository;
import com.valtavo.lib.data.repo.RepositoryImpl;

import javax.inject.Singleton;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import okhttp3.OkHttpClient;

@Module
public abstract class AppModule {

    @Binds
    abstract Context context(App app);

    @Provides
    @Singleton
    static SettingPreferences settingPreferences(Context context) {
        return new SettingPreferences(context, new Gson());
    }

    @Provides
    @Singleton
    static Preferences preferences(Context context) {
        return new Preferences(context);
    }

    @Provides
    static AppDatabase appDatabase(Context context) {
        return AppDatabase.getInstance(context);
    }

    @Provides
    static VpnDao vpnDao(AppDatabase database) {
        return database.vpnDao();
    }

    @Provides
    static HistoryDao historyDao(AppDatabase database) {
        return database.historyDao();
    }

    @Provides
    @Singleton
    static Repository repository(Context context, ApiService apiService, VpnDao vpnDao, HistoryDao historyDao,
            Preferences preferences, OkHttpClient okHttpClient, ApiMainService apiMainService) {
        RepositoryImpl repository = new RepositoryImpl(context, apiService, vpnDao, historyDao, preferences, okHttpClient);
        repository.setApiMainService(apiMainService);
        return repository;
    }
}
