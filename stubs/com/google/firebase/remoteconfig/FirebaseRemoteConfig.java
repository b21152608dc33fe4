// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry here serves.
// Values come from section "remoteConfig" of the JSON file that the system property "firebase.stub.data" names
// (the file the Firestore stand-in reads); fetchAndActivate() reads it and fails when it cannot be read.
// Within the minimum fetch interval of the settings, the same file is not read again (the active values stay).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private Map<String, Object> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private String fetchedFile;
    private long fetchedAt;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        String file = System.getProperty(FirebaseFirestore.DATA_FILE_PROPERTY);
        long now = System.currentTimeMillis();
        if (file != null && file.equals(fetchedFile)
                && now - fetchedAt < settings.getMinimumFetchIntervalInSeconds() * 1000L) {
            return Tasks.forResult(false);
        }
        Map<String, Object> fetched = FirebaseFirestore.readSection(file, "remoteConfig");
        if (fetched == null) return Tasks.forException(new FirebaseException("Remote Config fetch failed: " + file));
        boolean changed = !fetched.equals(active);
        fetchedFile = file;
        fetchedAt = now;
        active = fetched;
        return Tasks.forResult(changed);
    }

    public synchronized String getString(String key) {
        Object value = active.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
