package com.brisavan.todoreminderpro;

import com.google.android.material.snackbar.Snackbar;

/**
 * Keeps a reference to MainActivity. When the undo snackbar goes without its action, and not for a
 * newer one, the deletion becomes final.
 */
public final class MainActivityDelegate extends Snackbar.Callback {
    public final MainActivity mainActivity;

    public MainActivityDelegate(MainActivity paramMainActivity) {
        mainActivity = paramMainActivity;
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        if (event != DISMISS_EVENT_ACTION && event != DISMISS_EVENT_CONSECUTIVE) {
            mainActivity.cancelPendingNotification();
        }
    }
}
