// Stand-in for Firebase App Check (com.google.firebase:firebase-appcheck), which no registry here serves: hands out
// a locally made token, kept until it expires (one hour) or a refresh is forced.
package com.google.firebase.appcheck;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAppCheck {
    private static final FirebaseAppCheck INSTANCE = new FirebaseAppCheck();
    private AppCheckToken token;

    public static FirebaseAppCheck getInstance() {
        return INSTANCE;
    }

    public synchronized Task<AppCheckToken> getAppCheckToken(boolean forceRefresh) {
        long now = System.currentTimeMillis();
        if (forceRefresh || token == null || token.expireTimeMillis <= now) {
            token = new AppCheckToken(UUID.randomUUID().toString(), now + 3600_000L);
        }
        return Tasks.forResult(token);
    }
}
