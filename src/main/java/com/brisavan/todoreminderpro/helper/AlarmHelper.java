/*
 * Works out when a task's reminder should next fire and registers exact wake-up alarms with
 * AlarmManager that broadcast to Receiver or ReferralReceiver. getNextTargetDate returns the due
 * date while it is still ahead. Otherwise it builds one candidate per enabled repeat rule
 * (scheduled weekdays; hour, day, week, month or year intervals; first, middle or last of month)
 * and keeps the earliest. Unpostponed task alarms use the task id as request code, so a later
 * schedule or cancel reaches the same PendingIntent. Referral and daily alarms use fixed codes.
 * The package-private helpers do date arithmetic, and several of them read the current time.
 */
package com.brisavan.todoreminderpro.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.common.collect.Lists;
import com.brisavan.todoreminderpro.Interval;
import com.brisavan.todoreminderpro.R;
import com.brisavan.todoreminderpro.Receiver;
import com.brisavan.todoreminderpro.ReferralReceiver;
import com.brisavan.todoreminderpro.bindings.SharedPreferencesProvider;
import com.brisavan.todoreminderpro.model.Task;
import com.brisavan.todoreminderpro.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.joda.time.LocalDateTime;

public class AlarmHelper {

    /**
     * Hours from now until the next referral check alarm.
     */
    public static final int REFERRAL_CHECK_INTERVAL_IN_HOURS = 12;

    /**
     * Monday-first order in which getNextScheduledWeekday walks the week. The values are Calendar
     * constants, so Monday is 2 and Sunday is 1.
     */
    private static List<Integer> weekdays = Lists.newArrayList(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY);

