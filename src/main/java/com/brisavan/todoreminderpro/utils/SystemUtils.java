/*
 * Builds a multi-line text that lists the device maker and model, the OS API level, a fixed app
 * version and the stored user id.
 */
package com.brisavan.todoreminderpro.utils;

import android.content.Context;
import android.os.Build;

import com.brisavan.todoreminderpro.bindings.SharedPreferencesProvider;

public class SystemUtils {

    public static final String USER_ID_KEY = "userID";

    public static String getDeviceVersion(Context context) {
        return String.format("Device: %s (%s)\nOS API Level: %s\nApp Version: %s \nID: %s",
                Build.MANUFACTURER,
                Build.MODEL,
                "" + Build.VERSION.SDK_INT,
                "109",
                "" + SharedPreferencesProvider
                        .getStringPreferences(context, USER_ID_KEY, ""));
    }

}
