/*
 * Checks the statistics screen's grid against four saved tasks, spread over this month and last.
 * It opens StatisticActivity and lays its RecyclerView out at a fixed size so the cells exist as
 * children. It reads each cell back as a header or as a title=value pair. It then checks the span
 * size of the first six cells.
 */
package com.brisavan.todoreminderpro;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brisavan.todoreminderpro.model.Task;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticScreenTest {

    /**
     * Returns 00:00:01 on the first day of the month that lies monthsBack months before now, in
     * the default time zone; 0 gives this month, 1 gives last month.
     */
    private static long startOfMonth(int monthsBack) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -monthsBack);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** A task with every repeat field 0, the form that the average and the overdue count take in. */
    private static Task plain(String title, long updateTime, String dueDate) {
        // Time fields are stored as decimal strings, hence the concatenation with an empty string.
        return AppState.task(title, dueDate).toBuilder().updateTime("" + updateTime).repeatHours(0).repeatDays(0)
                .repeatWeeks(0).repeatMonths(0).repeatYears(0).build();
    }

    @Test
    public void theGridShowsTheCountsOfEachPeriod() {
        AppState.reset();
        AppState.freshFreeInstall();
        Context context = RuntimeEnvironment.getApplication();
        TaskDatabase db = TaskDatabase.getInstance(context);
        long thisMonth = startOfMonth(0);
        int finished = (int) db.saveTask(plain("Done in two days", thisMonth, ""));
        // Finishes the task exactly two days (2 × 86,400,000 ms) after its update time, which
        // yields the average of 2 days expected below.
        db.setTaskFinished(finished, "" + (thisMonth + 2 * 86_400_000L), true);
        // Due one second after the start of the month, a time already past, so the task counts as
        // overdue.
        db.saveTask(plain("Overdue", thisMonth, "" + (thisMonth + 1000)));
        // This task keeps AppState.task's repeat fields; it adds to the all-task and open-task
        // counts.
        db.saveTask(AppState.task("Open", "").toBuilder().updateTime("" + thisMonth).build());
        // Updated last month, so it shows only under last month and all time, which makes the
        // all-time total 4.
        db.saveTask(AppState.task("Last month", "").toBuilder().updateTime("" + startOfMonth(1)).build());

        StatisticActivity activity = Robolectric.buildActivity(StatisticActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // An exact 720 by 2000 pixel measure and layout gives the RecyclerView room to bind every
        // cell as a child before the loop reads them.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2000);

        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            TextView value = cell.findViewById(R.id.statisticValue);
            String title = ((TextView) cell.findViewById(R.id.statisticTitle)).getText().toString();
            // A cell whose value is hidden is a header and is recorded as #title.
            cells.add(value.getVisibility() == View.VISIBLE ? title + "=" + value.getText() : "#" + title);
        }
        // This month counts 3 tasks: 2 open, 1 finished in an average of 2 days, and 1 overdue;
        // last month and all time show only the total.
        assertEquals(List.of(
                "#" + context.getString(R.string.thisMonth),
                context.getString(R.string.allTasks) + "=3",
                context.getString(R.string.openTasks) + "=2",
                context.getString(R.string.finishedTasks) + "=1",
                context.getString(R.string.avgCompletionTime, context.getString(R.string.days)) + "=2",
                context.getString(R.string.overdueTasks) + "=1",
                "#" + context.getString(R.string.lastMonth),
                context.getString(R.string.allTasks) + "=1",
                "#" + context.getString(R.string.allTime),
                context.getString(R.string.allTasks) + "=4"), cells);
        // Headers and single-line counts take the whole row; the other counts share it two by two.
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        // The header and the all-tasks count take span 2; the open, finished, average and overdue
        // counts at positions 2 to 5 take span 1.
        assertEquals(List.of(2, 2, 1, 1, 1, 1), List.of(spans.getSpanSize(0), spans.getSpanSize(1), spans.getSpanSize(2),
                spans.getSpanSize(3), spans.getSpanSize(4), spans.getSpanSize(5)));
    }
}
