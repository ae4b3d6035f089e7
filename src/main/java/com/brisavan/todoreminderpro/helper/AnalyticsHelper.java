/*
 * Sends events and one user property to Firebase Analytics, fetching the FirebaseAnalytics
 * instance on each call. Every method is static and synchronized on the class, so calls run one at
 * a time. Each method catches any exception, so analytics failures do not reach the caller.
 */
package com.brisavan.todoreminderpro.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {

    /**
     * Logs the standard SCREEN_VIEW event with a single string parameter that maps key to name.
     */
    public static synchronized void sendAnalyticsEvent(Context context, String key, String name) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

            Bundle params = new Bundle();
            params.putString(key, name);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The event name and its only parameter name are both the enum constant's name, and the
     * parameter value is the string "true".
     */
    public static synchronized void sendCustomBooleanAnalyticsEvent(Context context, Event event) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

            Bundle params = new Bundle();

            params.putString(event.toString(), "true");

            firebaseAnalytics.logEvent(event.toString(), params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Names the event and parameter the same way as the boolean variant but sends a caller-given
     * value. Exceptions here are dropped without being printed.
     */
    public static synchronized void sendCustomAnalyticsEvent(Context context, Event event, String value) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

            Bundle params = new Bundle();

            params.putString(event.toString(), value);

            firebaseAnalytics.logEvent(event.toString(), params);
        } catch (Exception e) {

        }

    }

    public static synchronized void sendPremiumUserProperty(Context context, boolean isPremium) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // Stored as the string "true" or "false".
            firebaseAnalytics.setUserProperty(PROPERTY.CUSTOM_IS_PREMIUM_USER.toString(), "" + isPremium);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Constant names are sent unchanged as Firebase property and event names.
     */
    public enum PROPERTY {
        CUSTOM_IS_PREMIUM_USER
    }

    public enum Event {
        CUSTOM_PREMIUM_PURCHASE_CLICKED,
        CUSTOM_PREMIUM_PURCHASE_PAYED,
        CUSTOM_THEME_REWARD_CLICKED,
        CUSTOM_THEME_REWARD_WATCHED,
        CUSTOM_RATING_CLICKED,
        CUSTOM_THEME_CHANGED,
        CUSTOM_BACKUP_CREATED,
        CUSTOM_BACKUP_LOADED,
        CUSTOM_IMAGE_ATTACHMENT_ADDED,
        CUSTOM_SPEECH_TO_TEXT,
        CUSTOM_REFERRAL_COPY,
        CUSTOM_REFERRAL_SHARE,
        CUSTOM_RECOMMEND_COPY,
        CUSTOM_RECOMMEND_SHARE,
        CUSTOM_REFERRAL_LINK_UPDATED
    }


}
