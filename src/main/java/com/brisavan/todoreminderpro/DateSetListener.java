/*
 * Takes the date chosen in a DatePickerDialog and goes on to a TimePickerDialog, for one of two
 * screens picked by type: 0 for the edit screen, any other value for the snooze screen. The picked
 * year, month and day go into that activity's calendar first. The time picker then reports through
 * TimeSetListener, using 0 for edit and 1 for snooze. Cancelling goes to CancelListener (2 for
 * edit, 1 for snooze), and the negative button goes to TimeCancelListener.
 */
package com.brisavan.todoreminderpro;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.brisavan.todoreminderpro.bindings.SharedPreferencesProvider;

import java.util.Calendar;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
      public final int type;
      public final AppCompatActivity target;

      public DateSetListener(AppCompatActivity target, int type) {
            this.type = type;
            this.target = target;
      }

      @Override
      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            switch(this.type) {
            case 0:
                  EditActivity activity = (EditActivity)this.target;
                  // Acts only while the picker view is still on screen; otherwise nothing changes
                  // and no time picker opens.
                  if (view.isShown()) {
                        activity.dueCalendar.set(Calendar.YEAR, year);
                        activity.dueCalendar.set(Calendar.MONTH, monthOfYear);
                        activity.dueCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        activity.repeatEnabled = false;
                        // The time picker starts at the due calendar's hour. For a new task (no
                        // "id" extra) it starts one minute after the calendar's minute, while an
                        // existing task keeps its saved minute.
                        activity.dueHour = activity.dueCalendar.get(Calendar.HOUR_OF_DAY);
                        activity.dueMinute = activity.getIntent().hasExtra("id") ? activity.dueCalendar.get(Calendar.MINUTE) : activity.dueCalendar.get(Calendar.MINUTE) + 1;
                        // At 14:59 that is 15:00.
                        if (activity.dueMinute == 60) {
                              activity.dueMinute = 0;
                              // The % 24 wraps 23:59 to hour 0, but only dueHour and dueMinute
                              // change; the date just written into dueCalendar does not move to
                              // the next day.
                              activity.dueHour = (activity.dueHour + 1) % 24;
                        }
                        // The saved keyUse24Hours choice wins, and the device's own 24-hour
                        // setting is used only when none is saved.
                        boolean is24HourFormat = SharedPreferencesProvider.getSharedPreferences(activity.getApplicationContext()).getBoolean(activity.getString(R.string.keyUse24Hours), DateFormat.is24HourFormat(activity.getApplicationContext()));
                        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, ThemeHelper.getPickerTheme(activity), new TimeSetListener(activity, 0), activity.dueHour, activity.dueMinute, is24HourFormat);
                        timePickerDialog.setCancelable(true);
                        // Touching outside does not cancel. Only Back or the negative Cancel button
                        // does, and both leave the due date as it was.
                        timePickerDialog.setCanceledOnTouchOutside(false);
                        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new TimeCancelListener(activity, 0));
                        // CancelListener type 2 falls to its default branch, which restores the
                        // stored due date or clears dueCalendar.
                        timePickerDialog.setOnCancelListener(new CancelListener(activity, 2));
                        timePickerDialog.show();
                  }
                  break;
            default:
                  SnoozeActivity snoozeActivity = (SnoozeActivity)this.target;
                  if (view.isShown()) {
                        // Only reminderCalendar takes the picked date and snoozeCalendar is left
                        // alone, so a cancel can copy snoozeCalendar back.
                        Calendar c = snoozeActivity.reminderCalendar;
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        boolean is24HourFormat = SharedPreferencesProvider.getSharedPreferences(snoozeActivity.getApplicationContext()).getBoolean(snoozeActivity.getString(R.string.keyUse24Hours), DateFormat.is24HourFormat(snoozeActivity.getApplicationContext()));
                        // Unlike the edit branch, the starting hour and minute come from
                        // snoozeCalendar, not from the calendar that just took the date.
                        TimePickerDialog timePickerDialog = new TimePickerDialog(snoozeActivity, ThemeHelper.getPickerTheme(snoozeActivity), new TimeSetListener(snoozeActivity, 1), snoozeActivity.snoozeCalendar.get(Calendar.HOUR_OF_DAY), snoozeActivity.snoozeCalendar.get(Calendar.MINUTE), is24HourFormat);
                        timePickerDialog.setCancelable(true);
                        timePickerDialog.setCanceledOnTouchOutside(false);
                        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, snoozeActivity.getString(R.string.cancel), new TimeCancelListener(snoozeActivity, 1));
                        // CancelListener type 1 resets reminderCalendar and shows the bottom sheet
                        // again.
                        timePickerDialog.setOnCancelListener(new CancelListener(snoozeActivity, 1));
                        timePickerDialog.show();
                  }
            }

      }

}
