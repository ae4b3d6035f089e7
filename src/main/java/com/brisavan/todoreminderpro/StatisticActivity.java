/*
 * Builds a statistics screen from direct queries on the task table. It shows counts for the
 * current month, the previous month and all time, plus the number of overdue tasks and the average
 * completion time. The numbers become StatisticItem rows in the order this month, last month, all
 * time. A StatisticAdapter shows them in a two-column grid whose span sizes come from
 * StatisticItemAdapter. Up navigation and back both leave with a fade.
 */
package com.brisavan.todoreminderpro;

import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brisavan.todoreminderpro.model.StatisticItem;

import com.google.common.collect.Lists;
import ui.tasklist.StatisticAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class StatisticActivity extends BaseActivity {
    public TaskDatabase taskRepository;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        taskRepository = TaskDatabase.getInstance(this);

        // true counts this month's finished tasks and false the open ones; their sum is the
        // month's total.
        int thisMonthFinishedTaskCount = taskRepository.countFinishedThisMonth(true);
        int openTaskCount = taskRepository.countFinishedThisMonth(false);
        int overallTaskCount = thisMonthFinishedTaskCount + openTaskCount;

        int totalTaskCount;
        // Each query below reads a single value and falls back to 0 when the cursor is null or has
        // no row.
        Cursor cursor = taskRepository.database.rawQuery("SELECT COUNT(*) FROM task", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                totalTaskCount = cursor.getInt(0);
            } else {
                totalTaskCount = 0;
            }
            cursor.close();
        } else {
            totalTaskCount = 0;
        }

        Calendar monthCalendar = Calendar.getInstance();
        int year = monthCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to give the 1 to 12 month passed to
        // getStartOfMonth and getEndOfMonth.
        int month = monthCalendar.get(Calendar.MONTH) + 1;
        // Averages finishTime minus updateTime over finished one-off tasks (every repeat field
        // zero, no scheduled days) whose updateTime falls in this month. A negative difference
        // counts as 0, so it lowers the average instead of being left out.
        Cursor c = taskRepository.database.rawQuery("SELECT AVG(CASE WHEN (finishTime - updateTime) > 0 THEN (finishTime - updateTime) ELSE 0 END) FROM task WHERE isFinished = 1 AND finishTime IS NOT NULL AND CAST(updateTime AS INTEGER) BETWEEN ? AND ? AND repeatHours = 0 AND repeatDays = 0 AND repeatWeeks = 0 AND repeatMonths = 0 AND repeatYears = 0 AND repeatFirstOfMonth = 0 AND repeatLastOfMonth = 0 AND repeatMiddleOfMonth = 0 AND scheduledDays = '[]'", new String[]{String.valueOf(DateAndTimeUtils.getStartOfMonth(year, month)), String.valueOf(DateAndTimeUtils.getEndOfMonth(year, month))});
        long millis;
        if (c != null) {
            if (c.moveToFirst()) {
                millis = c.getLong(0);
            } else {
                millis = 0;
            }
            c.close();
        } else {
            millis = 0;
        }

        Calendar overdueCalendar = Calendar.getInstance();
        int overdueYear = overdueCalendar.get(Calendar.YEAR);
        int overdueMonth = overdueCalendar.get(Calendar.MONTH) + 1;
        // Overdue means unfinished, one-off, with a non-empty due date before now, and updated
        // within this month. Due dates and bounds are cast to integers because they are stored and
        // passed as text.
        Cursor overdueCursor = taskRepository.database.rawQuery("SELECT COUNT(*) FROM task WHERE isFinished = 0 AND due_date IS NOT NULL AND LENGTH(due_date) > 0 AND CAST(due_date AS INTEGER) < CAST(? AS INTEGER) AND CAST(updateTime AS INTEGER) BETWEEN ? AND ? AND repeatHours = 0 AND repeatDays = 0 AND repeatWeeks = 0 AND repeatMonths = 0 AND repeatYears = 0 AND repeatFirstOfMonth = 0 AND repeatLastOfMonth = 0 AND repeatMiddleOfMonth = 0 AND scheduledDays = '[]'", new String[]{Calendar.getInstance().getTimeInMillis() + "", String.valueOf(DateAndTimeUtils.getStartOfMonth(overdueYear, overdueMonth)), String.valueOf(DateAndTimeUtils.getEndOfMonth(overdueYear, overdueMonth))});
        int overdueCount;
        if (overdueCursor != null) {
            if (overdueCursor.moveToFirst()) {
                overdueCount = overdueCursor.getInt(0);
            } else {
                overdueCount = 0;
            }
            overdueCursor.close();
        } else {
            overdueCount = 0;
        }

        Calendar lastMonthCalendar = Calendar.getInstance();
        // Subtracting a month also rolls the year, so a January calendar becomes December of the
        // year before.
        lastMonthCalendar.add(Calendar.MONTH, -1);

        // Counts every task, recurring or not, whose updateTime falls in the previous month.
        Cursor lastMonthCursor = taskRepository.database.rawQuery("SELECT COUNT(*) FROM task WHERE CAST(updateTime AS INTEGER) BETWEEN ? AND ?", new String[]{String.valueOf(DateAndTimeUtils.getStartOfMonth(lastMonthCalendar.get(Calendar.YEAR), lastMonthCalendar.get(Calendar.MONTH) + 1)), String.valueOf(DateAndTimeUtils.getEndOfMonth(lastMonthCalendar.get(Calendar.YEAR), lastMonthCalendar.get(Calendar.MONTH) + 1))});
        int lastMonthCount;
        if (lastMonthCursor != null) {
            if (lastMonthCursor.moveToFirst()) {
                lastMonthCount = lastMonthCursor.getInt(0);
            } else {
                lastMonthCount = 0;
            }
            lastMonthCursor.close();
        } else {
            lastMonthCount = 0;
        }

        // Items are built in display order. The average below is converted by integer division.
        // For example, 90,000,000 ms is 90,000 s, 1,500 min, 25 h and 1 day, so it shows 1 with
        // the days label. 5,400,000 ms is 1 h and 0 days, so it shows 1 with the hours label.
        StatisticItem stats = StatisticItem.builder().title(getString(R.string.thisMonth)).header(true).build();
        StatisticItem statisticItem = StatisticItem.builder().title(getString(R.string.allTasks)).value(overallTaskCount).singleLine(true).build();
        StatisticItem statisticItem2 = StatisticItem.builder().title(getString(R.string.openTasks)).value(openTaskCount).build();
        StatisticItem statisticItem3 = StatisticItem.builder().title(getString(R.string.finishedTasks)).value(thisMonthFinishedTaskCount).build();
        // The average is shown in the largest unit that is at least one
        StatisticItem statisticItem4 = StatisticItem.builder().title(getString(R.string.avgCompletionTime, getApplicationContext().getString(millis / 1000 / 60 / 60 / 24 > 0 ? R.string.days : (millis / 1000) / 60 / 60 > 0 ? R.string.hours : (millis / 1000) / 60 > 0 ? R.string.minutes : R.string.seconds))).value(millis / 1000 / 60 / 60 / 24 > 0 ? (int) (millis / 1000 / 60 / 60 / 24) : (millis / 1000) / 60 / 60 > 0 ? (int) ((millis / 1000) / 60 / 60) : (millis / 1000) / 60 > 0 ? (int) ((millis / 1000) / 60) : (int) (millis / 1000)).build();
        StatisticItem statisticItem5 = StatisticItem.builder().title(getString(R.string.overdueTasks)).value(overdueCount).build();
        StatisticItem statisticItem9 = StatisticItem.builder().title(getString(R.string.lastMonth)).header(true).build();
        StatisticItem statisticItem10 = StatisticItem.builder().title(getString(R.string.allTasks)).value(lastMonthCount).singleLine(true).build();
        StatisticItem statisticItem6 = StatisticItem.builder().title(getString(R.string.allTime)).header(true).build();
        StatisticItem statisticItem7 = StatisticItem.builder().title(getString(R.string.allTasks)).value(totalTaskCount).singleLine(true).build();

        // This order is the screen order; each of the three header items opens a section.
        ArrayList<StatisticItem> items = Lists.newArrayList(new StatisticItem[]{stats, statisticItem, statisticItem2, statisticItem3, statisticItem4, statisticItem5, statisticItem9, statisticItem10, statisticItem6, statisticItem7});
        // The flag is true only when the smallest value StatisticValueFunction gives for the items
        // is above 10. An empty stream gives 0, and so false.
        StatisticAdapter statisticItemAdapter = new StatisticAdapter(items, items.stream().mapToDouble(new StatisticValueFunction()).min().orElse(0) > 10);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // Span sizes are looked up in the same list, so items and spans line up by index.
        layoutManager.setSpanSizeLookup(new StatisticItemAdapter(items));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(statisticItemAdapter);
        recyclerView.setLayoutManager(layoutManager);
    }


    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation reuses onBackPressed so that both ways out get the fade transition.
        onBackPressed();
        return true;
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
