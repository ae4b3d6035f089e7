/*
 * Offers snooze choices for one task, whose id comes from the "id" intent extra. onCreate loads
 * the task row, then shows a bottom sheet. Each preset button, through bindSnoozeOption, calls
 * snoozeTask with its offset. The custom date entry hides the sheet and opens a date picker
 * handled by DateSetListener. snoozeTask moves the due date of a non-recurring task, sets the
 * alarm, tells widgets and the task list to refresh, clears the notification and closes the
 * activity.
 */
package com.brisavan.todoreminderpro;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.brisavan.todoreminderpro.model.Task;

import java.util.Calendar;

import com.brisavan.todoreminderpro.helper.AlarmHelper;

public class SnoozeActivity extends AppCompatActivity {
    public BottomSheetDialog bottomSheet;
    public final Calendar snoozeCalendar = Calendar.getInstance();
    public final Calendar reminderCalendar = Calendar.getInstance();
    public NotificationManager notificationManager;
    public TaskDatabase taskRepository;
    public AlarmManager alarmManager;
    public long taskId;
    public Task task;

    /**
     * Starts true and is cleared only just before the sheet is dismissed to open the date picker,
     * which marks that dismissal apart from the others.
     */
    public boolean canDismiss = true;

    public final void bindSnoozeOption(TextView textView) {
        // The view tag is the offset in milliseconds, given as text by the layout. The base is the
        // activity's start time, not the tap time. For example, a tag of 900000 sets the trigger
        // 15 minutes after the screen opened.
        textView.setOnClickListener(v -> snoozeTask(snoozeCalendar.getTimeInMillis() + Long.parseLong(v.getTag().toString())));
    }

    public final void snoozeTask(long triggerTime) {
        // A recurring task keeps its stored due date and only the alarm moves. A one-off task gets
        // the trigger time written as its due date, in text millis.
        if (!TaskDatabase.isRecurring(task)) {
            taskRepository.saveTask(task.toBuilder()
                    .dueDate(triggerTime + "").build());
        }
        AlarmHelper.scheduleAlarm(getApplicationContext(), alarmManager, task.getTitle(), task.getDescription(), taskId, triggerTime, true);

        Toast.makeText(getApplicationContext(), getResources().getString(R.string.taskSnoozed), Toast.LENGTH_SHORT).show();

        // Sends the standard widget update broadcast to WidgetProvider with all of its current
        // widget ids, so every placed widget redraws.
        Intent intent = new Intent(getApplicationContext(), WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(getApplicationContext())
                .getAppWidgetIds(new ComponentName(getApplicationContext(), WidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        getApplicationContext().sendBroadcast(intent);
        // A second broadcast, defined by the app, asks the task list to reload.
        sendBroadcast(new Intent("com.example.todoreminderpro.UPDATE_RECYCLER_VIEW"));
        try {
            // The notification id is the task id narrowed to int. A failure to cancel is only
            // logged, so the activity still finishes.
            notificationManager.cancel((int) taskId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window is built with it. The dark mode
        // flag comes from "myAppPrefs" and defaults to the light theme.
        setTheme(getSharedPreferences("myAppPrefs", 0).getBoolean(getString(R.string.settings_key_dark_mode), false) ? R.style.TranslucentDark : R.style.TranslucentLight);

        super.onCreate(savedInstanceState);
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Defaults to -1 when the extra is missing.
        taskId = getIntent().getLongExtra("id", -1);
        taskRepository = TaskDatabase.getInstance(getApplicationContext());
        // The cursor is moved to its first row and read into a Task before it is closed; the Task
        // outlives the cursor.
        Cursor cursor = taskRepository.queryTask((int) taskId);
        cursor.moveToFirst();
        task = TaskDatabase.readTask(cursor);
        cursor.close();
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(R.layout.snooze_bottom_sheet);
        // The sheet's cancel uses CancelListener type 0, while the date picker's cancel below uses
        // type 1.
        bottomSheet.setOnDismissListener(new SnoozeDismissListener(this));
        bottomSheet.setOnCancelListener(new CancelListener(this, 0));
        // Fifteen presets are bound the same way. A new preset needs a layout view with a
        // millisecond tag and one more line here.
        bindSnoozeOption(bottomSheet.findViewById(R.id.minutes15));
        bindSnoozeOption(bottomSheet.findViewById(R.id.minutes30));
        bindSnoozeOption(bottomSheet.findViewById(R.id.minutes45));
        bindSnoozeOption(bottomSheet.findViewById(R.id.hours1));
        bindSnoozeOption(bottomSheet.findViewById(R.id.hours2));
        bindSnoozeOption(bottomSheet.findViewById(R.id.hours4));
        bindSnoozeOption(bottomSheet.findViewById(R.id.hours8));
        bindSnoozeOption(bottomSheet.findViewById(R.id.hours10));
        bindSnoozeOption(bottomSheet.findViewById(R.id.hours12));
        bindSnoozeOption(bottomSheet.findViewById(R.id.days1));
        bindSnoozeOption(bottomSheet.findViewById(R.id.days2));
        bindSnoozeOption(bottomSheet.findViewById(R.id.days3));
        bindSnoozeOption(bottomSheet.findViewById(R.id.week1));
        bindSnoozeOption(bottomSheet.findViewById(R.id.weeks2));
        bindSnoozeOption(bottomSheet.findViewById(R.id.weeks3));
        // The picker opens on today; DateSetListener goes on to the time picker, and cancelling
        // either picker brings the sheet back.
        bottomSheet.findViewById(R.id.customDate).setOnClickListener(view -> {
            Calendar mcurrentDate = Calendar.getInstance();
            int mYear = mcurrentDate.get(Calendar.YEAR);
            int mMonth = mcurrentDate.get(Calendar.MONTH);
            int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

            canDismiss = false;
            bottomSheet.dismiss();
            final DatePickerDialog mDatePicker = new DatePickerDialog(this, ThemeHelper.getPickerTheme(this), new DateSetListener(this, 1), mYear, mMonth, mDay);
            mDatePicker.setOnCancelListener(new CancelListener(this, 1));
            mDatePicker.show();
        });
        bottomSheet.show();
    }
}
