// Stand-in for Firebase App Check's AppCheckToken (com.google.firebase:firebase-appcheck): a token and its expiry.
package com.google.firebase.appcheck;

public class AppCheckToken {
    private final String token;
    final long expireTimeMillis;

    AppCheckToken(String token, long expireTimeMillis) {
        this.token = token;
        this.expireTimeMillis = expireTimeMillis;
    }

    public String getToken() {
        return token;
    }
}
