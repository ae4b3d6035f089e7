/*
 * Sets the week-starts-Monday preference to true through SharedPreferencesProvider, under the key
 * its string resource names.
 */
package com.brisavan.todoreminderpro;

import android.content.Context;

import com.brisavan.todoreminderpro.bindings.SharedPreferencesProvider;

final class SharedPreferencesProviderAccess {
    static void weekStartsMonday(Context context) {
        SharedPreferencesProvider.saveBooleanPreferences(context, context.getString(R.string.keyWeekStartMonday), true);
    }
}
