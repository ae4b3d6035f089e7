/*
 * Broadcast receiver that refreshes MainActivity's task lists on any intent it gets, ignoring the
 * intent's action and extras, so filtering depends on how it is registered.
 */
package com.brisavan.todoreminderpro;

import android.content.Context;
import android.content.Intent;

public final class MainActivityUpdateReceiver extends UpdateRecyclerViewBroadcastReceiver {
    public final MainActivity mainActivity;

    public MainActivityUpdateReceiver(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        mainActivity.refreshTaskLists();
    }
}
