package com.valtavo.lib.feature.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.valtavo.lib.App;
import com.valtavo.lib.R;
import com.valtavo.lib.TestEnv;
import com.valtavo.lib.feature.naviagation.NavigationActivity;
import com.wg.WireGuardVpnService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

/** The home screen against the API stand-in: the server shown, and a WireGuard connection through the real service. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private TestEnv env;
    private NavigationActivity nav;
    private TextView name;
    private TextView status;
    private ServiceController<WireGuardVpnService> service;
    private final SharedPreferences prefs = TestEnv.context().getSharedPreferences("preference_setting", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        env = TestEnv.start();
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        env.stop();
    }

    private void open(String serverName) {
        nav = Robolectric.setupActivity(NavigationActivity.class);
        name = nav.findViewById(R.id.serverName);
        status = nav.findViewById(R.id.statusText);
        waitText(name, serverName);
    }

    private static void waitText(TextView view, String text) {
        TestEnv.waitFor(() -> view.getText().toString().equals(text), 20000);
    }

    /** Firestore mode as the start reaches it (a sticky Firestore window), then the home screen. */
    private void openInFirestoreMode() {
        TestEnv.startInFirestoreMode();
        assertTrue(App.firestoreMode);
        open("Frankfurt");
    }

    /** Taps Connect and grants the VPN permission. */
    private void tapConnect() {
        nav.findViewById(R.id.connectButton).performClick();
        // The user grants the VPN permission (the system's consent screen has no action; the app asks for others too).
        ShadowActivity activity = shadowOf(nav);
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        TestEnv.waitFor(() -> (asked[0] = activity.getNextStartedActivityForResult()) != null && asked[0].intent.getAction() == null, 5000);
        ShadowVpnService.setPrepareResult(null);
        activity.receiveResult(asked[0].intent, Activity.RESULT_OK, null);
    }

    /** Connects and runs the WireGuard service with the intent the app started. */
    private Intent connect() {
        tapConnect();
        Intent started = runService();
        waitText(status, "Connected to Frankfurt");
        return started;
    }

    /** Runs the WireGuard service with the intent the app started. */
    private Intent runService() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] started = new Intent[1];
        TestEnv.waitFor(() -> (started[0] = app.getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(WireGuardVpnService.class.getName()), 10000);
        service = Robolectric.buildService(WireGuardVpnService.class, started[0]).create().startCommand(0, 1);
        return started[0];
    }

    @Test
    public void loadShowsTheDefaultServer() {
        open("Frankfurt");
        assertEquals("127.0.0.2", ((TextView) nav.findViewById(R.id.serverIp)).getText().toString());
    }

    @Test
    public void connectsWireGuardStoresTheServerAndDisconnects() {
        open("Frankfurt");
        // The history database outlives a test in Robolectric: count from what it holds now.
        int history = ((List<?>) ((DashboardPresenterImpl) ((DashboardFragment) nav.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainerRL)).presenter).repository.loadHistory().blockingGet()).size();
        Intent started = connect();
        assertTrue(started.getStringExtra("WG_CONFIG").contains("Endpoint = 127.0.0.2:51820"));
        assertEquals("Frankfurt", started.getStringExtra("WG_NAME"));
        assertTrue(prefs.getString("key_connect_server", "").contains("\"127.0.0.2\""));
        TestEnv.waitFor(() -> prefs.getInt("key_counter", 0) == history + 1, 10000);

        nav.findViewById(R.id.connectButton).performClick();
        waitText(status, "Not connected");
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void tunnelThatCannotComeUpStopsTheService() {
        open("Frankfurt");
        tapConnect();
        ShadowVpnService.setPrepareResult(new Intent()); // the VPN permission is gone by the time the service starts
        runService();
        waitText(status, "Not connected");
        TestEnv.waitFor(() -> shadowOf(service.get()).isStoppedBySelf(), 5000);
    }

    @Test
    public void firestoreModeConnectsWithTheConfigOfGetDynamicConfig() {
        openInFirestoreMode();
        assertTrue(connect().getStringExtra("WG_CONFIG").contains("Endpoint = 127.0.0.2:51820"));
    }

    @Test
    public void firestoreModeServerUnknownToGetDynamicConfigEndsTheConnect() throws Exception {
        TestEnv.firebaseData(new String(Files.readAllBytes(Paths.get("stubs/firebase-data.json")))
                .replace("\"127.0.0.2\": {", "\"127.0.0.99\": {"));
        openInFirestoreMode();
        tapConnect();
        // the dashboard's connection error, as for any failed connect
        TestEnv.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Server unavailable: 127.0.0.2"), 20000);
        assertEquals("Not connected", status.getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void sessionExpiryStopsTheService() {
        open("Frankfurt");
        assertEquals(DashboardPresenterImpl.FREE_SESSION_SECONDS, connect().getLongExtra("TIMER_DURATION", 0));
        TextView timer = nav.findViewById(R.id.timerText);
        TestEnv.waitFor(() -> timer.getText().length() > 0, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(DashboardPresenterImpl.FREE_SESSION_SECONDS));
        waitText(status, "Not connected");
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void emptyServerListShowsTheErrorAndCancels() {
        env.api.setFailure(500);
        open(TestEnv.context().getString(R.string.dashboard_servers_error));
        nav.findViewById(R.id.connectButton).performClick();
        TestEnv.waitFor(() -> !App.connectPending, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Not connected", status.getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
