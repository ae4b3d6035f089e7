/*
 * Checks that the main screen sorts stored tasks into headed sections and tabs, and that every
 * activity the manifest declares can be created and attached under Robolectric. titles() turns a
 * list's adapter rows into strings, marking header rows with "#", so a whole list is compared in
 * one assertion.
 */
package com.brisavan.todoreminderpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.brisavan.todoreminderpro.model.Task;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        AppState.reset();
        AppState.freshFreeInstall();
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (Object row : ((ui.tasklist.TaskAdapter) list.getAdapter()).items) {
            RowItem item = (RowItem) row;
            titles.add(item.isHeader ? "#" + item.headerText : item.title);
        }
        return titles;
    }

    @Test
    public void mainScreenListsStoredTasksOnTheirTabs() {
        TaskDatabase db = TaskDatabase.getInstance(RuntimeEnvironment.getApplication());
        long inAnHour = System.currentTimeMillis() + 3600_000L;
        db.saveTask(AppState.task("Buy milk", "" + inAnHour));
        // An empty due date puts the task under the past-or-no-date header, listed ahead of
        // today's section.
        db.saveTask(AppState.task("Someday", ""));
        Task done = AppState.task("Done already", "");
        done.setFinished(true);
        // Finished with a finish time, it leaves the scheduled tab and shows only on the finished
        // tab.
        done.setFinishTime("1");
        db.saveTask(done);

        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            RecyclerView scheduled = activity.findViewById(R.id.scheduledTasksListView);
            assertEquals(List.of("#Past or no due date", "Someday", "#Today", "Buy milk"), titles(scheduled));

            activity.findViewById(R.id.finishedTabButton).performClick();
            // The main looper is idled directly so the tab switch finishes before its list is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("Done already"), titles(activity.findViewById(R.id.finishedTasksListView)));
            assertEquals("1 Finished", activity.taskCountItem.getTitle().toString());
        }
    }

    @Test
    public void everyActivityOfTheManifestStarts() throws Exception {
        long taskId = TaskDatabase.getInstance(RuntimeEnvironment.getApplication()).saveTask(AppState.task("Call", ""));
        PackageInfo packageInfo = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES);
        // At least eight activities, so an empty or cut-down manifest cannot pass with a
        // near-empty loop.
        assertTrue(packageInfo.activities.length >= 8);
        // Any screen that plays the audio path gets a known 1000 ms clip with no preparation
        // delay, so a media player can prepare on it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("/none.m4a")),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        for (ActivityInfo info : packageInfo.activities) {
            // Every activity gets the same stored task id and audio path, whether or not it reads
            // them.
            Intent intent = new Intent().putExtra("id", taskId).putExtra("audioFilePath", "/none.m4a");
            // A manifest entry that is not an Activity would throw ClassCastException here.
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup()) {
                shadowOf(Looper.getMainLooper()).idle();
                // An attached decor view shows setup() got the activity all the way to visible.
                assertTrue(info.name, controller.get().getWindow().getDecorView().isAttachedToWindow());
            }
        }
    }
}
