package com.valtavo.lib.feature.splash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.firestore.FirebaseFirestore;
import com.valtavo.lib.App;
import com.valtavo.lib.BuildConfig;
import com.valtavo.lib.R;
import com.valtavo.lib.TestEnv;
import com.valtavo.lib.dialog.ErrorProDialog;
import com.valtavo.lib.feature.naviagation.UpdateAppDialog;
import com.valtavo.lib.troubleshooting.EmergencyMode;
import com.valtavo.stub.ApiStandIn;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The start when the API cannot be reached (reserve hosts, manual key, Firestore fallback, emergency tunnel) and the
 * start's options. A key or address that restarts the app is checked before the restart runs (it ends the process).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String BUILD_URLS = BuildConfig.RESERVE_URLS;
    private static final String EMERGENCY_API = EmergencyMode.apiBaseUrl;
    private TestEnv env;
    private ApiStandIn other;
    private SharedPreferences prefs;
    private SharedPreferences settings;
    private SplashActivity splash;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
        other = ApiStandIn.start(0);
        prefs = TestEnv.context().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        settings = TestEnv.context().getSharedPreferences("preference_setting", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        if (splash != null) splash.emergencyMode.stop();
        shadowOf(Looper.getMainLooper()).idle();
        env.stop();
        other.stop();
        BuildConfig.RESERVE_URLS = BUILD_URLS;
        EmergencyMode.apiBaseUrl = EMERGENCY_API;
        System.setProperty(FirebaseFirestore.DATA_FILE_PROPERTY, "stubs/firebase-data.json");
    }

    /** A base URL where nothing listens. */
    private static String closedPort() throws Exception {
        ApiStandIn api = ApiStandIn.start(0);
        api.stop();
        return api.getBaseUrl();
    }

    /** Starts the splash with the API at base and the built-in reserve list. */
    private void start(String base, String... reserves) {
        prefs.edit().putString("key_last_url", base).commit();
        BuildConfig.RESERVE_URLS = "{\"urls\":[\"" + String.join("\",\"", reserves) + "\"]}";
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static boolean settingsFetched(ApiStandIn api) {
        return api.requests.contains("GET " + App.appName + "-settings");
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void apiDownReserveHostThatAnswersIsUsed() throws Exception {
        start(closedPort(), closedPort(), env.api.getBaseUrl());
        TestEnv.waitFor(() -> splash.settingsHandled, 20000);
        assertEquals(env.api.getBaseUrl(), splash.repository.getBaseUrl());
        assertTrue(settingsFetched(env.api));
        assertFalse(App.firestoreMode);
    }

    @Test
    public void manualKeyAfterThreeFailuresIsStored() throws Exception {
        env.api.setFailure(500);
        other.setFailure(500);
        start(closedPort(), env.api.getBaseUrl(), other.getBaseUrl());
        View manual = splash.findViewById(R.id.textView);
        TestEnv.waitFor(() -> manual.getVisibility() == View.VISIBLE, 20000);
        assertEquals(3, splash.retryCount);
        manual.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) dialog("ManualDialog").getDialog();
        ((EditText) dialog.findViewById(R.id.keyInput)).setText("FK-2048-ALPHA");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FK-2048-ALPHA", settings.getString("key_force_key", ""));
    }

    @Test
    public void firestoreSuppliesSettingsWhenNoHostAnswers() throws Exception {
        start(closedPort(), closedPort());
        TestEnv.waitFor(() -> splash.settingsHandled, 20000);
        assertTrue(App.firestoreMode);
        assertTrue(prefs.getLong("key_firestore_sticky_until", 0) > System.currentTimeMillis());
        // the server count comes from Firestore's stats too
        TestEnv.waitFor(() -> settings.getInt("key_servers_count", 0) > 0, 5000);
    }

    @Test
    public void startLeftAndResumedStillOpensTheApp() throws Exception {
        MockWebServer api = new MockWebServer(); // its settings (Google mode) arrive once the user is back
        api.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return !request.getPath().endsWith("-settings") ? new MockResponse().setBody("3")
                        : new MockResponse().setBody("{\"google\":1,\"minVersion\":\"1.0.0\"}").setBodyDelay(1, TimeUnit.SECONDS);
            }
        });
        api.start();
        try {
            prefs.edit().putString("key_last_url", api.url("/api/").toString()).commit();
            ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
            splash = controller.get();
            controller.pause().stop().restart().resume();
            TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorProDialog, 20000);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // continue free
            TestEnv.waitFor(() -> App.launchTracked, 20000);
        } finally {
            api.shutdown();
        }
    }

    @Test
    public void stickyFirestoreFailingRetriesTheApiOnce() throws Exception {
        TestEnv.firebaseData(null);
        prefs.edit().putLong("key_firestore_sticky_until", System.currentTimeMillis() + 60000).commit();
        start(env.api.getBaseUrl(), closedPort());
        TestEnv.waitFor(() -> splash.settingsHandled, 20000);
        assertFalse(App.firestoreMode);
        assertTrue(settingsFetched(env.api));
        assertFalse(prefs.contains("key_firestore_sticky_until"));
    }

    @Test
    public void firestoreSettingsRulesForceKeyAndMinimumVersion() throws Exception {
        TestEnv.firebaseData("{\"firestore\":{\"settings\":{\"" + App.appName + "\":{\"minVersion\":\"1.99.0\",\"strict_u\":1}},"
                + "\"shortcodes\":{\"FK-OLD\":{\"expires_at\":1}}}}");
        prefs.edit().putLong("key_firestore_sticky_until", System.currentTimeMillis() + 60000).commit();
        settings.edit().putString("key_force_key", "FK-OLD").commit();
        TestEnv.context().getPackageManager().setInstallerPackageName(TestEnv.context().getPackageName(), "com.huawei.appmarket");
        start(closedPort(), closedPort());
        TestEnv.waitFor(() -> splash.settingsHandled, 20000);
        assertArrayEquals("FK-OLD".getBytes(), App.forceKey);
        UpdateAppDialog update = (UpdateAppDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof UpdateAppDialog).findFirst().get();
        assertFalse(update.getDismissible());
        // the expired force key is dropped (and the app restarts)
        TestEnv.waitFor(() -> settings.getString("key_force_key", "").isEmpty(), 5000);
    }

    @Test
    public void emergencyTunnelConnectedFetchesSettingsThroughIt() throws Exception {
        TestEnv.firebaseData(null);
        prefs.edit().putString("key_emergency_config", "ss://YWVzLTI1Ni1nY206cHc@127.0.0.1:8388#e").commit();
        EmergencyMode.apiBaseUrl = env.api.getBaseUrl();
        env.api.setFailure(500);
        ShadowVpnService.setPrepareResult(null); // VPN permission granted before
        start(closedPort(), closedPort());
        TestEnv.waitFor(() -> dialog("UnableToConnectService") != null, 20000);
        ((AlertDialog) dialog("UnableToConnectService").getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // through the tunnel the API still fails: retry once it answers
        TestEnv.waitFor(() -> dialog("EmergencyApiErrorDialog") != null, 20000);
        assertEquals(EmergencyMode.State.CONNECTED, splash.emergencyMode.getState());
        assertEquals(env.api.getBaseUrl(), splash.repository.getBaseUrl());
        env.api.setFailure(0);
        ((AlertDialog) dialog("EmergencyApiErrorDialog").getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> splash.settingsHandled, 20000);
        assertTrue(settingsFetched(env.api));
    }

    @Test
    @Config(qualifiers = "de")
    public void startOptionsDeepLinkLocaleThemeShortcuts() {
        settings.edit().putBoolean("key_eng", true).putInt("key_theme", 1).commit();
        String manual = other.getBaseUrl();
        Uri link = Uri.parse("valtavo://open?manual=" + Uri.encode(Base64.encodeToString(manual.getBytes(), Base64.NO_WRAP)));
        splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        // the link's address becomes the API only once the user accepts it
        assertEquals("", prefs.getString("key_reserve_url_manual", ""));
        assertEquals(env.api.getBaseUrl(), splash.repository.getBaseUrl());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.getClass() == AlertDialog.class).findFirst().get();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(manual, prefs.getString("key_reserve_url_manual", ""));
        assertEquals(manual, splash.repository.getBaseUrl());
        assertEquals("en", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        List<String> ids = new ArrayList<>();
        for (ShortcutInfo s : splash.getSystemService(ShortcutManager.class).getDynamicShortcuts()) ids.add(s.getId());
        ids.sort(null);
        assertEquals(Arrays.asList("id1", "id2"), ids);
    }
}
