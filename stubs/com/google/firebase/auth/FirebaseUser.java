// Stand-in for Firebase Authentication's signed-in user (see FirebaseAuth): a local, anonymous id.
package com.google.firebase.auth;

/**
 * No getUid here, unlike Firebase's FirebaseUser.
 */
public final class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }
}
