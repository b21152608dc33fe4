package com.valtavo.lib.feature.naviagation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.valtavo.lib.App;
import com.valtavo.lib.R;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.TestEnv;
import com.valtavo.lib.data.api.ApiService;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.pojo.Server;
import com.valtavo.lib.data.pojo.Status;
import com.valtavo.lib.dialog.CloseAppDialog;
import com.valtavo.lib.dialog.CodeActivatedStatusDialog;
import com.valtavo.lib.dialog.CodeActivationDialog;
import com.valtavo.lib.feature.dashboard.DashboardFragment;
import com.valtavo.lib.feature.faq.FaqFragment;
import com.valtavo.lib.feature.filter.FilterFragment;
import com.valtavo.lib.feature.historylist.HistoryListFragment;
import com.valtavo.lib.feature.removead.RemoveAdFragment;
import com.valtavo.lib.feature.serverlist.ServerListFragment;
import com.valtavo.lib.feature.settings.SettingFragment;
import com.valtavo.lib.feature.splash.SplashActivity;
import com.valtavo.lib.feature.vpndiagnostics.GpsMockFragment;
import com.valtavo.lib.feature.vpndiagnostics.VpnDiagnosticsFragment;
import com.valtavo.lib.injection.NetworkModule;
import com.valtavo.lib.troubleshooting.EmergencyMode;
import com.valtavo.lib.troubleshooting.EmergencyModeConnectionManager;
import com.valtavo.lib.troubleshooting.EmergencyModeProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

