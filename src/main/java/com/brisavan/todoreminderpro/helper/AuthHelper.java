/*
 * Holds one shared FirebaseAuth handle and, when no user is signed in, signs in with a fixed email
 * and password before notifying a listener.
 */
package com.brisavan.todoreminderpro.helper;

import com.google.firebase.auth.FirebaseAuth;

public class AuthHelper {

    private FirebaseAuth auth;
    private static AuthHelper mInstance;

    /**
     * Creates the shared instance lazily; the constructor is public, so separate instances can
     * also exist.
     */
    public static AuthHelper getInstance() {
        if (mInstance == null) {
            mInstance = new AuthHelper();
        }
        return mInstance;
    }

    public AuthHelper() {
        auth = FirebaseAuth.getInstance();
    }

    /**
     * If a user is already signed in, the listener is called synchronously. Otherwise it is called
     * from the sign-in success callback; a sign-in failure only prints the stack trace, and the
     * listener is not called.
     */
    public void login(LoginSuccessfulListener loginSuccessfulListener) {
        try {
            if (loggedIn()) {
                loginSuccessfulListener.onLoginSuccessful();
            } else {
                auth.signInWithEmailAndPassword("user@mail.example", "PASSWORD_PLACEHOLDER").addOnSuccessListener(authResult -> {
                    if (loginSuccessfulListener != null) {
                        loginSuccessfulListener.onLoginSuccessful();
                    }
                }).addOnFailureListener(Throwable::printStackTrace);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean loggedIn() {
        return auth.getCurrentUser() != null;
    }

    private void reload() {
    }

}
