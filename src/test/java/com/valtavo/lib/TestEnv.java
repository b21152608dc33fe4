package com.valtavo.lib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.valtavo.lib.data.local.AppDatabase;
import com.valtavo.lib.feature.splash.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.valtavo.stub.ApiStandIn;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Points the app at the local stand-ins and runs the main looper while background work finishes. */
public final class TestEnv {
    public final ApiStandIn api;

    private TestEnv(ApiStandIn api) {
        this.api = api;
    }

    /** Starts the API stand-in and makes it the app's API base, before any screen starts. */
    public static TestEnv start() throws Exception {
        resetApp();
        // Robolectric runs on a plain JVM: Retrofit and OkHttp pick their Android platform (callbacks on the main
        // thread) only on the Android VM's name.
        System.setProperty("java.vm.name", "Dalvik");
        Thread clear = new Thread(() -> AppDatabase.getInstance(context()).clearAllTables()); // the database outlives a test too
        clear.start();
        clear.join();
        ApiStandIn api = ApiStandIn.start(0);
        Preferences.DEFAULT_URL = "http://127.0.0.1:9/api/"; // the code's main API host: unreachable, never asked
        System.setProperty(FirebaseFirestore.DATA_FILE_PROPERTY, "stubs/firebase-data.json");
        System.setProperty(FirebaseFunctions.RELAY_URL_PROPERTY, api.getBaseUrl());
        new Preferences(context()).sharedPreferences.edit()
                .putString("key_last_url", api.getBaseUrl())
                .putLong("key_last_url_time", System.currentTimeMillis())
                .commit();
        return new TestEnv(api);
    }

    /** Firestore (and Remote Config) answer from this data, or are offline when it is null. */
    public static void firebaseData(String json) throws Exception {
        File file = File.createTempFile("firebase", ".json");
        file.deleteOnExit();
        if (json != null) Files.write(file.toPath(), json.getBytes());
        else file.delete();
        System.setProperty(FirebaseFirestore.DATA_FILE_PROPERTY, file.getPath());
    }

    /** Firestore mode as the start reaches it: a sticky Firestore window, then SplashActivity until its settings are handled. */
    public static void startInFirestoreMode() {
        context().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putLong("key_firestore_sticky_until", System.currentTimeMillis() + 60000).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.settingsHandled, 20000);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds; fails after timeoutMs. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long start = System.currentTimeMillis();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() - start > timeoutMs) throw new AssertionError("timed out after " + timeoutMs + " ms");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Robolectric keeps the app's statics from test to test: each test starts as a new process would. */
    private static void resetApp() {
        App.lastScreen = null;
        App.selectedServer = null;
        App.serverPicked = false;
        App.vpnSessionActive = false;
        App.connectPending = false;
        App.cancelRequested = false;
        App.serverFilterRadioId = 0;
        App.firestoreMode = false;
        App.launchTracked = false;
        App.retryAttempted = false;
        App.forceKey = null;
        App.lastPauseTime = 0;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    public void stop() {
        resetApp();
        api.stop();
        Preferences.DEFAULT_URL = "https://api.vpnprovider.example/api/";
    }
}
