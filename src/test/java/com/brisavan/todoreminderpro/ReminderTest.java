/*
 * Follows a reminder from storage to the notification and back. Tasks are saved through
 * TaskDatabase and scheduled with AlarmHelper.scheduleAlarm. They fire when the test sends the
 * PendingIntent recorded by the AlarmManager shadow, and the posted notification is then read from
 * the NotificationManager shadow. Notification actions are picked by title, and their intents are
 * sent or used to start SnoozeActivity; this covers finishing, snoozing and the rescheduling of
 * repeating tasks. The other tests toggle the daily summary, check the channels MainActivity
 * creates and the dismissal receiver. Notifications are looked up under the task id, so remind()
 * returns null when nothing is posted for that task.
 */
package com.brisavan.todoreminderpro;

import static com.brisavan.todoreminderpro.AppState.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CompoundButton;

import com.brisavan.todoreminderpro.bindings.SharedPreferencesProvider;
import com.brisavan.todoreminderpro.helper.AlarmHelper;
import com.brisavan.todoreminderpro.model.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Alarms are delivered as Android delivers them: the scheduled PendingIntent is sent to the app's receivers. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private Context context;
    private TaskDatabase db;
    /**
     * Its shadow records scheduled alarms; getNextScheduledAlarm removes one while
     * peekNextScheduledAlarm only reads it, and several tests rely on that difference.
     */
    private AlarmManager alarmManager;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        AppState.reset();
        AppState.freshFreeInstall();
        context = RuntimeEnvironment.getApplication();
        db = TaskDatabase.getInstance(context);
        alarmManager = context.getSystemService(AlarmManager.class);
        notificationManager = context.getSystemService(NotificationManager.class);
    }


    private int save(Task task) {
        // saveTask returns a long row id; the cast to int matches the int ids used for alarms and
        // notifications, and an id past Integer.MAX_VALUE would wrap.
        return (int) db.saveTask(task);
    }

    /** Schedules the task's reminder as the editor does and lets it fire. */
    private Notification remind(int id) throws Exception {
        Task task = db.getTask(id);
        // The due date is stored as a string of epoch milliseconds, so an empty due date would
        // make parseLong throw here; every caller saves one.
        AlarmHelper.scheduleAlarm(context, alarmManager, task.getTitle(), task.getDescription(), id, Long.parseLong(task.getDueDate()));
        fireNextAlarm();
        return shadowOf(notificationManager).getNotification(id);
    }

    private void fireNextAlarm() throws Exception {
        // Taking rather than peeking removes the alarm from the shadow, so the next alarm a test
        // reads is the one scheduled afterwards; with none scheduled, alarm is null and the send
        // fails.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        alarm.operation.send();
        idle();
    }

    private static PendingIntent action(Notification notification, String title) {
        // Matches on the visible title; a notification without actions has a null actions array
        // and fails here rather than with the AssertionError below.
        for (Notification.Action action : notification.actions) {
            if (action.title.toString().equals(title)) {
                return action.actionIntent;
            }
        }
        throw new AssertionError("no action " + title);
    }

    private boolean broadcastSent(String action) {
        // Covers every broadcast the application sent since start or since the last
        // clearBroadcastIntents call.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void reminderShowsTheTaskWithItsPictureAndActions() throws Exception {
        // A real 4x4 PNG in the app's files directory gives the task an image path that can be
        // decoded into the notification's picture.
        File image = new File(context.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int id = save(AppState.task("Dentist", "" + (System.currentTimeMillis() - 1000)).toBuilder()
                .description("Bring the card").imagePath(image.getPath()).build());

        Notification notification = remind(id);

        assertEquals("1", notification.getChannelId());
        assertEquals("Dentist", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bring the card", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(3, notification.actions.length);
        assertEquals(context.getString(R.string.open_attachment), notification.actions[2].title.toString());
        assertTrue((shadowOf(notification.actions[2].actionIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EditActivity.class.getName(), open.getComponent().getClassName());
        // The task id travels as a long extra, read with a default of -1 so a missing extra fails
        // the comparison.
        assertEquals(id, open.getLongExtra("id", -1));
        Intent snooze = shadowOf(action(notification, context.getString(R.string.remind_again))).getSavedIntent();
        assertEquals(SnoozeActivity.class.getName(), snooze.getComponent().getClassName());
        assertTrue(broadcastSent("com.example.todoreminderpro.UPDATE_RECYCLER_VIEW"));
    }

    private static boolean listed(MainActivity main, int id) {
        for (Object row : main.scheduledTasks) {
            if (((RowItem) row).id == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void finishedActionClosesTheTaskAndItsReminder() throws Exception {
        int id = save(AppState.task("Pay rent", "" + (System.currentTimeMillis() - 1000)));
        Notification notification = remind(id);
        // Clears earlier broadcasts so the widget update checked below can only come from the
        // finished action.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // The main screen stays open while the action fires, so the test sees its list lose the
        // task without a restart.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(listed(main.get(), id));

        action(notification, context.getString(R.string.finished)).send();
        idle();

        assertTrue(db.getTask(id).isFinished());
        assertNull(shadowOf(notificationManager).getNotification(id));
        assertTrue(broadcastSent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        assertFalse(listed(main.get(), id));
        main.close();

        // A finished task's alarm, should it still fire, posts nothing.
        AlarmHelper.scheduleAlarm(context, alarmManager, "Pay rent", "", id, System.currentTimeMillis());
        fireNextAlarm();
        assertNull(shadowOf(notificationManager).getNotification(id));
    }

    @Test
    public void repeatingTaskMovesToItsNextDateForEachRule() throws Exception {
        // Seconds and milliseconds are zeroed so expected dates compare exactly with stored epoch
        // milliseconds, and one minute in the past puts every rule's next date ahead of now.
        LocalDateTime due = LocalDateTime.now().minusMinutes(1).withSecondOfMinute(0).withMillisOfSecond(0);
        Task base = AppState.task("Water plants", "" + due.toDate().getTime());
        // java.util.Date.getDay() counts Sunday as 0 through Saturday as 6, so adding 1 gives the
        // 1 to 7 weekday number written into scheduledDays; if tomorrow is a Wednesday, getDay()
        // is 3 and the rule is "[4]".
        int tomorrow = LocalDateTime.now().plusDays(1).toDate().getDay() + 1;
        List<Task> tasks = new ArrayList<>();
        List<LocalDateTime> expected = new ArrayList<>();
        tasks.add(base.toBuilder().repeatHours(2).build());
        expected.add(due.plusHours(2));
        tasks.add(base.toBuilder().repeatDays(3).build());
        expected.add(due.plusDays(3));
        tasks.add(base.toBuilder().repeatWeeks(1).build());
        expected.add(due.plusWeeks(1));
        tasks.add(base.toBuilder().repeatMonths(1).build());
        expected.add(due.plusMonths(1));
        tasks.add(base.toBuilder().repeatYears(1).build());
        expected.add(due.plusYears(1));
        tasks.add(base.toBuilder().scheduledDays("[" + tomorrow + "]").build());
        expected.add(due.plusDays(1));
        tasks.add(base.toBuilder().repeatFirstOfMonth(true).build());
        // First of month: the 1st of the following month at the same time, so a task due on the
        // 20th moves to the 1st of next month.
        expected.add(due.withDayOfMonth(1).plusMonths(1));
        tasks.add(base.toBuilder().repeatMiddleOfMonth(true).build());
        // Middle of month: the 15th of this month when due before the 15th, otherwise the 15th of
        // next month; a task due on the 15th itself also moves a month on.
        expected.add(due.getDayOfMonth() < 15 ? due.withDayOfMonth(15) : due.withDayOfMonth(15).plusMonths(1));
        tasks.add(base.toBuilder().repeatLastOfMonth(true).build());
        LocalDateTime lastDay = due.dayOfMonth().withMaximumValue();
        // Last of month: this month's last day unless due already is that day, then next month's
        // last day, found again with withMaximumValue so 30- and 31-day months both work.
        expected.add(lastDay.isEqual(due) ? lastDay.plusMonths(1).dayOfMonth().withMaximumValue() : lastDay);
        // A due date three months old moves past now as well.
        Task old = base.toBuilder().dueDate("" + due.minusWeeks(13).toDate().getTime()).build();
        tasks.add(old.toBuilder().scheduledDays("[" + tomorrow + "]").build());
        expected.add(due.plusDays(1));
        // The weekday of due itself: that time already passed a minute ago, so the next match is a
        // week later.
        tasks.add(old.toBuilder().scheduledDays("[" + (due.toDate().getDay() + 1) + "]").build());
        expected.add(due.plusWeeks(1));
        // Indices 6 to 8 are the first-, middle- and last-of-month tasks, copied with the old due
        // date and expecting the same next date as from due; adding rules before them shifts these
        // indices.
        for (int i = 6; i < 9; i++) {
            tasks.add(tasks.get(i).toBuilder().dueDate(old.getDueDate()).build());
            expected.add(expected.get(i));
        }

        for (int i = 0; i < tasks.size(); i++) {
            int id = save(tasks.get(i));
            // remind() fires the alarm and takes it off the shadow, so the alarm read next is the
            // rescheduled one, which must match both the stored due date and its trigger time.
            assertNotNull(remind(id));
            long next = expected.get(i).toDate().getTime();
            assertEquals("rule " + i, next, Long.parseLong(db.getTask(id).getDueDate()));
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
            assertEquals("rule " + i, next, alarm.getTriggerAtMs());
            assertEquals(id, shadowOf(alarm.operation).getSavedIntent().getLongExtra("id", -1));
        }
    }

    private SnoozeActivity snoozeScreen(int id) throws Exception {
        Notification notification = remind(id);
        Intent intent = shadowOf(action(notification, context.getString(R.string.remind_again))).getSavedIntent();
        // The activity is built from the action's saved intent instead of sending the
        // PendingIntent, so the intent's extras reach it directly.
        SnoozeActivity snooze = Robolectric.buildActivity(SnoozeActivity.class, intent).setup().get();
        idle();
        return snooze;
    }

    /** Opens "Custom date", picks 4 March 2031 and returns the time picker that follows. */
    private TimePickerDialog customDate(SnoozeActivity snooze) {
        snooze.bottomSheet.findViewById(R.id.customDate).performClick();
        idle();
        assertFalse(snooze.bottomSheet.isShowing());
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so Calendar.MARCH is 2.
        datePicker.updateDate(2031, Calendar.MARCH, 4);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return (TimePickerDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void snoozePresetPostponesTheTask() throws Exception {
        int id = save(AppState.task("Call mum", "" + (System.currentTimeMillis() - 1000)));
        SnoozeActivity snooze = snoozeScreen(id);

        snooze.bottomSheet.findViewById(R.id.hours2).performClick();
        idle();

        // The two-hour preset counts from snoozeCalendar, not from the old due date: 2 * 3,600,000
        // = 7,200,000 ms added.
        long expected = snooze.snoozeCalendar.getTimeInMillis() + 2 * 3600000L;
        assertEquals(expected, Long.parseLong(db.getTask(id).getDueDate()));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertEquals(expected, alarm.getTriggerAtMs());
        assertTrue(shadowOf(alarm.operation).getSavedIntent().getBooleanExtra("postponed", false));
        assertNull(shadowOf(notificationManager).getNotification(id));
        assertTrue(snooze.isFinishing());
    }

    @Test
    public void snoozeToAChosenDateAndTime() throws Exception {
        int id = save(AppState.task("Call mum", "" + (System.currentTimeMillis() - 1000)));
        SnoozeActivity snooze = snoozeScreen(id);

        TimePickerDialog timePicker = customDate(snooze);
        timePicker.updateTime(9, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Joda months are one-based, so 3 here is the same month the date picker got as
        // Calendar.MARCH (2).
        long expected = new LocalDateTime(2031, 3, 4, 9, 30).toDate().getTime();
        assertEquals(expected, Long.parseLong(db.getTask(id).getDueDate()));
        assertEquals(expected, shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs());
        assertTrue(snooze.isFinishing());
    }

    @Test
    public void cancellingSnoozeChangesNothing() throws Exception {
        String due = "" + (System.currentTimeMillis() - 1000);
        int id = save(AppState.task("Call mum", due));
        SnoozeActivity snooze = snoozeScreen(id);

        // Cancelling the custom date brings the choices back.
        snooze.bottomSheet.findViewById(R.id.customDate).performClick();
        idle();
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertTrue(snooze.bottomSheet.isShowing());
        assertFalse(snooze.isFinishing());

        snooze.bottomSheet.cancel();
        idle();

        assertTrue(snooze.isFinishing());
        assertEquals(due, db.getTask(id).getDueDate());
        // remind() already took the fired alarm off the shadow, so null here means nothing new was
        // scheduled.
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }

    @Test
    public void backOnTheCustomTimePickerBringsTheChoicesBack() throws Exception {
        int id = save(AppState.task("Call mum", "" + (System.currentTimeMillis() - 1000)));
        SnoozeActivity snooze = snoozeScreen(id);

        customDate(snooze).cancel();
        idle();

        assertTrue(snooze.bottomSheet.isShowing());
        // Backing out of the time picker must reset reminderCalendar to snoozeCalendar, discarding
        // the date just picked.
        assertEquals(snooze.snoozeCalendar.getTimeInMillis(), snooze.reminderCalendar.getTimeInMillis());
    }

    @Test
    public void dailySummaryListsTodaysOpenTasksWhileTheSettingIsOn() throws Exception {
        // One task at noon today and one tomorrow: only the first belongs in today's summary, so
        // its count is 1.
        LocalDateTime noon = LocalDateTime.now().withTime(12, 0, 0, 0);
        save(AppState.task("Buy bread", "" + noon.toDate().getTime()));
        save(AppState.task("Tomorrow's job", "" + noon.plusDays(1).toDate().getTime()));
        // The 24-hour setting makes noon render as "12:00" in the summary line.
        SharedPreferencesProvider.saveBooleanPreferences(context, context.getString(R.string.keyUse24Hours), true);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        CompoundButton daily = settings.get().findViewById(R.id.dailyOverviewSwitch);

        daily.performClick();
        // Turning the switch on schedules the summary for the next 8 o'clock still ahead.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        LocalDateTime eight = LocalDateTime.fromDateFields(new java.util.Date(alarm.getTriggerAtMs()));
        assertEquals(8, eight.getHourOfDay());
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        fireNextAlarm();

        // The summary is posted under a fixed id, the same value used below as the alarm's request
        // code.
        Notification summary = shadowOf(notificationManager).getNotification(897129841);
        assertEquals("2", summary.getChannelId());
        String text = summary.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        assertTrue(text, text.startsWith(context.getResources().getString(R.string.dailySummaryDescription, 1)));
        assertTrue(text, text.endsWith("12:00: Buy bread"));
        Intent add = shadowOf(action(summary, context.getString(R.string.addTask))).getSavedIntent();
        assertEquals(EditActivity.class.getName(), add.getComponent().getClassName());
        assertNotNull(shadowOf(alarmManager).peekNextScheduledAlarm());

        daily.performClick();
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());

        // With the alarm's PendingIntent gone, as after a restart, turning the setting off still works.
        daily.performClick();
        // FLAG_NO_CREATE returns the existing PendingIntent for Receiver under that request code,
        // or null if there is none, so this relies on the switch having just scheduled it;
        // cancelling it leaves the setting on with no alarm behind it.
        PendingIntent pending = PendingIntent.getBroadcast(context, 897129841, new Intent(context, Receiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        pending.cancel();
        daily.performClick();
        // The default is true, so the check fails unless false was actually stored.
        assertFalse(SharedPreferencesProvider.getBooleanPreferences(context, context.getString(R.string.keyShowDailyOverview), true));
        settings.close();
    }

    @Test
    public void channelsAreCreatedOnStartAndDismissalsCleared() {
        // A channel the app does not define, which start-up must remove so only "1" and "2"
        // remain.
        notificationManager.createNotificationChannel(new NotificationChannel("old", "old", NotificationManager.IMPORTANCE_LOW));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        List<String> channels = new ArrayList<>();
        for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
            channels.add(channel.getId());
        }
        channels.sort(null);
        assertEquals(List.of("1", "2"), channels);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notificationManager.getNotificationChannel("1").getImportance());
        main.close();

        notificationManager.notify(7, new Notification.Builder(context, "1").setSmallIcon(R.drawable.accept_white).build());
        // The dismissal receiver gets the notification id as a long extra and must cancel
        // notification 7.
        context.sendBroadcast(new Intent(context, NotificationDismissedBroadcastReceiver.class).putExtra("id", 7L));
        idle();
        assertNull(shadowOf(notificationManager).getNotification(7));
    }
}