/** The navigation screen, started as the splash starts it, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {
    private TestEnv env;
    private ActivityController<NavigationActivity> controller;
    private NavigationActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
        prefs = new SettingPreferences(TestEnv.context(), new Gson()).preferences;
    }

    @After
    public void tearDown() {
        NetworkModule.timeoutSeconds = 30;
        env.stop();
    }

    /** As SplashActivity.openNavigationScreen does (the launcher's action, a deep link's code), until the dashboard shows a server. */
    private void start(String code) {
        controller = Robolectric.buildActivity(NavigationActivity.class, new Intent(TestEnv.context(), NavigationActivity.class)
                .putExtra("action", Intent.ACTION_MAIN).putExtra("code", code)).setup();
        activity = controller.get();
        TextView name = activity.findViewById(R.id.serverName);
        TestEnv.waitFor(() -> screen() instanceof DashboardFragment && prefs.contains("key_ad_settings")
                && !name.getText().toString().equals(activity.getString(R.string.dashboard_choose_server)), 20000);
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerRL);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void setExitAd(int exitAd) {
        AdSettings settings = activity.settingPreferences.getAdSettings();
        settings.exitAd = exitAd;
        activity.settingPreferences.saveAdSettings(settings);
    }

    @Test
    public void drawerTabsShowTheirScreensAndBackGoesHome() {
        start(null);
        Object[][] tabs = {{R.id.serverListTab, ServerListFragment.class, "Server list"}, {R.id.historyTab, HistoryListFragment.class, "History"},
                {R.id.filterTab, FilterFragment.class, "Filter"}, {R.id.removeAdTab, RemoveAdFragment.class, "Remove ads"},
                {R.id.settingsTab, SettingFragment.class, "SETTINGS"}, {R.id.diagnosticsTab, VpnDiagnosticsFragment.class, "Test Lab"},
                {R.id.faqTab, FaqFragment.class, "FAQ"}};
        for (Object[] tab : tabs) {
            View view = activity.findViewById((int) tab[0]);
            view.performClick();
            idle(100);
            assertEquals(tab[1], screen().getClass());
            assertEquals(tab[2], activity.titleText.getText().toString());
            assertFalse(view.isEnabled()); // the selected tab
            activity.onBackPressed();
            idle(100);
            assertTrue(screen() instanceof DashboardFragment);
            assertFalse(activity.homeTab.isEnabled());
        }
    }

    @Test
    public void subScreenBackArrowThenHamburgerOpensDrawer() {
        start(null);
        activity.findViewById(R.id.diagnosticsTab).performClick();
        idle(100);
        activity.findViewById(R.id.btn_gps_mock).performClick();
        idle(100);
        assertTrue(screen() instanceof GpsMockFragment);
        navigationButton().performClick();
        idle(100);
        assertTrue(screen() instanceof VpnDiagnosticsFragment);
        navigationButton().performClick();
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100 && !activity.drawerLayout.isDrawerOpen(GravityCompat.START); i++) {
            activity.getWindow().getDecorView().draw(canvas); // drawing runs the drawer's slide
            idle(20);
        }
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    private View navigationButton() {
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            if (activity.toolbar.getChildAt(i) instanceof ImageButton) return activity.toolbar.getChildAt(i);
        }
        throw new AssertionError("no navigation button");
    }

    @Test
    public void backOnDashboardAsksBeforeLeaving() {
        start(null);
        setExitAd(1);
        activity.onBackPressed();
        assertTrue(dialog() instanceof CloseAppDialog && dialog().isShowing());
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(dialog().isShowing() || activity.isFinishing());
        setExitAd(0); // the stand-in's settings: a second back press within 2 s leaves
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        idle(2500);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationActionReachesDashboardAndRotationKeepsScreen() {
        start(null);
        controller.newIntent(new Intent(activity, NavigationActivity.class).setAction("action_connect_default_notification"));
        assertEquals("default", prefs.getString("key_connect_mode", ""));
        // the dashboard is re-created and carries the pending connect mode out
        TestEnv.waitFor(() -> prefs.getString("key_connect_mode", "").isEmpty(), 10000);
        activity.findViewById(R.id.faqTab).performClick();
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        activity = Robolectric.buildActivity(NavigationActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle(1500); // past the pending-action check
        assertTrue(screen() instanceof FaqFragment);
    }

    @Test
    public void codeActivation() throws Exception {
        start("NOT-A-CODE"); // a deep link's code, as the splash hands it in
        CodeActivationDialog linked = activity.codeActivationDialog;
        linked.findViewById(R.id.activateButton).performClick();
        TestEnv.waitFor(() -> linked.statusText.getVisibility() == View.VISIBLE, 10000);
        assertEquals(activity.getString(R.string.nav_code_invalid), linked.statusText.getText().toString());
        assertEquals(0, activity.repository.getSubscriptionStatus());
        linked.dismiss();
        idle(100);
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu_activation, 0);
        CodeActivationDialog dialog = activity.codeActivationDialog;
        TestEnv.waitFor(() -> dialog.privateServersText.getVisibility() == View.VISIBLE, 5000);
        // an API that does not answer: the first timeout re-creates the client (the stand-in's base URL) and retries
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            NetworkModule.timeoutSeconds = 1;
            activity.repository.setApiService(NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient(),
                    "http://127.0.0.1:" + silent.getLocalPort() + "/", new Gson()).create(ApiService.class));
            dialog.codeInput.setText("VALTAVO-30D");
            dialog.findViewById(R.id.activateButton).performClick();
            TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CodeActivatedStatusDialog, 15000);
        }
        assertEquals("Your PRO access is active for 30 days.", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, activity.repository.getSubscriptionStatus());
        assertEquals("app-7f3a91", prefs.getString("key_app_id", ""));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1500); // then the app restarts from the splash
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goodRatingGoesToStorePoorToMail() {
        start(null);
        for (int stars : new int[] {5, 2}) {
            activity.showRateUsDialog(); // as the dashboard offers it
            idle(100);
            ((RatingBar) find(dialog().getWindow().getDecorView(), RatingBar.class)).setRating(stars);
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(100);
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // rate on the store / contact us
            idle(100);
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(stars == 5 ? "market://details?id=" + activity.getPackageName() : Intent.ACTION_CHOOSER,
                    stars == 5 ? sent.getDataString() : sent.getAction());
        }
        assertFalse(prefs.getBoolean("key_show_rate_us_screen", true));
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void rewardedAdUnlocksProServer() {
        start(null);
        activity.findViewById(R.id.serverListTab).performClick();
        idle(100);
        ServerListFragment list = (ServerListFragment) screen();
        TestEnv.waitFor(() -> !list.groupedAdapter.servers.isEmpty(), 10000);
        Server pro = list.groupedAdapter.servers.stream().filter(s -> s.getStatus() == Status.PRO).findFirst().get();
        prefs.edit().putLong("key_revard_this_day", 5).putLong("key_reward_day_milis", System.currentTimeMillis()).commit();
        list.onServerClick(pro);
        assertFalse(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled()); // five a day
        dialog().dismiss();
        prefs.edit().putLong("key_reward_day_milis", System.currentTimeMillis() - 86400000L).commit(); // a new day
        list.onServerClick(pro);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(() -> screen() instanceof DashboardFragment, 5000);
        assertEquals(pro.getIp(), screen().getArguments().getString("argument_server_ip"));
        assertEquals(activity.getString(R.string.title_browser), activity.titleText.getText().toString());
        assertEquals(1, prefs.getLong("key_revard_this_day", 0));
        TextView name = activity.findViewById(R.id.serverName);
        TestEnv.waitFor(() -> pro.getName().equals(name.getText().toString()), 10000);
    }

    @Test
    public void appOpenAdShowsBeforeFirstScreen() throws Exception {
        try (FileReader settings = new FileReader("stubs/api-data/settings.json")) {
            new SettingPreferences(TestEnv.context(), new Gson()).saveAdSettings(new Gson().fromJson(settings, AdSettings.class));
        }
        prefs.edit().putInt("key_lunch_count", 3).commit(); // startAds = 3
        // the ads SDK starts once a process (an earlier test's App may have started it): load what its start loads
        ((App) TestEnv.context()).appOpenManager.loadAd();
        start(null);
        assertTrue(App.lastPauseTime > 0);
        assertEquals(4, prefs.getInt("key_lunch_count", 0));
    }

    @Test
    public void emergencyTunnelStillUpGetsItsConfigBack() {
        String config = "ss://YWVzLTI1Ni1nY206cHc@127.0.0.1:8388#e";
        new EmergencyMode(state -> { }, new EmergencyModeConnectionManager(TestEnv.context()), () -> null).connect(config, null);
        // a new start's mode (as the splash makes it) reattaches to the tunnel without knowing its config
        EmergencyMode mode = new EmergencyMode(state -> { }, new EmergencyModeConnectionManager(TestEnv.context()), () -> null);
        TestEnv.waitFor(() -> { mode.restore(TestEnv.context()); return mode.connectionManager.isConnected(); }, 5000);
        EmergencyModeProvider.setEmergencyMode(mode);
        try {
            start(null);
            assertEquals(config, mode.getLastConfig());
            assertTrue(activity.isEmergencyActive());
        } finally {
            EmergencyModeProvider.setEmergencyMode(null);
            mode.stop();
            idle(100);
        }
    }
}
