package com.brisavan.todoreminderpro;

import com.google.android.material.snackbar.Snackbar;

/**
 * Keeps a reference to MainActivity. When the undo snackbar goes without its action, and not for a
 * newer one or by MainActivity's own dismiss after it made the deletion final, the deletion becomes
 * final.
 */
public final class MainActivityDelegate extends Snackbar.Callback {
    public final MainActivity mainActivity;

    public MainActivityDelegate(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        if (event != DISMISS_EVENT_ACTION && event != DISMISS_EVENT_CONSECUTIVE && event != DISMISS_EVENT_MANUAL) {
            mainActivity.cancelPendingNotification();
        }
    }
}
