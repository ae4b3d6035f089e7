/*
 * Renders the home-screen widget under Robolectric and checks its colours, row order and tap
 * actions. placeWidget creates a widget for WidgetProvider through the shadow AppWidgetManager. It
 * builds WidgetService's factory for that widget id and pulls the RemoteViews rows on a separate
 * thread. It then applies the rows through a BaseAdapter into the widget's ListView, stored in
 * list. rows and rowOf read the laid-out children back, so they reflect the most recent
 * placeWidget call.
 */
package com.brisavan.todoreminderpro;

import static com.brisavan.todoreminderpro.AppState.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The widget as a launcher shows it: the provider's RemoteViews, and the rows of WidgetService's factory. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Context context;
    private TaskDatabase db;
    /**
     * Set by placeWidget; rows() and rowOf() read it, so placeWidget must run first.
     */
    private ListView list;

    @Before
    public void setUp() {
        AppState.reset();
        AppState.freshFreeInstall();
        context = RuntimeEnvironment.getApplication();
        db = TaskDatabase.getInstance(context);
    }

    /** Places a widget, and fills its list from the factory as the launcher's adapter does. */
    private View placeWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Makes each update build fresh views instead of reapplying changes to the old ones.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
        int id = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget_layout_red);
        View widget = shadowOf(manager).getViewFor(id);
        list = widget.findViewById(R.id.widgetListView);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetService.class).create().get()
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // The launcher asks the factory for its rows on a binder thread, not the main one.
        List<RemoteViews> rows = new ArrayList<>();
        Thread binder = new Thread(() -> {
            // onCreate, then onDataSetChanged, must both run before getCount and getViewAt return
            // the current rows.
            factory.onCreate();
            factory.onDataSetChanged();
            for (int i = 0; i < factory.getCount(); i++) {
                rows.add(factory.getViewAt(i));
            }
        });
        binder.start();
        try {
            // Joining makes sure the rows list is fully written before the main thread reads it.
            binder.join();
        } catch (InterruptedException e) {
            // An interrupt while waiting fails the test.
            throw new AssertionError(e);
        }
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return rows.size();
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = rows.get(position);
                // The flag a launcher sets on collection rows, which lets their fill-in intents work.
                ReflectionHelpers.callInstanceMethod(row, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 2));
                // Each call inflates a new view from the row; convertView is not reused.
                return row.apply(context, parent);
            }
        });
        // Lays out the list so its rows exist as children for rows() to read.
        layOut(list);
        return widget;
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView header = list.getChildAt(i).findViewById(R.id.headerTextView);
            // Headers and tasks use the same row layout; a row with a visible header is recorded
            // as #header text, and any other row by its title.
            rows.add(header.getVisibility() == View.VISIBLE ? "#" + header.getText()
                    : ((TextView) list.getChildAt(i).findViewById(R.id.titleTextView)).getText().toString());
        }
        return rows;
    }

    private int rowOf(String title) {
        // Returns -1 when no row has that title.
        return rows().indexOf(title);
    }

    @Test
    public void theWidgetShowsTheOpenTasksInTheThemeColourAndTransparency() {
        // Writes the theme colour and transparency into the myAppPrefs file before the widget is
        // placed, so the first render already shows them.
        context.getSharedPreferences("myAppPrefs", 0).edit().putString(context.getString(R.string.settings_key_theme_color), "blue")
                .putInt(context.getString(R.string.keyWidgetBackgroundTransparency), 80).commit();
        db.saveTask(AppState.task("Tomorrow", "" + (System.currentTimeMillis() + 86_400_000L)));
        db.saveTask(AppState.task("Someday", ""));
        int done = (int) db.saveTask(AppState.task("Done", ""));
        db.setTaskFinished(done, "" + System.currentTimeMillis(), true);

        View widget = placeWidget();

        assertEquals(context.getColor(R.color.blue), ((ColorDrawable) widget.findViewById(R.id.widgetTitle).getBackground()).getColor());
        // A transparency of 80 is checked as alpha 51, which is 20% of 255.
        assertEquals(51, Color.alpha(((ColorDrawable) list.getBackground()).getColor()));
        List<String> rows = rows();
        assertFalse(rows.contains("Done"));
        // Someday has no due date and comes after the past-or-no-due-date header; Tomorrow comes
        // after the tomorrow header.
        assertTrue(rows.toString(), rows.indexOf("Someday") > rows.indexOf("#" + context.getString(R.string.pastOrNoDueDate)));
        assertTrue(rows.toString(), rows.indexOf("Tomorrow") > rows.indexOf("#" + context.getString(R.string.tomorrow)));
        // Two headers plus two open tasks; the finished task adds no row.
        assertEquals(4, rows.size());
    }

    @Test
    public void rowTapsOpenTheTaskOrItsAttachmentOrFinishIt() throws Exception {
        File image = new File(context.getFilesDir(), "photo.jpg");
        image.createNewFile();
        int id = (int) db.saveTask(AppState.task("Pay rent", "").toBuilder().description("By transfer").imagePath(image.getPath()).build());
        // The started MainActivity holds the task's scheduled entry, which finishing the task from
        // the widget must clear.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(main.get().scheduledTasks.isEmpty());
        placeWidget();
        View row = list.getChildAt(rowOf("Pay rent"));

        row.findViewById(R.id.taskImageView).performClick();
        // Idling runs the work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent attachment = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, attachment.getAction());
        assertEquals("image/*", attachment.getType());
        assertEquals("com.brisavan.todoreminderpro.fileprovider", attachment.getData().getAuthority());

        // Both the row body and the description open EditActivity with the task id as a long
        // extra.
        for (int target : new int[]{R.id.contentLayout, R.id.descriptionTextView}) {
            row.findViewById(target).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
            assertEquals(id, edit.getLongExtra("id", -1));
        }

        // The finish tap marks the task finished and removes it from the running MainActivity's
        // scheduled tasks.
        row.findViewById(R.id.finishedTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(db.getTask(id).isFinished());
        assertTrue(main.get().scheduledTasks.isEmpty());
        // A freshly placed widget lists only open tasks, so the finished task is gone.
        placeWidget();
        assertFalse(rows().contains("Pay rent"));
    }
}
