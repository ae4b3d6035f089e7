/*
 * Reads the saved sort order from preferences and tells whether list headers fit that order.
 */
package com.brisavan.todoreminderpro.utils;

import android.content.SharedPreferences;

public class SortUtils {

    public static String getSort(SharedPreferences settings) {
        return settings.getString("sort", "due_date_asc");
    }

    public static boolean headersCompatibleWithSort(SharedPreferences settings) {

        String sort = getSort(settings);

        // Only the two due-date orders allow headers, and a missing key counts as due_date_asc.
        if (sort.equals("due_date_asc") || sort.equals("due_date_desc")) {
            return true;
        } else {
            return false;
        }

    }

}
