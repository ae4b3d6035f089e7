/*
 * Creates and looks up the app's two notification channels and deletes any others: a
 * high-importance default channel and a default-importance daily channel. Channel creation is
 * skipped below Android O, where channels do not exist. getChannel, getDailyChannel and cleanup
 * call O-only NotificationManager methods without that version check, so their callers need to
 * guard them. onNotificationDismissed cancels a posted notification by its numeric id.
 */
package com.brisavan.todoreminderpro.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.brisavan.todoreminderpro.R;

public class NotificationHelper {

    /**
     * The system stores each channel's user settings under these ids; changing one leaves a
     * channel that cleanup then deletes, along with the settings the user made for it.
     */
    public static final String DEFAULT_CHANNEL_ID = "1";
    public static final String DAILY_CHANNEL_ID = "2";

    public static void createNotificationChannel(Context context, NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel whose id already exists only updates its name and description;
            // the importance set here applies on first creation only.
            NotificationChannel notificationChannel = new NotificationChannel(DEFAULT_CHANNEL_ID, name, importance);
            notificationChannel.setDescription(description);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public static NotificationChannel getChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel(DEFAULT_CHANNEL_ID);
    }

    public static NotificationChannel getDailyChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel(DAILY_CHANNEL_ID);
    }

    /**
     * Channel "2" carries the daily summary, quietly.
     */
    public static void createDailyChannel(Context context, NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(DAILY_CHANNEL_ID, context.getString(R.string.dailyChannelName), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(context.getString(R.string.dailyChannelDescription));
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Removes channels that this version no longer posts to.
     */
    public static void cleanup(NotificationManager notificationManager) {
        // Every channel whose id matches neither constant is deleted, including any created by
        // other code in the app.
        for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
            if (!channel.getId().equals(DEFAULT_CHANNEL_ID) && !channel.getId().equals(DAILY_CHANNEL_ID)) {
                notificationManager.deleteNotificationChannel(channel.getId());
            }
        }
    }

    /**
     * A reminder swiped away is gone for good: its id (the task id) is cancelled, so no copy of it
     * stays in the group.
     */
    public static void onNotificationDismissed(Context context, String id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // parseInt throws NumberFormatException when id is not a decimal integer, and nothing here
        // catches it.
        notificationManager.cancel(Integer.parseInt(id));
    }
}
