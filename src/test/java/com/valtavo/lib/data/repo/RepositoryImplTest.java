package com.valtavo.lib.data.repo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valtavo.lib.App;
import com.valtavo.lib.Preferences;
import com.valtavo.lib.TestEnv;
import com.valtavo.lib.data.local.AppDatabase;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.pojo.CodeActivationResponse;
import com.valtavo.lib.injection.NetworkModule;
import com.valtavo.stub.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.HttpException;

/** RepositoryImpl joined as the app's graph joins it (AppModule, NetworkModule), against the API and Firebase stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryImplTest {
    private TestEnv env;
    private Preferences preferences;
    private SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
        Context context = TestEnv.context();
        preferences = new Preferences(context);
    }

    @After
    public void tearDown() {
        env.stop();
    }

    private RepositoryImpl repository() {
        Context context = TestEnv.context();
        OkHttpClient client = NetworkModule.provideOkHttpClient();
        AppDatabase db = AppDatabase.getInstance(context);
        RepositoryImpl repository = new RepositoryImpl(context, NetworkModule.provideApiService(NetworkModule.provideRetrofit(
                client, NetworkModule.provideBaseUrl(preferences), new Gson())), db.vpnDao(), db.historyDao(), preferences, client);
        settings = repository.settingPreferences.sharedPreferences;
        return repository;
    }

    @Test
    public void failingHostIsRetriedOnceThenTheNextReserveUrlAnswers() throws Exception {
        ApiStandIn down = ApiStandIn.start(0);
        try {
            down.setFailure(503);
            preferences.sharedPreferences.edit().putString("key_last_url", down.getBaseUrl())
                    .putString("key_reserve_urls", "{\"urls\":[\"" + down.getBaseUrl() + "\",\"" + env.api.getBaseUrl() + "\"]}")
                    .commit();
            RepositoryImpl repository = repository();

            // The call and its one retry go to the same host.
            assertThrows(HttpException.class, () -> repository.getFaq("en").blockingGet());
            assertEquals(2, down.requests.size());
            assertTrue(env.api.requests.isEmpty());

            // The next failure switches to the next reserve URL, which answers the retry.
            assertEquals(3, ((List<?>) repository.getFaq("en").blockingGet()).size());
            assertEquals(3, down.requests.size());
            assertEquals(env.api.getBaseUrl(), repository.getBaseUrl());
            assertEquals("[GET valtavo/faq/en]", env.api.requests.toString());
        } finally {
            down.stop();
        }
    }

    @Test
    public void notFoundInGoogleModeReloadsTheSettingsAndRetriesOnceGoogleIsOff() throws Exception {
        MockWebServer api = new MockWebServer();
        api.setDispatcher(new Dispatcher() {
            private int faqCalls;

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith(App.appName + "-settings")) return new MockResponse().setBody("{\"google\":0}");
                return faqCalls++ == 0 ? new MockResponse().setResponseCode(404) : new MockResponse().setBody("[{}]");
            }
        });
        api.start();
        try {
            preferences.sharedPreferences.edit().putString("key_last_url", api.url("/api/").toString()).commit();
            RepositoryImpl repository = repository();
            settings.edit().putString("key_ad_settings", "{\"google\":1}").commit();

            assertEquals(1, ((List<?>) repository.getFaq("en").blockingGet()).size());
            assertEquals(0, repository.settingPreferences.getAdSettings().getGoogle());
        } finally {
            api.shutdown();
        }
    }

    @Test
    public void activationIsSavedWithItsExpiryAndAnUnknownCodeIsCleared() {
        RepositoryImpl repository = repository();
        long before = System.currentTimeMillis();
        CodeActivationResponse response = (CodeActivationResponse) repository.activateCode("VALTAVO-30D").blockingGet();
        repository.saveActivation("VALTAVO-30D", response);

        assertEquals("VALTAVO-30D", settings.getString("key_code", ""));
        assertEquals("app-7f3a91", settings.getString("key_app_id", ""));
        long expiry = settings.getLong("key_ex_time", 0) - 2592000000L;
        assertTrue(expiry >= before && expiry <= System.currentTimeMillis());
        assertEquals(1, repository.getSubscriptionStatus());

        HttpException error = assertThrows(HttpException.class, () -> repository.activateCode("NO-SUCH").blockingGet());
        repository.handleActivationError("NO-SUCH", error);
        assertEquals("", settings.getString("key_code", null));
        assertEquals("", settings.getString("key_app_id", null));
        assertEquals(0, repository.getSubscriptionStatus());
    }

    @Test
    public void firestoreModeReadsSettingsFallsBackToEnglishFaqAndChecksShortcodeExpiry() {
        App.firestoreMode = true;
        RepositoryImpl repository = repository();

        assertEquals(60, ((AdSettings) repository.fetchAdSettings().blockingGet()).adsP);
        // No faq/fr document: NOT_FOUND, and the English FAQ answers.
        assertEquals(3, ((List<?>) repository.getFaq("fr").blockingGet()).size());

        settings.edit().putString("key_force_key", "FK-2048-ALPHA").commit();
        assertEquals(Boolean.TRUE, repository.checkForceKey().blockingGet());
        settings.edit().putString("key_force_key", "FK-2019-OLD").commit();
        assertEquals(Boolean.FALSE, repository.checkForceKey().blockingGet());
        settings.edit().putString("key_force_key", "FK-UNKNOWN").commit();
        assertEquals(Boolean.FALSE, repository.checkForceKey().blockingGet());

        assertTrue(env.api.requests.isEmpty());
    }
}
