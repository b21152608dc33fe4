package com.services;

import android.app.Activity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Firebase Remote Config: fetches and activates the values, then hands over the reserve host list
 * ("ultra_host_list", {"urls":[...]}, "" when absent). The emergency config is read from {@link #firebaseRemoteConfig}.
 */
public class RemoteConfigHelper {
    /** One fetch at a time in the process. */
    private static final AtomicBoolean fetching = new AtomicBoolean(false);

    public FirebaseRemoteConfig firebaseRemoteConfig;
    public RemoteConfigHelperCompleteListener onSuccess;
    public RemoteConfigHelperFailureListener onFailure;

    public interface RemoteConfigHelperCompleteListener {
        void onRemoteConfigComplete(String value, Throwable error);
    }

    public interface RemoteConfigHelperFailureListener {
        void onFailure(Throwable error);
    }

    /** Forgets a fetch left unfinished by an earlier screen. */
    public void reset() {
        fetching.set(false);
    }

    public void fetchRemoteConfig(Activity activity) {
        if (!fetching.compareAndSet(false, true)) {
            return;
        }
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build());
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(activity, task -> {
            fetching.set(false);
            if (task.isSuccessful()) {
                onSuccess.onRemoteConfigComplete(firebaseRemoteConfig.getString("ultra_host_list"), null);
            } else {
                onFailure.onFailure(task.getException());
            }
        });
    }
}
