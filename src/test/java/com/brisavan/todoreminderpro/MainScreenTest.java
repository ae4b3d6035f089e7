/*
 * Robolectric tests for MainActivity's main screen: tabs, the editor round trip, finishing by
 * checkbox, swipe-to-delete with undo, search, tag chips, sorting, bulk delete, sharing, drawer
 * items, the rating dialog, the theme tip and the refresh broadcast. Each test first stores tasks
 * through TaskDatabase and only then calls start(), so the lists loaded on creation include them.
 * The helpers read row titles straight from the TaskAdapter items, and header rows are marked with
 * a leading "#". tearDown closes the controller that start() kept.
 */
package com.brisavan.todoreminderpro;

import static com.brisavan.todoreminderpro.AppState.idle;
import static com.brisavan.todoreminderpro.AppState.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.brisavan.todoreminderpro.helper.AlarmHelper;
import com.brisavan.todoreminderpro.model.Task;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import ui.tasklist.TaskAdapter;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Context context;
    private TaskDatabase db;
    /**
     * Kept so tests can pause and resume the activity and so tearDown can close it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        AppState.reset();
        AppState.freshFreeInstall();
        context = RuntimeEnvironment.getApplication();
        db = TaskDatabase.getInstance(context);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.close();
        }
    }

    /**
     * Builds, creates and resumes MainActivity, then idles so the first list load is done before
     * any assertion.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }


    /**
     * Returns the id that saveTask gives back; dueDate is a millisecond string or "" for none, and
     * tests cast the id to int for getTask.
     */
    private long store(String title, String description, String dueDate, boolean finished) {
        Task task = AppState.task(title, dueDate);
        task.setDescription(description);
        task.setFinished(finished);
        return db.saveTask(task);
    }

    /**
     * layOut forces a layout pass so findViewHolderForAdapterPosition has bound holders to return.
     */
    private RecyclerView list(int id) {
        RecyclerView list = activity.findViewById(id);
        layOut(list);
        return list;
    }

    /**
     * Reads the adapter's items rather than the views, so every row counts, including ones not on
     * screen. A header with text "Past or no due date" becomes "#Past or no due date".
     */
    private static List<String> rows(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (Object row : ((TaskAdapter) list.getAdapter()).items) {
            RowItem item = (RowItem) row;
            titles.add(item.isHeader ? "#" + item.headerText : item.title);
        }
        return titles;
    }

    /**
     * Gives -1 for a missing title, and findViewHolderForAdapterPosition(-1) yields null, so a
     * wrong title fails at the following click.
     */
    private static int position(RecyclerView list, String title) {
        return rows(list).indexOf(title);
    }

    /**
     * Returns null when no snackbar is shown, which is how a dismissed undo bar is detected.
     */
    private String snackbar() {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void tabsSwitchTheVisibleListTheEmptyTextsAndTheCount() {
        store("Open task", "", "", false);
        start();
        assertEquals("1 Scheduled", activity.taskCountItem.getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.noScheduledTasksTextView).getVisibility());

        activity.findViewById(R.id.finishedTabButton).performClick();
        idle();
        assertEquals(1, activity.currentTab);
        // The two lists slide sideways: the active one sits at x 0 and the other is moved to a
        // negative x.
        assertEquals(0f, activity.findViewById(R.id.finishedTasksListView).getX(), 0.5f);
        assertTrue(activity.findViewById(R.id.scheduledTasksListView).getX() < 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noFinishedTasksTextView).getVisibility());
        assertEquals("0 Finished", activity.taskCountItem.getTitle().toString());
        assertTrue(activity.deleteFinishedItem.isVisible());
        assertFalse(activity.sortItem.isVisible());

        activity.findViewById(R.id.scheduledTabButton).performClick();
        idle();
        assertEquals(0f, activity.findViewById(R.id.scheduledTasksListView).getX(), 0.5f);
        assertEquals("1 Scheduled", activity.taskCountItem.getTitle().toString());
    }

    @Test
    public void theFabOpensTheEditorAndASavedTaskIsListed() {
        start();
        activity.findViewById(R.id.fab).performClick();
        // The editor is started for a result. Robolectric does not deliver it by itself, so
        // receiveResult hands the editor's result code and intent back before pause and resume.
        Intent editorIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EditActivity.class.getName(), editorIntent.getComponent().getClassName());

        try (ActivityController<EditActivity> editor = Robolectric.buildActivity(EditActivity.class, editorIntent).setup()) {
            ((TextView) editor.get().findViewById(R.id.titleEditText)).setText("Buy milk");
            shadowOf(editor.get()).clickMenuItem(R.id.saveButton);
            assertTrue(editor.get().isFinishing());
            shadowOf(activity).receiveResult(editorIntent, shadowOf(editor.get()).getResultCode(), shadowOf(editor.get()).getResultIntent());
        }
        controller.pause().resume();
        idle();
        assertEquals("Task Buy milk saved successfully", snackbar());
        assertTrue(rows(list(R.id.scheduledTasksListView)).contains("Buy milk"));
    }

    @Test
    public void tappingARowOpensItsTask() {
        long id = store("Call Anna", "", "", false);
        start();
        RecyclerView scheduled = list(R.id.scheduledTasksListView);
        scheduled.findViewHolderForAdapterPosition(position(scheduled, "Call Anna")).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        // The task id travels as the long extra "id"; the -1 default would expose a missing extra.
        assertEquals(id, intent.getLongExtra("id", -1));
    }

    /**
     * Toggling the checkbox fires the row's listener; idling lets the database and list updates
     * run.
     */
    private void checkRow(RecyclerView list, String title, boolean checked) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position(list, title));
        ((android.widget.CheckBox) holder.itemView.findViewById(R.id.checkBox)).setChecked(checked);
        idle();
    }

    @Test
    public void theCheckboxFinishesAndReopensATaskAndItsReminder() {
        // Due one day ahead (86,400,000 ms), so the alarm scheduled below lies in the future and
        // can be rescheduled at that same time.
        long due = System.currentTimeMillis() + 86_400_000L;
        long id = store("Dentist", "", "" + due, false);
        Task task = db.getTask((int) id);
        // The notification flag is saved so reopening the task brings its reminder back.
        task.setHasNotification(true);
        db.saveTask(task);
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        AlarmHelper.scheduleAlarm(context, alarmManager, "Dentist", "", id, due);
        start();

        checkRow(list(R.id.scheduledTasksListView), "Dentist", true);
        assertTrue(db.getTask((int) id).isFinished());
        assertFalse(rows(list(R.id.scheduledTasksListView)).contains("Dentist"));
        assertEquals("Task moved to finished", snackbar());
        // Finishing the task must cancel its alarm; reopening it must schedule one again at the
        // original due time.
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());

        activity.findViewById(R.id.finishedTabButton).performClick();
        idle();
        checkRow(list(R.id.finishedTasksListView), "Dentist", false);
        assertFalse(db.getTask((int) id).isFinished());
        assertEquals("Task moved to scheduled", snackbar());
        assertEquals(due, shadowOf(alarmManager).getNextScheduledAlarm().getTriggerAtMs());
        assertTrue(rows(list(R.id.finishedTasksListView)).isEmpty());
    }

    @Test
    public void withDeleteFinishedAFinishedTaskIsDeleted() {
        long id = store("Throw away", "", "", false);
        // commit() writes synchronously, so the setting is stored before MainActivity reads it at
        // start.
        context.getSharedPreferences("myAppPrefs", 0).edit().putBoolean("deleteFinished", true).commit();
        start();
        checkRow(list(R.id.scheduledTasksListView), "Throw away", true);
        assertNull(db.getTask((int) id));
        assertEquals("Task deleted", snackbar());
    }

    /**
     * Reaches ItemTouchHelper's private mCallback by reflection, taking the helper to be the
     * list's first item decoration. Tests call onSwiped directly instead of simulating a drag.
     */
    private static ItemTouchHelper.Callback swipeCallback(RecyclerView list) throws Exception {
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        return (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0));
    }

    private void swipe(RecyclerView list, String title) throws Exception {
        swipeCallback(list).onSwiped(list.findViewHolderForAdapterPosition(position(list, title)), ItemTouchHelper.LEFT);
        idle();
    }

    @Test
    public void aSwipedRowCanBeUndoneOtherwiseItIsDeleted() throws Exception {
        // Due in one hour (3,600,000 ms), so this task sits under its own section header. The
        // undated task sits under "Past or no due date". Removing the only task of a section must
        // remove its header too.
        long id = store("Only one today", "", "" + (System.currentTimeMillis() + 3600_000L), false);
        store("Someday", "", "", false);
        start();
        RecyclerView scheduled = list(R.id.scheduledTasksListView);
        List<String> before = rows(scheduled);

        swipe(scheduled, "Only one today");
        assertEquals(List.of("#Past or no due date", "Someday"), rows(scheduled));
        assertEquals("Task deleted", snackbar());
        ((View) activity.findViewById(com.google.android.material.R.id.snackbar_action)).performClick();
        idle();
        assertEquals(before, rows(scheduled));
        // After undo the rows match the original list and the task still exists, so deletion waits
        // until the undo bar ends.
        assertNotNull(db.getTask((int) id));

        swipe(list(R.id.scheduledTasksListView), "Only one today");
        // Pausing ends the pending undo, and only then is the row deleted from the database.
        controller.pause();
        assertNull(db.getTask((int) id));
    }

    @Test
    public void aTabSwitchEndsTheUndo() throws Exception {
        long id = store("Gone", "", "", false);
        start();
        swipe(list(R.id.scheduledTasksListView), "Gone");
        activity.findViewById(R.id.finishedTabButton).performClick();
        idle();
        // Switching tabs also commits the pending delete and removes the snackbar.
        assertNull(db.getTask((int) id));
        assertNull(snackbar());
    }

    @Test
    public void onlyTaskRowsSwipe() throws Exception {
        store("Someday", "", "", false);
        start();
        RecyclerView scheduled = list(R.id.scheduledTasksListView);
        ItemTouchHelper.Callback callback = swipeCallback(scheduled);
        // Position 0 is the section header and gets no movement flags; position 1 is a task row
        // and may only be swiped left.
        assertEquals(0, callback.getMovementFlags(scheduled, scheduled.findViewHolderForAdapterPosition(0)));
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT),
                callback.getMovementFlags(scheduled, scheduled.findViewHolderForAdapterPosition(1)));
    }

    /**
     * Filtering is not finished when setQuery returns, so this polls up to 50 times with 20 ms
     * sleeps (about 1 s). It stops once the scheduled list has rowCount rows and never fails by
     * itself; the following assertions do. rowCount includes headers: clearing the search gives 4,
     * a header plus three tasks.
     */
    private void search(String query, int rowCount) throws Exception {
        activity.searchView.setQuery(query, false);
        for (int i = 0; i < 50 && rows(list(R.id.scheduledTasksListView)).size() != rowCount; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void searchFiltersByTitleAndDescriptionAndClearingShowsAll() throws Exception {
        store("Buy milk", "", "", false);
        store("Call Anna", "about the milk money", "", false);
        store("Water plants", "", "", false);
        start();
        activity.searchItem.expandActionView();
        // "MILK" must match case-insensitively in a title ("Buy milk") and in a description (the
        // second task), and the filtered list shows no header row.
        search("MILK", 2);
        RecyclerView scheduled = list(R.id.scheduledTasksListView);
        assertEquals(List.of("Buy milk", "Call Anna"), rows(scheduled));

        search("", 4);
        assertEquals(List.of("#Past or no due date", "Buy milk", "Call Anna", "Water plants"), rows(scheduled));
    }

    @Test
    public void aTaskFinishedDuringASearchStaysOutWhenTheSearchIsCleared() throws Exception {
        store("Buy milk", "", "", false);
        store("Water plants", "", "", false);
        start();
        activity.searchItem.expandActionView();
        search("water", 1);
        checkRow(list(R.id.scheduledTasksListView), "Water plants", true);
        search("", 2);
        // Two rows, the header and "Buy milk": the task finished while filtered must not return to
        // the scheduled list when the query is cleared.
        assertEquals(List.of("#Past or no due date", "Buy milk"), rows(list(R.id.scheduledTasksListView)));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theTagChipsFilterBothLists() {
        Task red = AppState.task("Red task", "");
        // Tags are stored as a JSON array of id strings.
        red.setTags("[\"1\"]");
        db.saveTask(red);
        Task blue = AppState.task("Blue done", "");
        blue.setTags("[\"3\"]");
        blue.setFinished(true);
        db.saveTask(blue);
        store("Untagged", "", "", false);
        start();
        android.widget.LinearLayout chips = activity.findViewById(R.id.tagLayout);
        assertEquals(2, chips.getChildCount());
        // Under the xhdpi qualifier the chip title must use the tag_text_size_normal dimension as
        // resolved for that density.
        assertEquals(context.getResources().getDimension(R.dimen.tag_text_size_normal), ((TextView) chips.getChildAt(0).findViewById(R.id.title)).getTextSize(), 0.01f);

        chips.getChildAt(0).performClick();
        idle();
        assertEquals(List.of("#Past or no due date", "Red task"), rows(list(R.id.scheduledTasksListView)));
        activity.findViewById(R.id.finishedTabButton).performClick();
        idle();
        // The chip filter stays on across tabs: the finished task does not carry the first chip's
        // tag, so the finished list is empty until the second chip is tapped.
        assertTrue(rows(list(R.id.finishedTasksListView)).isEmpty());
        chips.getChildAt(1).performClick();
        idle();
        assertEquals(List.of("Blue done"), rows(list(R.id.finishedTasksListView)));
    }

    @Test
    public void aReturnClearsTheTagFilterWithItsChips() {
        Task red = AppState.task("Red task", "");
        red.setTags("[\"1\"]");
        db.saveTask(red);
        store("Untagged", "", "", false);
        start();
        android.widget.LinearLayout chips = activity.findViewById(R.id.tagLayout);
        chips.getChildAt(0).performClick();
        idle();
        // A pause and resume must clear both the chip's selected flag and the filter, so untagged
        // tasks show again.
        controller.pause().resume();
        idle();
        assertFalse(((tags.TagView) chips.getChildAt(0)).selected);
        assertTrue(rows(list(R.id.scheduledTasksListView)).contains("Untagged"));
    }

    @Test
    public void theSortDialogStoresTheOrderAndTheListFollows() {
        store("b", "", "", false);
        store("a", "", "", false);
        store("c", "", "", false);
        start();
        shadowOf(activity).clickMenuItem(R.id.sortButton);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Due date ascending is the default choice. Picking title descending stores "title_desc"
        // under "sort" and lists c, b, a with no section headers.
        assertEquals(R.id.sortDueDateAsc, ((android.widget.RadioGroup) dialog.findViewById(R.id.sortGroup)).getCheckedRadioButtonId());
        ((android.widget.RadioGroup) dialog.findViewById(R.id.sortGroup)).check(R.id.sortTitleDesc);
        dialog.findViewById(R.id.positiveButton).performClick();
        idle();
        assertEquals("title_desc", context.getSharedPreferences("myAppPrefs", 0).getString("sort", ""));
        assertEquals(List.of("c", "b", "a"), rows(list(R.id.scheduledTasksListView)));
    }

    @Test
    public void deleteAllFinishedAsksThenDeletesEveryFinishedTask() {
        store("Done 1", "", "", true);
        store("Done 2", "", "", true);
        store("Open", "", "", false);
        start();
        activity.findViewById(R.id.finishedTabButton).performClick();
        idle();
        shadowOf(activity).clickMenuItem(R.id.deleteFinishedTasksButton);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Counted before confirming, to show that opening the dialog alone deletes nothing.
        assertEquals(2, db.countByFinished(true));
        dialog.findViewById(R.id.positiveButton).performClick();
        idle();
        assertEquals(0, db.countByFinished(true));
        assertEquals(1, db.countByFinished(false));
        assertTrue(rows(list(R.id.finishedTasksListView)).isEmpty());
    }

    @Test
    public void aLongPressSharesTheTaskAndAThumbnailTapOpensTheAttachment() throws Exception {
        // A temp file stands for the attachment. The thumbnail tap must open it with ACTION_VIEW
        // through a content URI, not a file path.
        java.io.File photo = java.io.File.createTempFile("photo", ".jpg", context.getCacheDir());
        Task task = AppState.task("Trip", "" + System.currentTimeMillis());
        task.setDescription("to the sea");
        task.setImagePath(photo.getPath());
        db.saveTask(task);
        start();
        RecyclerView scheduled = list(R.id.scheduledTasksListView);
        View row = scheduled.findViewHolderForAdapterPosition(position(scheduled, "Trip")).itemView;

        row.performLongClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The share text is passed as the failure message so a mismatch shows what was sent.
        assertTrue(text, text.contains("Title: Trip") && text.contains("Description: to the sea") && text.contains("Due date: "));
        assertTrue(text, text.contains("details?id=com.brisavan.todoreminderpro"));

        row.findViewById(R.id.taskImageView).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals("content", view.getData().getScheme());
    }

    /**
     * Calls the navigation listener directly instead of opening the drawer, and returns the next
     * started activity or null.
     */
    private Intent drawer(int itemId) {
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(itemId));
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachDrawerItemOpensItsScreenOrIntent() {
        // A handler is registered for mailto ACTION_SENDTO so the bug and feedback items find a
        // mail app to address.
        Intent mail = new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:"));
        android.content.pm.ResolveInfo mailApp = new android.content.pm.ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "Compose";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        start();

        assertEquals(SettingsActivity.class.getName(), drawer(R.id.settings).getComponent().getClassName());
        assertEquals(StatisticActivity.class.getName(), drawer(R.id.statistics).getComponent().getClassName());
        assertEquals(BackupActivity.class.getName(), drawer(R.id.nav_backup).getComponent().getClassName());
        assertTrue(drawer(R.id.nav_bug).getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Bug report"));
        assertTrue(drawer(R.id.nav_feedback).getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Feedback"));
        assertEquals("play.google.com", drawer(R.id.nav_moreApps).getData().getHost());
        assertEquals("market://details?id=com.brisavan.todoreminderpro", drawer(R.id.nav_rating).getDataString());

        // Recommend starts no activity and opens a dialog instead; its copy action puts the store
        // link on the clipboard, and its share action opens a chooser.
        assertNull(drawer(R.id.nav_recommend));
        android.app.Dialog recommend = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        recommend.findViewById(R.id.copyLink).performClick();
        assertTrue(context.getSystemService(android.content.ClipboardManager.class).getPrimaryClip().getItemAt(0).getText()
                .toString().endsWith("details?id=com.brisavan.todoreminderpro"));
        recommend.findViewById(R.id.shareLink).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // Without the Play Store's billing service, Pro and donation report the purchase error.
        assertNull(drawer(R.id.nav_pro));
        assertEquals("The purchase could not be started", snackbar());
        // After the failed purchase the Pro item stays visible in the drawer.
        assertTrue(activity.navigationView.getMenu().findItem(R.id.nav_pro).isVisible());
    }

    @Test
    public void theThemeTipTheRatingDialogAndTheRefreshBroadcast() {
        // An installation date 13 hours back (13 × 3,600,000 ms) makes start() show the rating
        // dialog; accepting it opens the store page and sets hasSeenRating.
        context.getSharedPreferences("myAppPrefs", 0).edit()
                .putLong("installationDate", System.currentTimeMillis() - 13 * 3600_000L).commit();
        start();
        android.app.Dialog rating = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Do you like the app? Please rate it in the Play Store.",
                ((TextView) rating.findViewById(R.id.descriptionTextView)).getText().toString());
        rating.findViewById(R.id.positiveButton).performClick();
        assertEquals("market://details?id=com.brisavan.todoreminderpro", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(context.getSharedPreferences("myAppPrefs", 0).getBoolean("hasSeenRating", false));

        View tip = activity.findViewById(R.id.themeTipContentLayout);
        assertEquals(View.VISIBLE, tip.getVisibility());
        tip.performClick();
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(context.getSharedPreferences("myAppPrefs", 0).getBoolean("hasSeenThemeTip", false));

        // This task is stored after start(), so it only reaches the list once the broadcast below
        // makes the activity reload.
        store("Added elsewhere", "", "", false);
        context.sendBroadcast(new Intent("com.example.todoreminderpro.UPDATE_RECYCLER_VIEW"));
        idle();
        assertTrue(rows(list(R.id.scheduledTasksListView)).contains("Added elsewhere"));
    }
}
