// Stand-in for Firestore's Source (com.google.firebase:firebase-firestore): where a read may be answered from.
package com.google.firebase.firestore;

public enum Source {
    DEFAULT, SERVER
}
