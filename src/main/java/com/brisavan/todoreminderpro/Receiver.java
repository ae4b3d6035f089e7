/*
 * Turns alarm broadcasts into notifications, in two modes chosen by the boolean "dailyAlarm"
 * extra: a summary of today's unfinished tasks, or a reminder for the single task named by the
 * "id" extra. onReceive first fills the four public fields, and buildNotification reads them when
 * it sets sound and vibration, so it relies on onReceive having run first. The summary path
 * queries the database, formats one line per task, posts under a fixed id and re-arms the daily
 * alarm through AlarmHelper. The task path builds per-task action intents, posts under the task
 * id, moves recurring tasks to their next date and then broadcasts widget and list refreshes.
 */
package com.brisavan.todoreminderpro;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.brisavan.todoreminderpro.bindings.SharedPreferencesProvider;
import com.brisavan.todoreminderpro.helper.AlarmHelper;
import com.brisavan.todoreminderpro.helper.NotificationHelper;
import com.brisavan.todoreminderpro.model.Task;

import files.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.base.BaseDateTime;

public class Receiver extends BroadcastReceiver {

    /**
     * These four fields are assigned at the start of every onReceive and read later by
     * buildNotification; below API 26 it dereferences audioManager, preferences and vibrator, so
     * they must be set before it is called.
     */
    public Uri soundUri;
    public Vibrator vibrator;
    public AudioManager audioManager;
    public SharedPreferences preferences;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Database
        TaskDatabase db = TaskDatabase.getInstance(context);
        // The "vibrate" switch is read from this "myAppPrefs" file, while the 24-hour setting
        // further down comes from SharedPreferencesProvider.
        preferences = context.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        soundUri = NotificationSoundPickerDialog.getSavedNotificationSoundUri(context);
        // With no saved sound, the system default notification sound is used.
        if (soundUri == null) {
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        // Group intent
        Intent group_intent = new Intent(context, MainActivity.class);
        PendingIntent group_pendingIntent;
        // This code is shared by the group intent and the add-task intent; they name different
        // activities, so they stay two separate PendingIntents. The same number is also the
        // summary's notification id.
        int requestCode = 897129841;

        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent that already exists
        // instead of keeping the old ones.
        group_pendingIntent = PendingIntent.getActivity(context, requestCode, group_intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Daily summary notification
        if (intent.getBooleanExtra("dailyAlarm", false)) {
            // Unfinished tasks due between the start and the end of today
            BaseDateTime now = new DateTime();
            // Start of today in the default zone; endOfDay is one millisecond before the next
            // midnight, e.g. 23:59:59.999, so the inclusive BETWEEN covers exactly one calendar
            // day.
            DateTime startOfDay = new LocalDate(now.getMillis(), now.getChronology()).toDateTimeAtStartOfDay(now.getChronology().getZone());
            DateTime endOfDay = startOfDay.plusDays(1).plusMillis(-1);
            String[] queryArgs = new String[3];
            queryArgs[0] = String.valueOf(startOfDay.getMillis());
            queryArgs[1] = String.valueOf(endOfDay.getMillis());
            queryArgs[2] = "0";
            // due_date holds epoch milliseconds as text, so null and empty values are excluded
            // before the CAST, and isFinished = 0 keeps only open tasks.
            Cursor cursor = db.database.rawQuery("SELECT * FROM task WHERE due_date IS NOT NULL AND due_date <> '' AND CAST(due_date AS INTEGER) BETWEEN ? AND ? AND isFinished = ? ORDER BY due_date ASC",
                    queryArgs);
            ArrayList<Task> todayTasks = new ArrayList<>();
            // Each row becomes a Task through TaskDatabase.readTask, and the cursor is closed once
            // all rows are read.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        todayTasks.add(TaskDatabase.readTask(cursor));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            // Build summary text
            String summaryContent = context.getResources().getString(R.string.dailySummaryNoTasks);

            if (!todayTasks.isEmpty()) {
                StringBuilder tasksList = new StringBuilder();

                for (int i = 0; i < todayTasks.size(); i++) {
                    Task task = todayTasks.get(i);

                    // Get task title/description
                    String taskText;
                    // A null or empty title falls back to the description.
                    if (task.getTitle() != null && !task.getTitle().isEmpty()) {
                        taskText = task.getTitle();
                    } else {
                        taskText = task.getDescription();
                    }

                    // Format due time
                    Date dueDate = new Date(Long.parseLong(task.getDueDate()));
                    // Time format
                    String timeFormat;
                    SharedPreferences sharedPreferences = SharedPreferencesProvider.getSharedPreferences(context);
                    // The stored 24-hour choice defaults to the system setting when the user has
                    // not set it.
                    if (sharedPreferences.getBoolean(context.getResources().getString(R.string.keyUse24Hours), DateFormat.is24HourFormat(context))) {
                        timeFormat = "HH:mm";
                    } else {
                        timeFormat = "hh:mm a";
                    }
                    Configuration configuration = context.getResources().getConfiguration();
                    // getBestDateTimePattern turns the skeleton into the locale's preferred order
                    // and separators; API 24+ reads the first configured locale, older versions
                    // the single legacy locale field.
                    String bestPattern = DateFormat.getBestDateTimePattern(Build.VERSION.SDK_INT >= 24
                            ? configuration.getLocales().get(0) : configuration.locale, timeFormat);
                    Configuration localeConfiguration = context.getResources().getConfiguration();
                    Locale locale = Build.VERSION.SDK_INT >= 24
                            ? localeConfiguration.getLocales().get(0) : localeConfiguration.locale;
                    SimpleDateFormat localFormat = new SimpleDateFormat(bestPattern, locale);
                    String timeStr = localFormat.format(dueDate);

                    // Each entry reads like "09:30: Buy milk"; newlines go only between entries,
                    // so the list has no trailing newline.
                    tasksList.append(timeStr).append(": ").append(taskText);
                    if (i < todayTasks.size() - 1) {
                        tasksList.append("\n");
                    }
                }

                // The header carries the task count, then a blank line, then the task list.
                summaryContent = String.format("%s\n\n%s",
                        context.getResources().getString(R.string.dailySummaryDescription, todayTasks.size()),
                        tasksList.toString());
            }

            // Build daily summary notification
            NotificationCompat.Builder builder = buildNotification(context, intent.getStringExtra("title"), summaryContent, group_pendingIntent, null, false, NotificationHelper.DAILY_CHANNEL_ID);

            // Add intent for adding new task
            Intent intentAdd = new Intent(context, EditActivity.class);
            // Marks this EditActivity launch as coming from the daily summary.
            intentAdd.putExtra("dailyAlarm", true);
            PendingIntent pendingIntAdd;
            pendingIntAdd = PendingIntent.getActivity(context, requestCode, intentAdd, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.add, context.getResources().getString(R.string.addTask), pendingIntAdd);

            // A fixed id means each new summary replaces the previous one instead of stacking.
            notificationManager.notify(897129841, builder.build());

            // The daily alarm is re-armed only after the summary has been posted.
            AlarmHelper.scheduleDailyAlarm(context, am);

        } else {
            // Regular task notification
            Intent newIntent = new Intent(context, EditActivity.class);
            // A missing extra gives -1; when the task is gone or already finished, nothing is
            // posted.
            long taskId = intent.getLongExtra("id", -1);
            Task task = db.getTask((int) taskId);

            if (task == null || task.isFinished()) {
                return;
            }

            newIntent.putExtra("id", taskId);

            PendingIntent pendingIntent;
            // Offsetting the request code per action keeps each task's intents apart, e.g. task 5
            // uses 1005, 2005, 3005 and 4005.
            pendingIntent = PendingIntent.getActivity(context, (int) (taskId + 1000), newIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // Mark as finished intent
            PendingIntent pendingOk = null;
            // An explicit broadcast to NotificationReceiver that carries the task id for the
            // finished action.
            Intent ok_intent = new Intent(context, NotificationReceiver.class);
            ok_intent.setAction("com.example.todoreminder.FINISHED");
            ok_intent.putExtra("id", taskId);
            pendingOk = PendingIntent.getBroadcast(context, (int) (taskId + 2000), ok_intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // Snooze intent
            PendingIntent pendingSnooze;
            Intent intent_snooze = new Intent(context, SnoozeActivity.class);
            // The snooze screen starts in a new, cleared task because it is launched from a
            // notification and not from an activity.
            intent_snooze.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent_snooze.putExtra("id", taskId);
            pendingSnooze = PendingIntent.getActivity(context, (int) (taskId + 3000), intent_snooze, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // Get alarm message from Alarm Manager Intent
            String title = intent.getStringExtra("title");
            // A missing or empty title extra falls back to a generic task label.
            if (title == null || title.isEmpty()) {
                title = context.getResources().getString(R.string.task);
            }

            String content = intent.getStringExtra("content");

            // Create Notification Channels
            NotificationHelper.createNotificationChannel(context, notificationManager);
            NotificationHelper.createDailyChannel(context, notificationManager);

            NotificationCompat.Builder builder = buildNotification(context, title, content, pendingIntent, task.getImagePath(), true, NotificationHelper.DEFAULT_CHANNEL_ID);

            // Pending Intents
            if (pendingOk != null) {
                builder.addAction(R.drawable.check_black, context.getResources().getString(R.string.finished), pendingOk);
            }

            if (pendingSnooze != null) {
                builder.addAction(R.drawable.close_black, context.getResources().getString(R.string.remind_again), pendingSnooze);
            }

            // Open attachment intent
            if (task.getImagePath() != null && !task.getImagePath().isEmpty()) {
                Intent attIntent = new Intent();
                attIntent.setAction(Intent.ACTION_VIEW);
                // The authority must match a FileProvider declared with that name, or
                // getUriForFile throws; the file type is chosen only from the .pdf extension.
                Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(task.getImagePath()));
                String type = task.getImagePath().toLowerCase().endsWith(".pdf") ? "application/pdf" : "image/*";
                attIntent.setDataAndType(fileUri, type);
                // The read grant lets the viewing app open the content URI it receives.
                attIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent mPendingAttIntent = PendingIntent.getActivity(context, (int) (taskId + 4000), attIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(R.drawable.attachment_black, context.getResources().getString(R.string.open_attachment), mPendingAttIntent);
            }

            // Using the task id as the notification id makes a later reminder for the same task
            // replace the earlier one.
            notificationManager.notify((int) taskId, builder.build());

            // Reschedule due date for recurring tasks
            if (TaskDatabase.isRecurring(task) && !intent.getBooleanExtra("postponed", false)) {
                Date nextDueDate = AlarmHelper.getNextTargetDate(task).toDate();

                // Save rescheduled time
                task.setDueDate(nextDueDate.getTime() + "");
                // Creation time
                task.setCreationTime(nextDueDate.getTime() + "");
                db.saveTask(task);
                AlarmHelper.scheduleAlarm(context, am, title, content, taskId, nextDueDate.getTime());
            }

            // Widget refresh errors are printed and swallowed, so they never stop the list refresh
            // broadcast below.
            try {
                Intent widgetIntent = new Intent(context, WidgetProvider.class);
                widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                int[] ids = widgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
                widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(widgetIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An implicit broadcast that any receiver registered for this action can use to reload
            // its task list.
            Intent updateIntent = new Intent("com.example.todoreminderpro.UPDATE_RECYCLER_VIEW");
            context.sendBroadcast(updateIntent);
        }
    }
    /**
     * Builds the notification without posting it. With an attachment it shows the image, or a PDF
     * preview path from FileUtils, in big-picture style, and falls back to big-text style when
     * that throws. Sound and vibration are applied here only on devices below API 26.
     */
    public final NotificationCompat.Builder buildNotification(Context context, String title, String content,PendingIntent pendingIntent, String imagePath, boolean playSound, String channel) {
        // Build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.accept_white)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent);

        // Style
        if (imagePath != null && !imagePath.isEmpty()) {
            try {
                String path = imagePath;
                if (imagePath.toLowerCase().endsWith(".pdf")) {
                    path = FileUtils.getPdfPreviewPath(context, imagePath);
                }
                // Set notification BigPicture style
                builder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(BitmapFactory.decodeFile(path))
                        .bigLargeIcon((Bitmap) null));
            } catch (Exception e) {
                builder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(content));
            }
        } else {
            // Set notification Bigtext style
            builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(content));
        }

        // Priority
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        // Auto cancel
        builder.setAutoCancel(true);

        // Sound and vibration on devices without notification channels
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            builder.setSound(soundUri);
            // Vibrate
            if (preferences.getBoolean("vibrate", true) && playSound && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Vibration runs straight away for 200 ms, and only when the "vibrate" preference,
                // default true, is on and the caller passed playSound true.
                vibrator.vibrate(200);
            }
        }
        return builder;
    }
}
