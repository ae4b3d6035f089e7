/*
 * Reads a boolean preference whose key is given as a string resource id, turning the id into its
 * text before the lookup.
 */
package com.brisavan.todoreminderpro.utils;

import android.content.Context;

import com.brisavan.todoreminderpro.bindings.SharedPreferencesProvider;

public class PreferencesUtils {

    public static boolean getBooleanSharedPreferencesByResourceKey(Context ctx, int key, boolean defaultValue) {
        return SharedPreferencesProvider
                .getSharedPreferences(ctx)
                .getBoolean(ctx.getResources().getString(key), defaultValue);
    }
}
