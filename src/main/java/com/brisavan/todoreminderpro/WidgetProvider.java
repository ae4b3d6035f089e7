/*
 * Builds each placed widget's RemoteViews around a list fed by WidgetService, and handles the taps
 * on its rows. onUpdate sets up the list, the background and one shared tap template. Each row's
 * fill-in extras then reach onReceive as ACTION_OPEN, where EXTRA_FINISHED is checked first, then
 * EXTRA_IMAGE, and anything else opens EditActivity. Finishing a task calls onUpdate again so that
 * its row disappears.
 */
package com.brisavan.todoreminderpro;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import com.brisavan.todoreminderpro.model.Task;

import java.io.File;

/**
 * The home-screen widget: the open tasks of TaskWidgetFactory in the layout of the colour theme,
 * on a background as transparent as the setting says. A tap on a row arrives here with the row's
 * fill-in extras: finish the task, open its attachment, or open it in the editor.
 */
public class WidgetProvider extends AppWidgetProvider {
    /**
     * This is the action of the tap template; the row's fill-in intent adds EXTRA_ID and the flags
     * below.
     */
    public static final String ACTION_OPEN = "com.brisavan.todoreminder.ACTION_OPEN";
    public static final String EXTRA_ID = "com.brisavan.todoreminder.EXTRA_ID";
    public static final String EXTRA_IMAGE = "com.brisavan.todoreminder.EXTRA_IMAGE";
    public static final String EXTRA_FINISHED = "com.brisavan.todoreminder.EXTRA_FINISHED";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int transparency = context.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE)
                .getInt(context.getString(R.string.keyWidgetBackgroundTransparency), 0);
        int background = context.getResources().getColor(R.color.grayDark);
        // The setting is a percentage t, so the alpha is 255 * (100 - t) / 100 in integer maths: 0
        // gives 255, 40 gives 153 and 100 gives 0.
        background = Color.argb(255 * (100 - transparency) / 100, Color.red(background), Color.green(background), Color.blue(background));
        Intent template = new Intent(context, WidgetProvider.class).setAction(ACTION_OPEN);
        PendingIntent templatePendingIntent = PendingIntent.getBroadcast(context, 0, template,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        for (int appWidgetId : appWidgetIds) {
            Intent serviceIntent = new Intent(context, WidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Putting the intent's own URI form into its data makes the intents for different
            // widget ids unequal, since extras alone do not tell intents apart; each widget then
            // gets its own factory.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViews views = new RemoteViews(context.getPackageName(), ThemeUtils.resolveWidgetLayout(context));
            views.setRemoteAdapter(R.id.widgetListView, serviceIntent);
            views.setInt(R.id.widgetListView, "setBackgroundColor", background);
            views.setPendingIntentTemplate(R.id.widgetListView, templatePendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            // Makes the factory reload its rows, so that changed tasks show up.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widgetListView);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super handles the standard widget broadcasts, including the update sent by
        // NotificationReceiver; only ACTION_OPEN goes further.
        super.onReceive(context, intent);
        if (!ACTION_OPEN.equals(intent.getAction())) {
            return;
        }
        int taskId = intent.getIntExtra(EXTRA_ID, -1);
        TaskDatabase taskDatabase = TaskDatabase.getInstance(context);
        // A missing flag reads as 0, so a tap without flags opens the editor.
        if (intent.getIntExtra(EXTRA_FINISHED, 0) == 1) {
            taskDatabase.setTaskFinished(taskId, "" + System.currentTimeMillis(), true);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(taskId);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)));
            context.sendBroadcast(new Intent("com.example.todoreminderpro.UPDATE_RECYCLER_VIEW"));
        } else if (intent.getIntExtra(EXTRA_IMAGE, 0) == 1) {
            Task task = taskDatabase.getTask(taskId);
            String imagePath = task.getImagePath();
            Intent view = new Intent(Intent.ACTION_VIEW);
            view.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(imagePath)),
                    imagePath.toLowerCase().endsWith(".pdf") ? "application/pdf" : "image/*");
            // NEW_TASK is needed to start an activity from a receiver's context.
            view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(view);
        } else {
            Intent edit = new Intent(context, EditActivity.class);
            edit.putExtra("id", (long) taskId);
            edit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(edit);
        }
    }
}
