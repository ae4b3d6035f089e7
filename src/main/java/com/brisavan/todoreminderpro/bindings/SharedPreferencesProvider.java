/*
 * Static helpers that read and write typed values in one private preferences file, which is opened
 * once and then cached. Every save and read goes through getSharedPreferences, so the context
 * passed on the first call opens the file. Boolean, integer and plain string saves use apply(),
 * which returns before the write reaches disk. saveStringPreferencesSync and saveLongPreferences
 * use commit(), which finishes the write before returning.
 */
package com.brisavan.todoreminderpro.bindings;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesProvider {

    private static final String SHARED_PREFERENCES_KEY = "shared_pref";

    /**
     * Set on the first call and reused afterwards, so contexts passed on later calls are not used
     * to open the file.
     */
    private static SharedPreferences sharedPreferences;

    public static SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    public static void saveBooleanPreferences(Context context, String key, boolean value) {
        SharedPreferences.Editor prefsEditor = getSharedPreferences(context).edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.apply();
    }

    public static void saveStringPreferences(Context context, String key, String value) {
        SharedPreferences.Editor prefsEditor = getSharedPreferences(context).edit();
        prefsEditor.putString(key, value);
        prefsEditor.apply();
    }

    public static void saveStringPreferencesSync(Context context, String key, String value) {
        SharedPreferences.Editor prefsEditor = getSharedPreferences(context).edit();
        prefsEditor.putString(key, value);
        // commit() blocks the calling thread until the write is done; its success result is
        // dropped here.
        prefsEditor.commit();
    }

    public static void saveLongPreferences(Context context, String key, long value) {
        SharedPreferences.Editor prefsEditor = getSharedPreferences(context).edit();
        prefsEditor.putLong(key, value);
        prefsEditor.commit();
    }

    public static void saveIntegerPreferences(Context context, String key, int value) {
        SharedPreferences.Editor prefsEditor = getSharedPreferences(context).edit();
        prefsEditor.putInt(key, value);
        prefsEditor.apply();
    }

    /**
     * Each reader returns the given default when the key is absent.
     */
    public static String getStringPreferences(Context context, String key, String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }
    public static long getLongPreferences(Context context, String key, long defaultValue) {
        return getSharedPreferences(context).getLong(key, defaultValue);
    }

    public static boolean getBooleanPreferences(Context context, String key, boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }
}
