/*
 * Turns a year and month into millisecond bounds for range queries, and formats a due date for
 * display.
 */
package com.brisavan.todoreminderpro;

import android.content.Context;
import android.text.format.DateFormat;

import com.brisavan.todoreminderpro.bindings.SharedPreferencesProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateAndTimeUtils {

    /**
     * The first millisecond of the month, in the default time zone; month runs from 1 to 12.
     */
    public static long getStartOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes every field, including the time, so the result is midnight of day 1.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * The last millisecond of the month, so that BETWEEN start AND end covers the whole month.
     */
    public static long getEndOfMonth(int year, int month) {
        // Month 12 asks for month 13; the lenient Calendar rolls set(year, 12, 1) into January of
        // the next year, and one millisecond less is the last of December.
        return getStartOfMonth(year, month + 1) - 1;
    }

    /**
     * A due date as shown under a task: the date and the time, in 24 or 12 hours as the
     * keyUse24Hours setting says (the device's format when it is not set), ordered for the locale.
     */
    public static String getFormattedDateAndTime(Context context, Date date) {
        boolean use24Hours = SharedPreferencesProvider.getSharedPreferences(context)
                .getBoolean(context.getString(R.string.keyUse24Hours), DateFormat.is24HourFormat(context));
        Locale locale = Locale.getDefault();
        // The skeleton names the fields; getBestDateTimePattern puts them in the order and with
        // the separators of the locale.
        String pattern = DateFormat.getBestDateTimePattern(locale, use24Hours ? "EEE dd MMM yyyy HH:mm" : "EEE dd MMM yyyy hh:mm a");
        return new SimpleDateFormat(pattern, locale).format(date);
    }
}
