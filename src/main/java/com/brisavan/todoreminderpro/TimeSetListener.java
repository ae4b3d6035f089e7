/*
 * Applies a time picked in a TimePickerDialog, by mode: 0 sets the due time on EditActivity's
 * dueCalendar and marks a due date as set, and any other value moves SnoozeActivity's
 * reminderCalendar to that time and snoozes the task.
 */
package com.brisavan.todoreminderpro;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
  public final int mode;
  public final AppCompatActivity target;

  public TimeSetListener(AppCompatActivity targetActivity, int mode) {
    this.mode = mode;
    this.target = targetActivity;
  }

  @Override
  public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    AppCompatActivity activityBase = this.target;
    switch(mode) {
      case 0:
        EditActivity editActivity = (EditActivity) activityBase;
        // With repeatEnabled set, this call only clears the flag. TimeCancelListener sets that
        // flag together with a null dueCalendar when a negative press had no due date to restore,
        // so the skip keeps the null calendar from being used.
        if (!editActivity.repeatEnabled) {
          editActivity.dueCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
          editActivity.dueCalendar.set(Calendar.MINUTE, minute);
          // Seconds and milliseconds are zeroed, so picking 14:30 stores the date at 14:30:00.000
          // and dueDateString holds exactly that millis value.
          editActivity.dueCalendar.set(Calendar.SECOND, 0);
          editActivity.dueCalendar.set(Calendar.MILLISECOND, 0);

          editActivity.updateDueDateLabel();
          // The chosen date is what a later cancel of the pickers goes back to.
          editActivity.dueDateString = "" + editActivity.dueCalendar.getTimeInMillis();
          editActivity.dueDateRemoved = false;
          editActivity.hasDueDate = true;
          editActivity.dueDateTextView.setCompoundDrawablesWithIntrinsicBounds(
              R.drawable.close_text_color, 0, 0, 0);
          // Setting a due time also switches the reminder on.
          if(!editActivity.reminderSwitch.isChecked()) {
            editActivity.reminderSwitch.setChecked(true);
          }

        }
        else {
          editActivity.repeatEnabled = false;
          break;
        }
        break;
      default:
        SnoozeActivity snoozeActivity = (SnoozeActivity) activityBase;
        Calendar dueCalendar = snoozeActivity.reminderCalendar;
        // Only the time of day changes; the calendar keeps its date.
        dueCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dueCalendar.set(Calendar.MINUTE, minute);
        dueCalendar.set(Calendar.SECOND, 0);
        dueCalendar.set(Calendar.MILLISECOND, 0);
        long dueDate = dueCalendar.getTimeInMillis();

        snoozeActivity.snoozeTask(dueDate);
    }
  }
}
