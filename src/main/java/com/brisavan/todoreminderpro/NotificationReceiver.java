/*
 * Handles the notification's finish action. It marks the task finished in TaskDatabase, drops its
 * alarm and notification, then broadcasts so that the widget and any list listening refresh.
 */
package com.brisavan.todoreminderpro;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.brisavan.todoreminderpro.helper.AlarmHelper;

/**
 * The reminder's "Finished" action: the task is stored finished, its alarm and notification go, and
 * the widget and the open lists refresh.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The id arrives as a long extra and is narrowed to int, the key that the alarm and the
        // notification are cancelled by; a missing extra gives -1.
        int taskId = (int) intent.getLongExtra("id", -1);
        // The finish time is stored as the text of the current epoch milliseconds.
        TaskDatabase.getInstance(context).setTaskFinished(taskId, "" + System.currentTimeMillis(), true);
        AlarmHelper.cancelAlarm(context, (AlarmManager) context.getSystemService(Context.ALARM_SERVICE), taskId);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(taskId);

        Intent widgetIntent = new Intent(context, WidgetProvider.class);
        widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Passing the ids of every placed widget makes WidgetProvider.onUpdate rebuild them all.
        widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider.class)));
        context.sendBroadcast(widgetIntent);
        context.sendBroadcast(new Intent("com.example.todoreminderpro.UPDATE_RECYCLER_VIEW"));
    }
}