    /**
     * Registers one exact RTC_WAKEUP broadcast to Receiver that carries the task id, the postponed
     * flag and a notification title and content. Title and text must be non-null because their
     * lengths are read.
     */
    public static void scheduleAlarm(Context context, AlarmManager alarmManager, String title, String text, long taskId, long reminderDateMillis, boolean postpone) {
        Intent intent = new Intent(context, Receiver.class);
        intent.putExtra("id", taskId);
        intent.putExtra("postponed", postpone);

        // If both are present, they are used as given. If only one is present, it becomes the
        // content and the title becomes the taskDue string. If both are empty, no title or content
        // extras are added.
        if (title.length() > 0 && text.length() > 0) {
            intent.putExtra("content", text);
            intent.putExtra("title", title);
        } else if (title.length() > 0 && text.isEmpty()) {
            intent.putExtra("content", title);
            intent.putExtra("title", context.getResources().getString(R.string.taskDue));
        } else if (text.length() > 0 && title.isEmpty() ) {
            intent.putExtra("content", text);
            intent.putExtra("title", context.getResources().getString(R.string.taskDue));
        }

        // Drawn on every call but used only for postponed alarms.
        int id = new Random().nextInt();
        // A normal reminder uses the task id, truncated to int, as request code, so scheduling the
        // same task again replaces its alarm and FLAG_UPDATE_CURRENT refreshes the extras. A
        // postponed alarm gets a random code, so it sits beside the normal one, and cancelAlarm,
        // which looks up the task id code, does not reach it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, !postpone ? (int)taskId : id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // From API 23 the alarm may fire while the device is idle in Doze; older versions use
        // setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    reminderDateMillis,
                    pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                    reminderDateMillis,
                    pendingIntent);
        }
    }

    /**
     * Non-postponed variant, so the request code is the task id.
     */
    public static void scheduleAlarm(Context context, AlarmManager alarmManager, String title, String text, long taskId, long reminderDateMillis) {
        scheduleAlarm(context, alarmManager, title, text, taskId, reminderDateMillis, false);
    }

    /**
     * Cancels the task's reminder. AlarmManager.cancel only matches an alarm registered with the
     * same request code (the task id cast to int) and an equivalent plain Receiver intent.
     */
    public static void cancelAlarm(Context context, AlarmManager alarmManager, long taskId) {
        alarmManager.cancel(PendingIntent.getBroadcast(context, (int) taskId, new Intent(context, Receiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
    }

    public static void scheduleReferralAlarm(Context context, AlarmManager alarmManager) {
        Intent intent = new Intent(context, ReferralReceiver.class);
        // Local date-time twelve hours ahead, turned into epoch millis below using the default
        // time zone.
        LocalDateTime next = LocalDateTime.now().plusHours(REFERRAL_CHECK_INTERVAL_IN_HOURS);

        // The fixed request code 9999 means each call replaces the pending referral alarm rather
        // than adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 9999, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    next.toDate().getTime(),
                    pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                    next.toDate().getTime(),
                    pendingIntent);
        }
    }

    /**
     * While the daily-overview setting is on, arms the daily summary for the next 8:00. Request code
     * 897129841 and flags are those that the settings screen cancels it with.
     */
    public static void scheduleDailyAlarm(Context context, AlarmManager alarmManager) {
        if (!SharedPreferencesProvider.getBooleanPreferences(context, context.getString(R.string.keyShowDailyOverview), false)) {
            return;
        }
        Intent intent = new Intent(context, Receiver.class);
        intent.putExtra("dailyAlarm", true);
        intent.putExtra("title", context.getString(R.string.dailyOverview));
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 8);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // If 8:00 today is now or already past, the alarm moves to tomorrow: at 10:30 it targets
        // 8:00 the next day, and at 7:15 it targets 8:00 today.
        if (!next.after(Calendar.getInstance())) {
            next.add(Calendar.DATE, 1);
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 897129841, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pendingIntent);
    }

    /**
     * Returns the Calendar weekday constant of the next scheduled day. A single scheduled day is
     * returned as it is, with no time check. Otherwise the walk starts at today's position in
     * weekdays and wraps after Sunday. Today counts only when currentCalendar is on another date
     * or is later than now. Example: today is Wednesday 10:00 and the days are {Monday,
     * Wednesday}. A time of 9:00 today skips Wednesday and yields Monday; a time of 11:00 yields
     * Wednesday.
     */
    static int getNextScheduledWeekday(List<Integer> scheduledDays, Calendar currentCalendar) {
        // Holds the current moment, which supplies today's weekday and serves as "now" in the time
        // check.
        Calendar nextDay = Calendar.getInstance();

        int currentDayOfWeek = nextDay.get(Calendar.DAY_OF_WEEK);
        if (scheduledDays.size() == 1) {
            return scheduledDays.get(0);
        }
        int index = weekdays.indexOf(currentDayOfWeek);

        // The index wraps to 0 after Sunday, so the loop ends only through a return.
        while (index <= weekdays.size()) {
            if (index > weekdays.size() - 1) {
                index = 0;
            } else {
                if (scheduledDays.contains(weekdays.get(index))) {
                    // only check time when currentCalendar is same day
                    if (weekdays.get(index) != currentDayOfWeek || !isSameDay(currentCalendar, nextDay) || currentCalendar.getTimeInMillis() > nextDay.getTimeInMillis()) {
                        return weekdays.get(index);
                    }
                }
                index++;
            }
        }

        return Calendar.MONDAY;
    }

    /**
     * True when both fall on the same day of the year in the same year; the time of day is
     * ignored.
     */
    static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return ((cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) &&
                (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)));

    }

    /**
     * Keeps the time of day of originalCalendar, drops seconds and milliseconds, and moves the
     * date to today, then forward. Example: today Wednesday (4), next day Friday (6):
     * (6 + 7 − 4) % 7 = 2 days are added.
     */
    static Calendar getNextWeekdayCalendar(List<Integer> scheduledDays, Calendar originalCalendar) {
        // Cloned so the caller's calendar stays unchanged.
        Calendar copy = (Calendar) originalCalendar.clone();
        copy.set(Calendar.SECOND, 0);
        copy.set(Calendar.MILLISECOND, 0);
        Calendar currentCalendar = Calendar.getInstance();
        // Sets only year, month and day, so the original hour and minute remain.
        copy.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH));
        int nextWeekday = getNextScheduledWeekday(scheduledDays, copy);

        // For a different weekday the date moves forward 0 to 6 days. The modulo keeps the step
        // non-negative when the target has a lower Calendar number: today Friday (6), next Monday
        // (2) gives (2 + 7 − 6) % 7 = 3.
        if (currentCalendar.get(Calendar.DAY_OF_WEEK) != nextWeekday) {
            copy.add(Calendar.DATE, (nextWeekday + 7 - currentCalendar.get(Calendar.DAY_OF_WEEK)) % 7);
        } else if (copy.getTimeInMillis() <= currentCalendar.getTimeInMillis()) {
            copy.add(Calendar.DATE, 7);
        }

        return copy;
    }

    /**
     * Reads the creation time and due date as epoch-millisecond strings; a non-numeric string
     * makes Long.parseLong throw NumberFormatException. The creation time is the start point for
     * interval repeats.
     */
    public static LocalDateTime getNextTargetDate(Task task) {
        return AlarmHelper.getNextTargetDate(
                LocalDateTime.fromDateFields(new Date(Long.parseLong(task.getCreationTime()))),
                LocalDateTime.fromDateFields(new Date(Long.parseLong(task.getDueDate()))),
                Utils.stringToIntegerList(task.getScheduledDays()),
                task.getRepeatHours(),
                task.getRepeatDays(),
                task.getRepeatWeeks(),
                task.getRepeatMonths(),
                task.getRepeatYears(),
                task.isRepeatFirstOfMonth(),
                task.isRepeatLastOfMonth(),
                task.isRepeatMiddleOfMonth());
    }

    /**
     * Returns null when the due date is not in the future and no repeat rule is enabled. A later
     * rule replaces the current choice only when it is strictly earlier, so on a tie the rule
     * checked first wins.
     */
    public static LocalDateTime getNextTargetDate(LocalDateTime startDate,
                                                  LocalDateTime dueDate,
                                                  List<Integer> scheduledDays,
                                                  int repeatHours,
                                                  int repeatDays,
                                                  int repeatWeeks,
                                                  int repeatMonths,
                                                  int repeatYears,
                                                  boolean repeatFirstOfMonth,
                                                  boolean repeatLastOfMonth,
                                                  boolean repeatMiddleOfMonth) {
        LocalDateTime currentDate = LocalDateTime.fromCalendarFields(Calendar.getInstance());
        if (dueDate.isAfter(currentDate)) {
            return dueDate;
        }
        LocalDateTime targetDate = null;

        Calendar calendar;
        if (!scheduledDays.isEmpty()) {
            calendar = Calendar.getInstance();
            // The weekday candidate keeps the due date's time of day.
            calendar.setTime(dueDate.toDate());
            Calendar nextWeekday = getNextWeekdayCalendar(scheduledDays, calendar);
            targetDate = LocalDateTime.fromCalendarFields(nextWeekday);
        }

        if (repeatHours > 0) {
            // Interval candidates step forward from startDate, not from dueDate, in whole
            // multiples of the interval.
            LocalDateTime targetIntervalDate = getTargetIntervalDate(startDate, dueDate, Interval.HOURS, repeatHours, currentDate);
            if (targetDate == null || targetIntervalDate.isBefore(targetDate)) {
                targetDate = targetIntervalDate;
            }
        }
        if (repeatDays > 0) {
            LocalDateTime targetIntervalDate = getTargetIntervalDate(startDate, dueDate, Interval.DAY, repeatDays, currentDate);
            if (targetDate == null || targetIntervalDate.isBefore(targetDate)) {
                targetDate = targetIntervalDate;
            }
        }
        if (repeatWeeks > 0) {
            LocalDateTime targetIntervalDate = getTargetIntervalDate(startDate, dueDate, Interval.WEEK, repeatWeeks, currentDate);
            if (targetDate == null || targetIntervalDate.isBefore(targetDate)) {
                targetDate = targetIntervalDate;
            }
        }
        if (repeatMonths > 0) {
            LocalDateTime targetIntervalDate = getTargetIntervalDate(startDate, dueDate, Interval.MONTH, repeatMonths, currentDate);
            if (targetDate == null || targetIntervalDate.isBefore(targetDate)) {
                targetDate = targetIntervalDate;
            }
        }
        if (repeatYears > 0) {
            LocalDateTime targetIntervalDate = getTargetIntervalDate(startDate, dueDate, Interval.YEAR, repeatYears, currentDate);
            if (targetDate == null || targetIntervalDate.isBefore(targetDate)) {
                targetDate = targetIntervalDate;
            }
        }

        if (repeatFirstOfMonth) {
            LocalDateTime firstDayOfNextMonth = getTargetDateFirstDayOfNextMonth(dueDate);
            // Advances month by month until the anchor lies after now; the middle-of-month and
            // last-of-month blocks below use the same pattern.
            while (!firstDayOfNextMonth.isAfter(currentDate)) {
                firstDayOfNextMonth = getTargetDateFirstDayOfNextMonth(firstDayOfNextMonth);
            }
            if (targetDate == null || firstDayOfNextMonth.isBefore(targetDate)) {
                targetDate = firstDayOfNextMonth;
            }
        }

        if (repeatMiddleOfMonth) {
            LocalDateTime middleOfMonth = getTargetDateMiddleOfMonth(dueDate);
            while (!middleOfMonth.isAfter(currentDate)) {
                middleOfMonth = getTargetDateMiddleOfMonth(middleOfMonth);
            }
            if (targetDate == null || middleOfMonth.isBefore(targetDate)) {
                targetDate = middleOfMonth;
            }
        }

        if (repeatLastOfMonth) {
            LocalDateTime lastDayOfNextMonth = getTargetDateLastDayOfNextMonth(dueDate);
            while (!lastDayOfNextMonth.isAfter(currentDate)) {
                lastDayOfNextMonth = getTargetDateLastDayOfNextMonth(lastDayOfNextMonth);
            }
            if (targetDate == null || lastDayOfNextMonth.isBefore(targetDate)) {
                targetDate = lastDayOfNextMonth;
            }
        }

        return targetDate;
    }

    /**
     * Adds value units to startDate again and again until the result is after both currentDate and
     * dueDate, then returns it. value must be positive, which every caller ensures with its > 0
     * check; otherwise the loop would not advance. Example with a 2-day step: start Jan 1 09:00,
     * due Jan 3 09:00 and now Jan 6 12:00 step through Jan 3 and Jan 5 to Jan 7 09:00.
     */
    static LocalDateTime getTargetIntervalDate(LocalDateTime startDate,
                                               LocalDateTime dueDate,
                                               Interval repeatInterval,
                                               int value,
                                               LocalDateTime currentDate) {
        if (dueDate.isAfter(currentDate)) {
            return dueDate;
        }

        LocalDateTime lastDate = startDate;
        while (lastDate.isBefore(currentDate) || lastDate.isEqual(currentDate) || lastDate.isBefore(dueDate) || lastDate.isEqual(dueDate)) {
            if (repeatInterval == Interval.HOURS) {
                lastDate = lastDate.plusHours(value);
            } else if (repeatInterval == Interval.DAY) {
                lastDate = lastDate.plusDays(value);
            } else if (repeatInterval == Interval.WEEK) {
                lastDate = lastDate.plusWeeks(value);
            } else if (repeatInterval == Interval.MONTH) {
                // Joda clamps to the month's last valid day, and later steps start from the
                // clamped date: Jan 31 plus one month is Feb 28 in a common year, then Mar 28, not
                // Mar 31.
                lastDate = lastDate.plusMonths(value);
            } else {
                lastDate = lastDate.plusYears(value);
            }
        }

        return lastDate;
    }

    /**
     * Returns the first of the following month at dueDate's time of day: Mar 20 10:00 gives Apr 1
     * 10:00, and Mar 1 10:00 also gives Apr 1 10:00.
     */
    static LocalDateTime getTargetDateFirstDayOfNextMonth(LocalDateTime dueDate) {
        LocalDateTime firstDayOfDueDateMonth = dueDate.withDayOfMonth(1);

        if (firstDayOfDueDateMonth.isBefore(dueDate) || firstDayOfDueDateMonth.isEqual(dueDate)) {
            return firstDayOfDueDateMonth.plusMonths(1);
        } else {
            return firstDayOfDueDateMonth;
        }
    }

    /**
     * Returns the last day of dueDate's month at dueDate's time. When dueDate already is that day
     * and time, it returns the last day of the following month instead. Example: Feb 10 gives Feb
     * 28 in a common year, and Feb 28 gives Mar 31.
     */
    static LocalDateTime getTargetDateLastDayOfNextMonth(LocalDateTime dueDate) {
        LocalDateTime lastDay = dueDate.dayOfMonth().withMaximumValue();

        if (lastDay.isEqual(dueDate)) {
            // the next month may be longer, so move to its last day
            return lastDay.plusMonths(1).dayOfMonth().withMaximumValue();
        } else {
            return lastDay;
        }

    }

    /**
     * Returns the 15th at dueDate's time, in the same month when dueDate is earlier than that and
     * in the next month otherwise: Mar 10 gives Mar 15, while Mar 15 or Mar 20 gives Apr 15.
     */
    static LocalDateTime getTargetDateMiddleOfMonth(LocalDateTime dueDate) {
        LocalDateTime middleOfTheMonth = dueDate.withDayOfMonth(15);

        if (middleOfTheMonth.isBefore(dueDate) || middleOfTheMonth.isEqual(dueDate)) {
            return middleOfTheMonth.plusMonths(1);
        } else {
            return middleOfTheMonth;
        }
    }

    /**
     * Returns Jan 1 of the next year at dueDate's time; for example, Jun 5 gives Jan 1 of the
     * following year.
     */
    static LocalDateTime getTargetDateFirstOfYear(LocalDateTime dueDate) {
        LocalDateTime firstDayOfDueDateYear = dueDate.withDayOfYear(1);

        if (firstDayOfDueDateYear.isBefore(dueDate) || firstDayOfDueDateYear.isEqual(dueDate)) {
            return firstDayOfDueDateYear.plusYears(1);
        } else {
            return firstDayOfDueDateYear;
        }
    }

    /**
     * Returns Dec 31 of dueDate's year at its time of day, or Dec 31 of the next year once dueDate
     * has reached that point.
     */
    static LocalDateTime getTargetDateLastOfYear(LocalDateTime dueDate) {
        LocalDateTime lastDay = dueDate.dayOfYear().withMaximumValue();

        if (lastDay.isBefore(dueDate) || lastDay.isEqual(dueDate)) {
            return lastDay.plusYears(1);
        } else {
            return lastDay;
        }
    }

}
