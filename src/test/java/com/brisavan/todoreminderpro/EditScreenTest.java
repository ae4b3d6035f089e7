/*
 * Drives the task editor through its views and menu under Robolectric and checks what lands in the
 * task table, the alarm manager, broadcasts and started intents. open() builds the editor from an
 * intent: blank for a new task, with an "id" extra for an existing one, or with shared text.
 * save() clicks the save menu item. Tests that reopen the editor close the controller first, and
 * tearDown closes whichever one is left. Saved rows are read straight from the database with
 * readTask rather than through the screen, so each check sees exactly what was stored.
 */
package com.brisavan.todoreminderpro;

import static com.brisavan.todoreminderpro.AppState.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisavan.todoreminderpro.model.Task;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditScreenTest {
    private Context context;
    private TaskDatabase db;
    /**
     * Kept so a test can close one editor before opening another, and so tearDown can destroy the
     * last one.
     */
    private ActivityController<EditActivity> controller;
    private EditActivity editor;

    @Before
    public void setUp() {
        AppState.reset();
        AppState.freshFreeInstall();
        context = RuntimeEnvironment.getApplication();
        db = TaskDatabase.getInstance(context);
    }

    @After
    public void tearDown() {
        // The interstitial test nulls the controller after closing it itself, so it is not closed
        // twice.
        if (controller != null) {
            controller.close();
        }
    }

    private void open(Intent intent) {
        // setClass routes any intent, including ACTION_PROCESS_TEXT, to the editor.
        intent.setClass(context, EditActivity.class);
        controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        editor = controller.get();
        idle();
    }


    /**
     * setText fires the field's text watchers, as typing would.
     */
    private void type(int id, String text) {
        ((TextView) editor.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private String snackbar() {
        // Finds the Material snackbar's text view in the editor's view tree; if no snackbar was
        // shown, the lookup is null and getText throws.
        return ((TextView) editor.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    private void save() {
        // The save action lives in the options menu, so it is clicked through the shadow rather
        // than through a view.
        shadowOf(editor).clickMenuItem(R.id.saveButton);
        idle();
    }

    private int taskCount() {
        // Counts every row; try-with-resources closes the cursor.
        try (Cursor cursor = db.database.rawQuery("select * from task", null)) {
            return cursor.getCount();
        }
    }

    private Task onlyTask() {
        try (Cursor cursor = db.database.rawQuery("select * from task", null)) {
            // Asserts exactly one row, so every test that uses it starts from an empty table.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return TaskDatabase.readTask(cursor);
        }
    }

    /** Picks a date, then a time, in the editor's pickers. */
    private void pickDueDate(int year, int month, int day, int hour, int minute) {
        // month is a zero-based Calendar constant. Confirming the date opens the time picker,
        // which is the latest dialog after idle.
        editor.findViewById(R.id.dueDateTextView).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(year, month, day);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(hour, minute);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aNewTaskIsSavedOnlyWhenComplete() {
        // Validation order checked here: reminder on without a due date, then a repeat without a
        // due date, then no title and no description. None of them saves a row.
        open(new Intent());
        type(R.id.titleEditText, "Buy milk");
        ((android.widget.CompoundButton) editor.findViewById(R.id.reminderSwitch)).setChecked(true);
        save();
        assertEquals("Please set a due date and time for the reminder", snackbar());

        ((android.widget.CompoundButton) editor.findViewById(R.id.reminderSwitch)).setChecked(false);
        // A repeat of 2 hours without a due date is refused as well.
        editor.repeatHoursEditText.setText("2");
        save();
        assertEquals("Please set a due date first", snackbar());

        editor.repeatHoursEditText.setText("");
        type(R.id.titleEditText, "");
        save();
        assertEquals("Please enter a title or a description", snackbar());
        assertEquals(0, taskCount());

        type(R.id.titleEditText, "Buy milk");
        type(R.id.descriptionEditText, "two litres");
        save();
        // A complete task is saved unfinished, and the editor finishes with result code 555 and
        // the title in the "title" extra.
        Task task = onlyTask();
        assertEquals("Buy milk", task.getTitle());
        assertEquals("two litres", task.getDescription());
        assertFalse(task.isFinished());
        assertTrue(editor.isFinishing());
        assertEquals(555, shadowOf(editor).getResultCode());
        assertEquals("Buy milk", shadowOf(editor).getResultIntent().getStringExtra("title"));
    }

    @Test
    public void anExistingTaskShowsEveryFieldAndASaveUpdatesItsRow() {
        // Due two days from now with seconds and milliseconds zeroed, so the formatted text and
        // the stored millis compare exactly.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, 2);
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        Task stored = AppState.task("Report", "" + due.getTimeInMillis());
        stored.setDescription("quarterly");
        stored.setHasNotification(true);
        stored.setPriority(2);
        // Tags are a JSON array of tag ids as strings; one id yields one chip.
        stored.setTags("[\"1\"]");
        // Day numbers follow java.util.Calendar, where 2 is MONDAY, so the summary starts with
        // "Mo".
        stored.setScheduledDays("[2]");
        stored.setRepeatWeeks(2);
        stored.setRepeatFirstOfMonth(true);
        long id = db.saveTask(stored);
        open(new Intent().putExtra("id", id));

        assertEquals("Report", text(R.id.titleEditText));
        assertEquals("quarterly", text(R.id.descriptionEditText));
        assertEquals(DateAndTimeUtils.getFormattedDateAndTime(context, due.getTime()), text(R.id.dueDateTextView));
        assertTrue(((android.widget.CompoundButton) editor.findViewById(R.id.reminderSwitch)).isChecked());
        assertEquals(R.id.priority2, ((android.widget.RadioGroup) editor.findViewById(R.id.priorityGroup)).getCheckedRadioButtonId());
        // The summary lists the days, then each unit that is set, then month anchors; counts left
        // at -1 do not appear.
        assertEquals("Mo, 2 weeks, First day of the month", text(R.id.repeatTextView));
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.tagLayout)).getChildCount());

        type(R.id.titleEditText, "Annual report");
        save();
        Task saved = onlyTask();
        // The same id shows that a save on an existing task updates its row, and the fields not
        // touched keep their values.
        assertEquals(id, saved.getId());
        assertEquals("Annual report", saved.getTitle());
        assertEquals(stored.getDueDate(), saved.getDueDate());
        assertEquals("[2]", saved.getScheduledDays());
        assertEquals(2, saved.getRepeatWeeks());
        assertTrue(saved.isRepeatFirstOfMonth());
        assertEquals(2, saved.getPriority());
        assertEquals("[\"1\"]", saved.getTags());
    }

    @Test
    public void theDatePickerThenTheTimePickerSetTheDueDate() {
        // Makes the week start on Monday, so the picker's first day of week can be checked.
        SharedPreferencesProviderAccess.weekStartsMonday(context);
        open(new Intent());
        pickDueDate(2031, Calendar.MARCH, 14, 9, 30);
        // Built with seconds and milliseconds zeroed to match the due date the pickers produce.
        Calendar expected = Calendar.getInstance();
        expected.set(2031, Calendar.MARCH, 14, 9, 30, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(DateAndTimeUtils.getFormattedDateAndTime(context, expected.getTime()), text(R.id.dueDateTextView));
        // Choosing a due date switches the reminder on.
        assertTrue(((android.widget.CompoundButton) editor.findViewById(R.id.reminderSwitch)).isChecked());

        // cancelling either picker leaves the date as it was
        editor.findViewById(R.id.dueDateTextView).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(Calendar.MONDAY, datePicker.getDatePicker().getFirstDayOfWeek());
        // Changing the date and then cancelling must discard the change.
        datePicker.updateDate(2032, Calendar.JANUARY, 1);
        datePicker.cancel();
        idle();
        editor.findViewById(R.id.dueDateTextView).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        type(R.id.titleEditText, "Dentist");
        save();
        assertEquals("" + expected.getTimeInMillis(), onlyTask().getDueDate());
        // With the reminder on, saving schedules exactly one alarm.
        assertEquals(1, shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }

    @Test
    public void backOnTheTimePickerLeavesTheDueDate() {
        open(new Intent());
        editor.findViewById(R.id.dueDateTextView).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Cancel acts like back on the time picker; the new task then has no due date, stored as
        // an empty string.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        type(R.id.titleEditText, "Someday");
        save();
        assertEquals("", onlyTask().getDueDate());
    }

    @Test
    public void theCloseIconClearsTheDueDate() {
        open(new Intent());
        pickDueDate(2031, Calendar.MARCH, 14, 9, 30);
        TextView dueDate = editor.findViewById(R.id.dueDateTextView);
        // A touch-down at the view's origin clears the due date and switches the reminder off.
        dueDate.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("No due date", dueDate.getText().toString());
        assertFalse(((android.widget.CompoundButton) editor.findViewById(R.id.reminderSwitch)).isChecked());
        type(R.id.titleEditText, "Later");
        save();
        assertEquals("", onlyTask().getDueDate());
    }

    @Test
    public void theRepeatDialogSetsTheRuleThatReadsBackTheSame() {
        open(new Intent());
        type(R.id.titleEditText, "Water plants");
        pickDueDate(2031, Calendar.MARCH, 14, 9, 30);
        editor.findViewById(R.id.repeatTextView).performClick();
        Dialog repeat = ShadowDialog.getLatestDialog();
        repeat.findViewById(R.id.mondayButton).performClick();
        repeat.findViewById(R.id.fridayButton).performClick();
        // The count fields are reached through the editor's own fields rather than through the
        // dialog.
        editor.repeatHoursEditText.setText("1");
        editor.repeatDaysEditText.setText("3");
        editor.repeatWeeksEditText.setText("2");
        editor.repeatMonthsEditText.setText("4");
        editor.yearsEditText.setText("5");
        repeat.findViewById(R.id.middleDayOfMonthButton).performClick();
        repeat.findViewById(R.id.lastDayOfMonthButton).performClick();
        repeat.findViewById(R.id.positiveButton).performClick();
        // Summary order: days, hours, days, weeks, months, years, then middle and last of the
        // month; first of the month stays off.
        String summary = "Mo, Fr, 1 hour, 3 days, 2 weeks, 4 months, 5 years, Middle of the month, Last day of the month";
        assertEquals(summary, text(R.id.repeatTextView));

        ((android.widget.RadioGroup) editor.findViewById(R.id.priorityGroup)).check(R.id.priority3);
        save();
        Task task = onlyTask();
        // Monday and Friday are stored as Calendar's MONDAY 2 and FRIDAY 6.
        assertEquals("[2,6]", task.getScheduledDays());
        assertEquals(1, task.getRepeatHours());
        assertEquals(3, task.getRepeatDays());
        assertEquals(2, task.getRepeatWeeks());
        assertEquals(4, task.getRepeatMonths());
        assertEquals(5, task.getRepeatYears());
        assertTrue(task.isRepeatMiddleOfMonth() && task.isRepeatLastOfMonth() && !task.isRepeatFirstOfMonth());
        assertEquals(3, task.getPriority());

        controller.close();
        // Reopening the saved row must produce the same summary, so the rule reads back as it was
        // written.
        open(new Intent().putExtra("id", task.getId()));
        assertEquals(summary, text(R.id.repeatTextView));
        TextView repeatView = editor.findViewById(R.id.repeatTextView);
        // Touching the repeat text clears the rule, and the saved task is no longer recurring.
        repeatView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("No repeat", text(R.id.repeatTextView));
        save();
        assertFalse(TaskDatabase.isRecurring(onlyTask()));
    }

    @Test
    public void theTagDialogSelectsTagsTheChipsShowAndRemoveThem() {
        open(new Intent());
        type(R.id.titleEditText, "Tagged");
        editor.findViewById(R.id.addTagTextView).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        ViewGroup left = tags.findViewById(R.id.tagDialogLayoutLeft);
        ViewGroup right = tags.findViewById(R.id.tagDialogLayoutRight);
        // Six tags are split across two columns. The first of each column is selected, giving two
        // chips.
        assertEquals(6, left.getChildCount() + right.getChildCount());
        left.getChildAt(0).performClick();
        right.getChildAt(0).performClick();
        tags.findViewById(R.id.positiveButton).performClick();
        ViewGroup chips = editor.findViewById(R.id.tagLayout);
        assertEquals(2, chips.getChildCount());

        // Removing the second chip leaves only tag "1", saved as a JSON array of strings.
        chips.getChildAt(1).findViewById(R.id.close).performClick();
        assertEquals(1, chips.getChildCount());
        save();
        assertEquals("[\"1\"]", onlyTask().getTags());

        controller.close();
        open(new Intent());
        editor.findViewById(R.id.addTagTextView).performClick();
        // The dialog's negative button opens Settings with showTagSettings set.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        Intent settings = shadowOf(editor).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("showTagSettings", false));
    }

    @Test
    public void aReminderIsScheduledAtTheDueTimeReplacedOnEditAndTheWidgetRefreshed() {
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        open(new Intent());
        type(R.id.titleEditText, "Dentist");
        pickDueDate(2031, Calendar.MARCH, 14, 9, 30);
        save();
        Task task = onlyTask();
        // The alarm fires exactly at the stored due millis.
        assertEquals(Long.parseLong(task.getDueDate()), shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        boolean widgetRefreshed = false;
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Scans all broadcasts for an APPWIDGET_UPDATE aimed at WidgetProvider; the |= keeps a
            // match once one is found.
            widgetRefreshed |= "android.appwidget.action.APPWIDGET_UPDATE".equals(broadcast.getAction())
                    && WidgetProvider.class.getName().equals(broadcast.getComponent().getClassName());
        }
        assertTrue(widgetRefreshed);

        controller.close();
        open(new Intent().putExtra("id", task.getId()));
        pickDueDate(2031, Calendar.APRIL, 2, 18, 0);
        save();
        // After the due date is edited there is still one alarm, now at the new time, so the old
        // alarm was replaced rather than added to.
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        assertEquals(Long.parseLong(onlyTask().getDueDate()), shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs());
    }

    /**
     * Makes the package manager resolve intent to a component in another package: an activity, or
     * a service when service is true. This gives the editor a handler for the camera or for speech
     * recognition.
     */
    private void resolvable(Intent intent, boolean service) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        if (service) {
            info.serviceInfo = new android.content.pm.ServiceInfo();
            info.serviceInfo.packageName = "other.app";
            info.serviceInfo.name = "Service";
        } else {
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = "other.app";
            info.activityInfo.name = "Activity";
        }
        if (service) {
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, info);
        } else {
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, info);
        }
    }

    /** The media store answers the file path of a picked image, as the gallery's provider does. */
    public static class MediaProvider extends android.content.ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; set it before the provider is
         * registered.
         */
        static String path;

        @Override
        public Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query with one row holding path in the DATA column, whatever URI or
            // projection is asked for.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Nothing to set up; returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/jpeg";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void attach(int option, int resultCode, Intent result) {
        editor.findViewById(R.id.attachmentTextView).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        // An option that starts nothing for a result leaves request null, and the next line then
        // fails.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(request.intent, resultCode, result);
        idle();
    }

    @Test
    public void galleryCameraAndPdfAttachAndTheThumbnailOpensAndRemoveDrops() throws Exception {
        // Permissions are granted and the camera intent is made resolvable before the editor
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.CAMERA);
        resolvable(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), false);
        java.io.File photo = java.io.File.createTempFile("photo", ".jpg", context.getCacheDir());
        // The PDF lives in the public Documents folder; the test later checks that it survives
        // removal of the attachment.
        java.io.File documents = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOCUMENTS);
        documents.mkdirs();
        java.io.File pdf = java.io.File.createTempFile("doc", ".pdf", documents);
        open(new Intent());
        type(R.id.titleEditText, "With attachment");

        MediaProvider.path = photo.getPath();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The gallery result is a media URI under the "media" authority, which MediaProvider
        // resolves to photo's path.
        attach(R.id.galleryTextView, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
        assertEquals(photo.getPath(), editor.imagePath);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imageView).getVisibility());
        editor.findViewById(R.id.imageView).performClick();
        Intent view = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());

        // A camera shot returns no data; the editor keeps its own output file, here in a folder
        // named Pictures.
        attach(R.id.cameraTextView, android.app.Activity.RESULT_OK, null);
        assertTrue(editor.imagePath, new java.io.File(editor.imagePath).getParent().endsWith("Pictures"));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imageView).getVisibility());

        // A PDF picked as a file URI keeps its path, and viewing it uses application/pdf.
        attach(R.id.pdfTextView, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(pdf)));
        assertEquals(pdf.getPath(), editor.imagePath);
        editor.findViewById(R.id.imageView).performClick();
        assertEquals("application/pdf", shadowOf(editor).getNextStartedActivity().getType());
        save();
        assertEquals(pdf.getPath(), onlyTask().getImagePath());

        controller.close();
        open(new Intent().putExtra("id", onlyTask().getId()));
        // Removing the attachment hides the thumbnail and saves an empty path, but it leaves the
        // file on disk.
        editor.findViewById(R.id.deleteImageTextView).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.imageView).getVisibility());
        save();
        assertEquals("", onlyTask().getImagePath());
        assertTrue(pdf.exists());
    }

    @Test
    public void aCancelledCameraShotKeepsTheAttachment() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.CAMERA);
        resolvable(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), false);
        Task task = AppState.task("With photo", "");
        task.setImagePath(java.io.File.createTempFile("photo", ".jpg", context.getCacheDir()).getPath());
        long id = db.saveTask(task);
        open(new Intent().putExtra("id", id));
        // RESULT_CANCELED from the camera must not replace the stored path.
        attach(R.id.cameraTextView, android.app.Activity.RESULT_CANCELED, null);
        save();
        assertEquals(task.getImagePath(), onlyTask().getImagePath());
    }

    @Test
    public void voiceInputAppendsTheRecognisedTextToTheDescription() {
        // The record action needs a recognition service that resolves and RECORD_AUDIO granted.
        resolvable(new Intent(android.speech.RecognitionService.SERVICE_INTERFACE), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        open(new Intent());
        type(R.id.descriptionEditText, "Buy ");
        editor.findViewById(R.id.descriptionEditText).requestFocus();
        shadowOf(editor).clickMenuItem(R.id.recordButton);
        Dialog record = ShadowDialog.getLatestDialog();
        // The dialog shows "Listening…" until a result arrives; triggerOnResults then delivers one
        // result through the platform recogniser.
        assertEquals("Listening…", ((TextView) record.findViewById(R.id.speechResultTextView)).getText().toString());
        android.os.Bundle results = new android.os.Bundle();
        results.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION, new java.util.ArrayList<>(java.util.List.of("milk and bread")));
        shadowOf(org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        assertEquals("milk and bread", ((TextView) record.findViewById(R.id.speechResultTextView)).getText().toString());
        record.findViewById(R.id.positiveButton).performClick();
        // Apply appends the recognised text after the existing "Buy ".
        assertEquals("Buy milk and bread", text(R.id.descriptionEditText));
    }

    @Test
    public void textSharedFromAnotherAppFillsTheDescription() {
        open(new Intent(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, "call the plumber"));
        assertEquals("call the plumber", text(R.id.descriptionEditText));
        // The manifest must also declare the editor for ACTION_PROCESS_TEXT with text/plain,
        // checked by querying only this package.
        assertTrue(context.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").setPackage(context.getPackageName()), 0).size() > 0);
    }

    private long interstitialsShown() {
        // Counts "Ads" log lines that read exactly "interstitial shown"; ShadowLog keeps them
        // across all editors opened in one test.
        return org.robolectric.shadows.ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.equals("interstitial shown")).count();
    }

    @Test
    public void freeUsersSeeAnInterstitialOnEveryThirdSave() {
        // Saves 1 and 2 show nothing, and save 3 shows the first interstitial.
        for (int i = 1; i <= 3; i++) {
            open(new Intent());
            type(R.id.titleEditText, "Task " + i);
            save();
            controller.close();
            assertEquals(i == 3 ? 1 : 0, interstitialsShown());
        }
        // After going premium, saves 4 to 6 reach the next third save at 6, yet the count must
        // stay at 1.
        com.brisavan.todoreminderpro.helper.PremiumHelper.getInstance().setPremium(context);
        for (int i = 4; i <= 6; i++) {
            open(new Intent());
            type(R.id.titleEditText, "Task " + i);
            save();
            controller.close();
        }
        // Already closed in the loop; nulling it keeps tearDown from closing it again.
        controller = null;
        assertEquals(1, interstitialsShown());
    }
}
