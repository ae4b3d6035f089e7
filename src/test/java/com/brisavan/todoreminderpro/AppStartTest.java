package com.brisavan.todoreminderpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        AppState.reset();
        AppState.freshFreeInstall();
    }

    @Test
    public void mainScreenStartsWithEmptyLists() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            MainActivity activity = controller.get();
            RecyclerView scheduled = activity.findViewById(R.id.scheduledTasksListView);
            assertEquals(0, scheduled.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, ((TextView) activity.findViewById(R.id.noScheduledTasksTextView)).getVisibility());
        }
    }
}
