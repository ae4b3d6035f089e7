/*
 * When a notification is dismissed, passes the intent's id extra as a string to
 * NotificationHelper; a missing extra gives "-1".
 */
package com.brisavan.todoreminderpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brisavan.todoreminderpro.helper.NotificationHelper;

public class NotificationDismissedBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra("id", -1);
        String entryIdString = String.valueOf(id);
        NotificationHelper.onNotificationDismissed(context, entryIdString);
    }
}
