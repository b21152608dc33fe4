// Stand-in for Firebase Authentication's AuthResult (com.google.firebase:firebase-auth): the signed-in user.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
