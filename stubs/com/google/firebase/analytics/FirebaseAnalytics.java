// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served here
// and whose server can't be reached: it records each event and user property it is given in logcat.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FA", "event " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        Log.i("FA", "user property " + name + "=" + value);
    }
}
