package com.brisavan.todoreminderpro;

import java.util.Calendar;

public class DateAndTimeUtils {

    /**
     * The first millisecond of the month, in the default time zone; month runs from 1 to 12.
     */
    public static long getStartOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * The last millisecond of the month, so that BETWEEN start AND end covers the whole month.
     */
    public static long getEndOfMonth(int year, int month) {
        return getStartOfMonth(year, month + 1) - 1;
    }
}
