/*
 * Logs a Firebase Analytics event whose single string parameter is keyed by the caller's name and
 * holds the caller's text.
 */
package com.brisavan.todoreminderpro;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {

    public static synchronized void sendAnalyticsEvent(Context context, String ename, String etext) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle b = new Bundle();
        b.putString(ename, etext);
        // Every call is logged as the screen-view event, whatever ename says.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, b);
    }
}
