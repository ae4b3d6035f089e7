package com.brisavan.todoreminderpro;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric gives each test a new application but keeps the classes loaded: the app's singletons
 * (and the stand-ins') would carry the previous test's objects. This clears them, as a new process would.
 */
public final class AppState {
    private static final String[] SINGLETONS = {
            "com.brisavan.todoreminderpro.TaskDatabase",
            "com.brisavan.todoreminderpro.bindings.SharedPreferencesProvider",
            "com.brisavan.todoreminderpro.helper.ConfigHelper",
            "com.brisavan.todoreminderpro.helper.AdHelper",
            "com.brisavan.todoreminderpro.helper.AuthHelper",
            "com.google.firebase.remoteconfig.FirebaseRemoteConfig",
            "com.google.firebase.messaging.FirebaseMessaging",
            "com.google.firebase.database.FirebaseDatabase",
            "com.google.firebase.auth.FirebaseAuth",
            "com.google.firebase.analytics.FirebaseAnalytics",
            "com.google.android.gms.ads.rewarded.RewardedAd",
    };

    public static void reset() {
        try {
            for (String name : SINGLETONS) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                        field.setAccessible(true);
                        field.set(null, field.getType() == boolean.class ? (Object) false : null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
