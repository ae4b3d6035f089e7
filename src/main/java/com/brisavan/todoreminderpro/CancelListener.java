/*
 * Handles the cancelling of dialogs for two screens, and the int type picks the behaviour. With 0,
 * the snooze activity closes if it may be dismissed. With 1, the snooze screen goes back from a
 * cancelled time picker to its bottom sheet. Any other value undoes due date edits on the edit
 * screen. The target is cast to the activity that each type expects, so a mismatched pair throws
 * ClassCastException.
 */
package com.brisavan.todoreminderpro;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final AppCompatActivity target;
    public final int type;

    public CancelListener(AppCompatActivity target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        switch (this.type) {
            case 0: {
                SnoozeActivity activity = (SnoozeActivity) this.target;
                if (activity.canDismiss) {
                    activity.finish();
                }
                break;
            }
            case 1: {
                SnoozeActivity activity = (SnoozeActivity) this.target;
                // canDismiss is what type 0 and SnoozeDismissListener check before they finish the
                // activity.
                activity.canDismiss = true;
                activity.bottomSheet.show();
                // Undoes the date that DateSetListener wrote into reminderCalendar by copying back
                // the snooze time, which that listener never changes.
                long timeInMillis = activity.snoozeCalendar.getTimeInMillis();
                activity.reminderCalendar.setTimeInMillis(timeInMillis);
                break;
            }
            default: {
                EditActivity activity = (EditActivity) this.target;
                // When a due date was set and not removed, it is restored. Otherwise the due date is
                // cleared.
                if (activity.dueDateString != null && !activity.dueDateString.isEmpty() && !activity.dueDateRemoved) {
                    // The string holds epoch milliseconds, so parsing it undoes the year, month
                    // and day that DateSetListener wrote into dueCalendar.
                    activity.dueCalendar.setTimeInMillis(Long.parseLong(activity.dueDateString));
                    break;
                }

                activity.dueCalendar = null;
                break;
            }
        }

    }
}
