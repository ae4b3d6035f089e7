/*
 * Finishes the snooze activity when a dialog is dismissed, but only once canDismiss is set;
 * earlier dismissals keep the screen open.
 */
package com.brisavan.todoreminderpro;

import android.content.DialogInterface;

public final class SnoozeDismissListener implements DialogInterface.OnDismissListener {
    public final SnoozeActivity activity;

    public SnoozeDismissListener(SnoozeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (this.activity.canDismiss) {
            this.activity.finish();
        }
    }
}
