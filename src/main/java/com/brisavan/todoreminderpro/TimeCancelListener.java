package com.brisavan.todoreminderpro;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Mode 0 serves EditActivity and any other mode SnoozeActivity; the cast fails for the wrong
 * activity type.
 */
public final class TimeCancelListener implements DialogInterface.OnClickListener {
  public final int mode;
  public final AppCompatActivity target;

  public TimeCancelListener(AppCompatActivity target, int mode) {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    AppCompatActivity activityBase = this.target;
    switch(mode) {
      case 0:
        EditActivity editActivity = (EditActivity) activityBase;
        // Only the negative button changes anything; other buttons leave the state alone.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
          // A due date that was set and not removed comes back. dueDateString holds epoch millis,
          // and parseLong throws on non-numeric text.
          if(editActivity.dueDateString != null
              && !editActivity.dueDateString.isEmpty()
              && !editActivity.dueDateRemoved) {
            editActivity.dueCalendar.setTimeInMillis(Long.parseLong(editActivity.dueDateString));
          }
          else {
            // Otherwise the due date is cleared. The flag makes the next TimeSetListener call
            // ignore its time instead of using the null calendar.
            editActivity.repeatEnabled = true;
            editActivity.dueCalendar = null;
            return;
          }
        }
        else {
          return;
        }
        break;
      default:
        SnoozeActivity snoozeActivity = (SnoozeActivity) activityBase;
        if(which == DialogInterface.BUTTON_NEGATIVE) {
          // On the negative button the sheet is shown again, and reminderCalendar is reset to the snooze time.
          snoozeActivity.canDismiss = true;
          snoozeActivity.bottomSheet.show();
          long dueDate = snoozeActivity.snoozeCalendar.getTimeInMillis();
          snoozeActivity.reminderCalendar.setTimeInMillis(dueDate);
          return;
        }
        return;
    }
  }
}
