package com.brisavan.todoreminderpro;

import static com.brisavan.todoreminderpro.AppState.idle;
import static com.brisavan.todoreminderpro.AppState.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brisavan.todoreminderpro.model.Task;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BackupScreenTest {
    private Context context;
    private TaskDatabase db;
    /**
     * The same folder the screen writes to; tests create it themselves when they write files
     * before the screen exists.
     */
    private File folder;
    private BackupActivity screen;

    @Before
    public void setUp() {
        // Singletons are cleared before TaskDatabase.getInstance, so the database object belongs
        // to this test's application.
        AppState.reset();
        AppState.freshFreeInstall();
        context = RuntimeEnvironment.getApplication();
        db = TaskDatabase.getInstance(context);
        folder = new File(context.getExternalFilesDir(null), "Todo Backups");
    }


    /**
     * setup() takes the activity through create, start and resume; idle then runs work the screen
     * posted while starting.
     */
    private void open() {
        screen = Robolectric.buildActivity(BackupActivity.class).setup().get();
        idle();
    }

    /**
     * Lays the list out on every call, so rows added or removed since the last call are reflected.
     */
    private RecyclerView list() {
        RecyclerView list = screen.findViewById(R.id.backupRecyclerView);
        layOut(list);
        return list;
    }

    /**
     * Titles of the laid-out rows in child order; callers that do not depend on the order sort
     * them first.
     */
    private List<String> rows() {
        RecyclerView list = list();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return rows;
    }

    /**
     * name is typed without a suffix, and the file on disk is name plus ".tdb". includeFinished
     * decides whether finished tasks go into the file.
     */
    private void create(String name, boolean includeFinished) {
        screen.findViewById(R.id.newBackupButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        ((CheckBox) dialog.findViewById(R.id.includeFinishedTasks)).setChecked(includeFinished);
        dialog.findViewById(R.id.positiveButton).performClick();
        idle();
    }

    private Task[] backup(String name) throws Exception {
        // Parses the file as UTF-8 JSON into Task[]; a missing file throws NoSuchFileException,
        // which fails the test.
        return new Gson().fromJson(new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.UTF_8), Task[].class);
    }

    /** Opens the first row's popup and picks the item at this position, as a tap on it would. */
    private void popup(int position) {
        // Only the first row's menu is used, so callers keep a single backup in the folder.
        list().getChildAt(0).findViewById(R.id.menu).performClick();
        idle();
        // The popup's content view may wrap the list, so it is searched for the first ListView.
        ListView items = findList(shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView());
        // Positions used by the tests: 0 restores, 1 deletes and 2 shares the file.
        items.performItemClick(null, position, position);
        idle();
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null when there is none.
     * Leaf views end the loop at once because the instanceof check fails.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void aNewBackupHoldsTheOpenOrAllTasksAndIsListed() throws Exception {
        db.saveTask(AppState.task("Open", ""));
        // saveTask returns the new row id as a long, and setTaskFinished takes it as an int.
        int done = (int) db.saveTask(AppState.task("Done", ""));
        db.setTaskFinished(done, "" + System.currentTimeMillis(), true);
        open();
        // With no backups yet, the empty-state text is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noBackupsTextView).getVisibility());

        // Without finished tasks the file holds only "Open"; the second backup includes them and
        // holds both tasks.
        create("weekly", false);
        Task[] open = backup("weekly.tdb");
        assertEquals(1, open.length);
        assertEquals("Open", open[0].getTitle());
        create("everything", true);
        assertEquals(2, backup("everything.tdb").length);

        List<String> rows = rows();
        // Sorted because the order of the list is not under test.
        rows.sort(null);
        assertEquals(List.of("everything.tdb", "weekly.tdb"), rows);
        assertEquals(View.GONE, screen.findViewById(R.id.noBackupsTextView).getVisibility());
    }

    @Test
    public void theListShowsOnlyBackupFilesWithTheirDate() throws Exception {
        // notes.txt sits beside old.tdb to show that only .tdb files are listed.
        folder.mkdirs();
        File backup = new File(folder, "old.tdb");
        Files.write(backup.toPath(), "[]".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "notes.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
        open();

        assertEquals(List.of("old.tdb"), rows());
        String created = ((TextView) list().getChildAt(0).findViewById(R.id.created)).getText().toString();
        // The label is the created string, a space, and the file's lastModified formatted by
        // DateAndTimeUtils.
        assertEquals(context.getString(R.string.created) + " " + DateAndTimeUtils.getFormattedDateAndTime(context, new Date(backup.lastModified())), created);
    }

    @Test
    public void restoringABackupStoresItsTasksAndSetsTheirReminders() throws Exception {
        // Dentist is due one hour from now. Gym is due now + 3,600,000 − 259,200,000 − 10,800,000
        // = now − 266,400,000 ms, which is three days and two hours in the past, and it repeats
        // daily.
        long due = System.currentTimeMillis() + 3600_000;
        db.saveTask(AppState.task("Dentist", "" + due).toBuilder().hasNotification(true).build());
        db.saveTask(AppState.task("Someday", ""));
        db.saveTask(AppState.task("Gym", "" + (due - 3 * 86400_000L - 3 * 3600_000L)).toBuilder().repeatDays(1).build());
        open();
        create("saved", false);
        // Emptying the table makes the restore insert fresh rows with new ids, which is why the
        // ids are looked up by title below.
        db.clearTable("task");
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);

        popup(0);
        // Polls up to 100 times, about two seconds, until the success toast appears. Each round
        // sleeps 20 ms and runs the main looper; the sleep lets work outside the main looper
        // advance, which idle alone does not.
        for (int i = 0; i < 100 && !context.getString(R.string.backupLoadedSuccessful).equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            idle();
        }

        assertEquals(context.getString(R.string.backupLoadedSuccessful), ShadowToast.getTextOfLatestToast());
        android.database.Cursor cursor = db.database.rawQuery("SELECT id FROM task WHERE title = ?", new String[]{"Dentist"});
        assertTrue(cursor.moveToFirst());
        Task dentist = db.getTask(cursor.getInt(0));
        cursor.close();
        assertEquals("" + due, dentist.getDueDate());
        // All three tasks were open when the backup was saved, so all three come back unfinished.
        assertEquals(3, db.countByFinished(false));
        // The next alarm is Dentist's, at its exact due time, and its PendingIntent carries the
        // restored row's id in the "id" extra.
        assertEquals(due, shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(dentist.getId(), shadowOf(shadowOf(alarmManager).peekNextScheduledAlarm().operation).getSavedIntent().getLongExtra("id", -1));
        // The repeating task's alarm carries its new id.
        List<Long> alarmIds = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmIds.add(shadowOf(alarm.operation).getSavedIntent().getLongExtra("id", 0));
        }
        long gym = android.database.DatabaseUtils.longForQuery(db.database, "SELECT id FROM task WHERE title = ?", new String[]{"Gym"});
        // The expected order is Dentist's alarm first, then Gym's.
        assertEquals(List.of(dentist.getId(), gym), alarmIds);
    }

    @Test
    public void thePopupSharesOrDeletesTheFile() throws Exception {
        db.saveTask(AppState.task("Open", ""));
        open();
        create("shared", false);

        // Share launches a chooser that wraps an ACTION_SEND intent with the backup as
        // EXTRA_STREAM.
        popup(2);
        Intent chooser = shadowOf(screen.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI comes from the app's FileProvider authority, not from a file: URI.
        assertEquals("com.brisavan.todoreminderpro.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("shared.tdb"));

        // Delete removes both the file and its row.
        popup(1);
        assertFalse(new File(folder, "shared.tdb").exists());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void anImportedFileIsCopiedIntoTheFolderAndListed() throws Exception {
        open();
        screen.findViewById(R.id.importBackupButton).performClick();
        // Import opens an ACTION_GET_CONTENT picker. The test answers it with a URI whose content
        // the shadow ContentResolver serves from memory.
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Uri picked = Uri.parse("content://downloads/picked");
        shadowOf(context.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("[]".getBytes(StandardCharsets.UTF_8)));

        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();

        // The picked content is copied byte for byte under the name backup.tdb.
        assertEquals("[]", new String(Files.readAllBytes(new File(folder, "backup.tdb").toPath()), StandardCharsets.UTF_8));
        assertEquals(List.of("backup.tdb"), rows());
    }

    @Test
    public void belowAndroid13TheListWaitsForTheStoragePermission() throws Exception {
        folder.mkdirs();
        Files.write(new File(folder, "old.tdb").toPath(), "[]".getBytes(StandardCharsets.UTF_8));
        // SDK_INT is patched to 32 through reflection and restored in finally, because it is a
        // static field shared by every later test in the JVM.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            open();
            org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            // Below API 33 the screen asks for both read and write storage, and nothing is listed
            // until the answer arrives.
            assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of(request.requestedPermissions));
            assertTrue(rows().isEmpty());

            shadowOf(screen.getApplication()).grantPermissions(request.requestedPermissions);
            // Robolectric does not deliver the permission result by itself, so the test grants the
            // permissions and then calls the callback directly.
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            idle();
            assertEquals(List.of("old.tdb"), rows());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
