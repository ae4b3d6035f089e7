/*
 * Builds the rows of a home-screen list widget from the unfinished tasks in TaskDatabase and
 * renders each row as RemoteViews. loadTasks runs from the constructor and on every
 * onDataSetChanged. It reads the tasks in the saved sort order into the shared rows list,
 * inserting colored header rows that group tasks by days until due. getViewAt then turns one row
 * into either a header or a full task line, attaching fill-in intents that carry the task id. The
 * prefs field is set by loadTasks and read by isDarkMode and getViewAt, so loadTasks has to run
 * before either.
 */
package com.brisavan.todoreminderpro;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.brisavan.todoreminderpro.bindings.SharedPreferencesProvider;
import com.brisavan.todoreminderpro.model.Tag;
import com.brisavan.todoreminderpro.model.Task;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import files.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class TaskWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Display-order list of RowItem objects, header rows mixed with task rows; getCount and
     * getViewAt index it directly.
     */
    public ArrayList rows;
    /**
     * Bucket codes of headers already added during the current load, so each header appears at
     * most once: -1 past or none, 0 today, 1 tomorrow, 2 the day after, 3 for three to four days,
     * 4 for five to six, 7 for seven or more.
     */
    public ArrayList headerKeys;
    public TaskDatabase taskDb;
    /**
     * Opened and closed within loadTasks.
     */
    public Cursor cursor;
    /**
     * The myAppPrefs preferences, source of the sort, header, dueRed, widgetShort and dark-mode
     * keys read here.
     */
    public SharedPreferences prefs;

    public TaskWidgetFactory(Context context, Intent intent) {
        // Must be assigned before loadTasks, which reads context; the field's null initializer
        // runs before this body, so the assignment stands.
        this.context = context;

        intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        loadTasks();
    }

    /**
     * Load tasks
     */

    public final void loadTasks() {
        // Assigned first because isDarkMode, called below and in getViewAt, reads this field.
        prefs = context.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);

        Locale.getDefault().getISO3Language();

        // Both lists are replaced, not cleared, so each load starts with no rows and no headers
        // seen.
        rows = new ArrayList();
        headerKeys = new ArrayList();

        taskDb = TaskDatabase.getInstance(context);
        // The sort key defaults to ascending due date; the same key later decides whether headers
        // are built.
        cursor = taskDb.getUnfinishedTasks(prefs.getString("sort", "due_date_asc"));

        Calendar todayDate = Calendar.getInstance();

        // End of yesterday, 23:59:59.000; a due time at or before it counts as past for the
        // headers.
        Calendar yesterDay = Calendar.getInstance();
        yesterDay.add(Calendar.DATE, -1);
        yesterDay.set(Calendar.HOUR_OF_DAY, 23);
        yesterDay.set(Calendar.MINUTE, 59);
        yesterDay.set(Calendar.SECOND, 59);
        yesterDay.set(Calendar.MILLISECOND, 0);

        // Headers with no color of their own use white in dark mode and light gray otherwise.
        boolean paintWhite = isDarkMode(context);
        int colorText = paintWhite ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.grayLight);

        // Each unfinished task becomes one RowItem, preceded by any headers its due date opens.
        while (cursor.moveToNext()) {
            Task task = TaskDatabase.readTask(cursor);

            RowItem rowItem = new RowItem();

            // id is an int because it travels in the click fill-in intents as an int extra.
            rowItem.id = (int) task.getId();

            // Null title and description become empty strings so getViewAt can test them with
            // isEmpty.
            if (task.getTitle() != null) {
                rowItem.title = task.getTitle();
            } else {
                rowItem.title = "";
            }

            if (task.getDescription() != null) {
                rowItem.description = task.getDescription();
            } else {
                rowItem.description = "";
            }

            rowItem.dueDate = task.getDueDate();

            if (task.isFinished()) {
                rowItem.isFinished = true;
            } else {
                rowItem.isFinished = false;
            }

            if (task.isHasNotification()) {
                rowItem.hasNotification = true;
            } else {
                rowItem.hasNotification = false;
            }

            // Empty paths are left unset; getViewAt hides the image when the path is null or
            // empty.
            if (task.getImagePath() != null && !task.getImagePath().isEmpty()) {
                rowItem.imagePath = task.getImagePath();
            }

            rowItem.priority = task.getPriority();

            // TaskDatabase decides whether the task repeats; the row only keeps the result for the
            // repeat icon.
            rowItem.isRepeating = TaskDatabase.isRecurring(task);

            rowItem.tags = taskDb.loadTags(task);

            // Headers are built only when the header preference is on (default true) and the sort
            // is by due date in either direction; otherwise rows holds tasks alone.
            if (prefs.getBoolean("header", true)) {
                String sort = prefs.getString("sort", "due_date_asc");
                boolean sortByDue = sort.equals("due_date_asc") || sort.equals("due_date_desc");
                if (sortByDue) {
                    // An empty due date means no due date, grouped under the same header as
                    // overdue tasks.
                    if (rowItem.dueDate.length() == 0 && !headerKeys.contains(-1)) {
                        headerKeys.add(-1);

                        RowItem date = new RowItem();
                        date.isHeader = true;
                        date.textColor = colorText;
                        date.headerText = context.getResources().getString(R.string.pastOrNoDueDate);
                        rows.add(date);
                    }

                    // A header is added just before the first task that falls in its bucket, so
                    // with a due-date sort the tasks of one bucket follow their header.
                    if (rowItem.dueDate.length() > 0) {
                        Calendar d;
                        d = Calendar.getInstance();
                        // The due date is stored as epoch milliseconds in a string; a non-numeric
                        // value throws out of loadTasks.
                        d.setTimeInMillis(Long.parseLong(rowItem.dueDate));

                        Date todayDate2 = todayDate.getTime();
                        Date dueDate2 = d.getTime();
                        // Both ends are moved to midnight so the count below is in whole calendar
                        // days, ignoring the hour.
                        Calendar today = startOfDay(todayDate2);
                        Calendar due = startOfDay(dueDate2);
                        long diffDays = 0;  // counting the days to compare it with the headlines

                        // Steps today forward one day at a time until it reaches due; for a due
                        // date before today the loop never runs and diffDays stays 0. Example: due
                        // in two days at 09:00 gives 2.
                        while (today.before(due)) {
                            today.add(Calendar.DATE, 1);
                            diffDays++;
                        }

                        // The past header may already exist from a task with no due date, since
                        // both share key -1.
                        if (yesterDay.getTimeInMillis() >= d.getTimeInMillis() && !headerKeys.contains(-1)) {
                            headerKeys.add(-1);

                            RowItem date = new RowItem();
                            date.isHeader = true;
                            date.textColor = colorText;
                            date.headerText = context.getResources().getString(R.string.pastOrNoDueDate);
                            rows.add(date);
                        }

                        // diffDays is also 0 for overdue tasks, so the extra check against
                        // yesterDay keeps them out of Today. Example: due today at 18:00 is after
                        // yesterDay and gets Today; due yesterday at 10:00 gets only the past
                        // header above.
                        if (diffDays == 0 && yesterDay.getTimeInMillis() < d.getTimeInMillis() && !headerKeys.contains(0)) {
                            headerKeys.add(0);

                            RowItem date = new RowItem();
                            date.textColor = Color.RED;
                            date.isHeader = true;
                            date.headerText = context.getResources().getString(R.string.today);
                            rows.add(date);
                        }

                        if (diffDays == 1 && !headerKeys.contains(1)) {
                            headerKeys.add(1);

                            RowItem date = new RowItem();
                            date.textColor = Color.parseColor("#FFA500");  // orange
                            date.isHeader = true;
                            date.headerText = context.getResources().getString(R.string.tomorrow);
                            rows.add(date);
                        }

                        if (diffDays == 2 && !headerKeys.contains(2)) {
                            headerKeys.add(2);

                            RowItem date = new RowItem();
                            date.textColor = Color.parseColor("#00b100");  // dark green
                            date.isHeader = true;
                            date.headerText = context.getResources().getString(R.string.overmorrow);
                            rows.add(date);
                        }

                        // Keys 3 and 4 are bucket codes, not day counts: 3 covers three to four
                        // days, 4 covers five to six.
                        if (diffDays >= 3 && diffDays <= 4) {
                            if (!headerKeys.contains(3)) {
                                headerKeys.add(3);

                                RowItem date = new RowItem();
                                date.textColor = Color.parseColor("#00b100");  // dark green
                                date.isHeader = true;
                                date.headerText = context.getResources().getString(R.string.threeDaysAndMore);
                                rows.add(date);
                            }
                        }

                        if (diffDays >= 5 && diffDays <= 6) {
                            if (!headerKeys.contains(4)) {
                                headerKeys.add(4);

                                RowItem date = new RowItem();
                                date.textColor = Color.parseColor("#00b100");  // dark green
                                date.isHeader = true;
                                date.headerText = context.getResources().getString(R.string.fiveDaysAndMore);
                                rows.add(date);
                            }
                        }

                        // Seven days and beyond share one header, with no upper limit.
                        if (diffDays >= 7 && !headerKeys.contains(7)) {
                            headerKeys.add(7);

                            RowItem date = new RowItem();
                            date.textColor = Color.parseColor("#00b100");  // dark green
                            date.isHeader = true;
                            date.headerText = context.getResources().getString(R.string.sevenDaysAndMore);
                            rows.add(date);
                        }
                    }
                }
            }

            // The task row always follows any header added for it in this pass.
            rows.add(rowItem);
        }

        // The cursor is closed once every task has been read; the rows stay in memory until the
        // next load.
        cursor.close();
    }

    @Override
    public final void onCreate() {
    }

    /**
     * Rebuilds the whole row list from the database; nothing from the previous load is kept.
     */
    @Override
    public final void onDataSetChanged() {
        loadTasks();
    }

    /**
     * Returns a new Calendar in the default time zone set to midnight of the given date's day.
     */
    public static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final int getCount() {
        return rows.size();
    }

    /**
     * Builds one row from rows at the given position; any exception while building is printed and
     * null is returned instead of a view. Both branches share the widget_list_row layout and set
     * each view's visibility explicitly, so nothing set for another row carries over.
     */
    @Override
    public final RemoteViews getViewAt(int position) {
        Context context = this.context;

        try {
            RowItem currentItem = (RowItem) rows.get(position);

            RemoteViews rView = new RemoteViews(context.getPackageName(), R.layout.widget_list_row);

            boolean paintWhite = isDarkMode(context);

            int colorText = paintWhite ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.grayLight);
            int alarmIcon = paintWhite ? R.drawable.bell_white : R.drawable.bell_black;
            int finishedIcon = paintWhite ? R.drawable.accept_white : R.drawable.accept_black;
            int repeatIcon = paintWhite ? R.drawable.repeat_white : R.drawable.repeat_black;
            int lineIcon = paintWhite ? R.drawable.widget_vertical_line_white : R.drawable.widget_vertical_line_black;

            // A single snapshot of now is used for every overdue check in this row.
            Calendar todayDate = Calendar.getInstance();

            // Header rows show only the header text in its stored color and hide the task views
            // and tag markers.
            if (currentItem.isHeader) {
                rView.setFloat(R.id.headerTextView, "setTextSize", getFontSizeSp());
                rView.setViewVisibility(R.id.contentLayout ,View.VISIBLE);
                rView.setViewVisibility(R.id.headerTextView,View.VISIBLE);
                rView.setTextColor(R.id.headerTextView, currentItem.textColor);
                rView.setTextViewText(R.id.headerTextView, currentItem.headerText);
                rView.setViewVisibility(R.id.line, View.GONE);
                rView.setViewVisibility(R.id.titleTextView, View.GONE);
                rView.setViewVisibility(R.id.descriptionTextView, View.GONE);
                rView.setViewVisibility(R.id.dueDateTextView, View.GONE);
                rView.setViewVisibility(R.id.alarmTextView, View.GONE);
                rView.setViewVisibility(R.id.priorityTextView, View.GONE);
                rView.setViewVisibility(R.id.finishedTextView, View.GONE);
                rView.setViewVisibility(R.id.taskImageView, View.GONE);
                rView.setViewVisibility(R.id.dummyTextView,View.GONE);
                rView.setViewVisibility(R.id.repeatTextView,View.GONE);
                rView.setViewVisibility(R.id.tagRed, View.GONE);
                rView.setViewVisibility(R.id.tagGreen, View.GONE);
                rView.setViewVisibility(R.id.tagBlue, View.GONE);
                rView.setViewVisibility(R.id.tagPink, View.GONE);
                rView.setViewVisibility(R.id.tagOrange, View.GONE);
                rView.setViewVisibility(R.id.tagPurple, View.GONE);
            } else {
                rView.setFloat(R.id.titleTextView, "setTextSize", getFontSizeSp());
                rView.setFloat(R.id.descriptionTextView, "setTextSize", getFontSizeSp());
                rView.setFloat(R.id.dueDateTextView, "setTextSize", getFontSizeSp());
                rView.setViewVisibility(R.id.contentLayout,View.VISIBLE);
                rView.setViewVisibility(R.id.line, View.VISIBLE);
                rView.setViewVisibility(R.id.titleTextView, View.VISIBLE);
                rView.setViewVisibility(R.id.descriptionTextView, View.VISIBLE);
                rView.setViewVisibility(R.id.dueDateTextView, View.VISIBLE);
                rView.setViewVisibility(R.id.alarmTextView, View.VISIBLE);
                rView.setViewVisibility(R.id.priorityTextView, View.VISIBLE);
                rView.setViewVisibility(R.id.finishedTextView, View.VISIBLE);
                rView.setViewVisibility(R.id.taskImageView, View.VISIBLE);
                rView.setViewVisibility(R.id.headerTextView, View.GONE);
                rView.setViewVisibility(R.id.dummyTextView,View.GONE);
                rView.setViewVisibility(R.id.tagRed, View.VISIBLE);
                rView.setViewVisibility(R.id.tagGreen, View.VISIBLE);
                rView.setViewVisibility(R.id.tagBlue, View.VISIBLE);
                rView.setViewVisibility(R.id.tagPink, View.VISIBLE);
                rView.setViewVisibility(R.id.tagOrange, View.VISIBLE);
                rView.setViewVisibility(R.id.tagPurple, View.VISIBLE);

                // Icons and the separator come in white or black variants to match the dark-mode
                // setting.
                rView.setInt(R.id.line, "setBackgroundResource", lineIcon);
                rView.setTextColor(R.id.titleTextView, colorText);
                rView.setTextColor(R.id.descriptionTextView, colorText);
                rView.setTextColor(R.id.dueDateTextView, colorText);

                rView.setTextViewCompoundDrawables(R.id.alarmTextView, alarmIcon, 0, 0, 0);
                rView.setTextViewCompoundDrawables(R.id.finishedTextView, finishedIcon, 0, 0, 0);
                rView.setTextViewCompoundDrawables(R.id.repeatTextView, repeatIcon, 0, 0, 0);

                // The separator line is hidden under the last row and under a row followed by a
                // header; the position check keeps rows.get in range. Example: for header, A, B,
                // header, C, rows B and C lose their line.
                if (position == getCount() - 1 || (position < getCount() - 1 && ((RowItem) rows.get(position + 1)).isHeader))
                    rView.setViewVisibility(R.id.line, View.GONE);

                // colorize text in red if due date is in the past
                if (currentItem.title != null && !currentItem.title.isEmpty()) {
                    if (currentItem.dueDate.length() > 0 && prefs.getBoolean("dueRed", true)) {
                        Calendar d;
                        d = Calendar.getInstance();
                        d.setTimeInMillis(Long.parseLong(currentItem.dueDate));
                        // Overdue compares the exact due time against now, unlike the headers, so
                        // a task due earlier today sits under Today yet is drawn in red.
                        if (todayDate.getTime().getTime() > d.getTime().getTime())
                            rView.setTextColor(R.id.titleTextView, context.getResources().getColor(R.color.red2));

                    }
                    rView.setTextViewText(R.id.titleTextView, currentItem.title);
                } else
                    rView.setViewVisibility(R.id.titleTextView, View.GONE);


                if (currentItem.description != null && !currentItem.description.isEmpty()) {
                    if (currentItem.dueDate.length() > 0 && prefs.getBoolean("dueRed", true)) {
                        Calendar d;
                        d = Calendar.getInstance();
                        d.setTimeInMillis(Long.parseLong(currentItem.dueDate));
                        if (todayDate.getTime().getTime() > d.getTime().getTime())
                            rView.setTextColor(R.id.descriptionTextView, context.getResources().getColor(R.color.red2));
                    }
                    rView.setTextViewText(R.id.descriptionTextView, currentItem.description);
                } else {
                    rView.setViewVisibility(R.id.descriptionTextView, View.GONE);
                    rView.setViewVisibility(R.id.dummyTextView,View.VISIBLE);
                }

                // The due-date view is hidden when there is no due date; otherwise it gets the
                // formatted date and, if overdue, red text.
                if (currentItem.dueDate != null && !currentItem.dueDate.isEmpty()) {
                    if (prefs.getBoolean("dueRed", true)) {
                        Calendar d;
                        d = Calendar.getInstance();
                        d.setTimeInMillis(Long.parseLong(currentItem.dueDate));
                        if (todayDate.getTime().getTime() > d.getTime().getTime())
                            rView.setTextColor(R.id.dueDateTextView, context.getResources().getColor(R.color.red2));

                    }
                    rView.setTextViewText(R.id.dueDateTextView, DateAndTimeUtils.getFormattedDateAndTime(context, new Date(Long.parseLong(currentItem.dueDate))));
                } else
                    rView.setViewVisibility(R.id.dueDateTextView, View.GONE);

                if (!currentItem.hasNotification) {
                    rView.setViewVisibility(R.id.alarmTextView, View.GONE);
                } else {
                    // For an overdue task the red bell replaces the icon set earlier for the alarm
                    // view; the repeat icon below works the same way.
                    if (currentItem.dueDate.length() > 0 && prefs.getBoolean("dueRed", true)) {
                        Calendar d;
                        d = Calendar.getInstance();
                        d.setTimeInMillis(Long.parseLong(currentItem.dueDate));
                        if (todayDate.getTime().getTime() > d.getTime().getTime())
                            rView.setTextViewCompoundDrawables(R.id.alarmTextView, R.drawable.bell_red, 0, 0, 0);
                    }

                    rView.setViewVisibility(R.id.alarmTextView, View.VISIBLE);

                }

                if (!currentItem.isRepeating) {
                    rView.setViewVisibility(R.id.repeatTextView, View.GONE);
                } else {
                    if (currentItem.dueDate.length() > 0 && prefs.getBoolean("dueRed", true)) {
                        Calendar d;
                        d = Calendar.getInstance();
                        d.setTimeInMillis(Long.parseLong(currentItem.dueDate));
                        if (todayDate.getTime().getTime() > d.getTime().getTime())
                            rView.setTextViewCompoundDrawables(R.id.repeatTextView, R.drawable.repeat_red, 0, 0, 0);
                    }

                    rView.setViewVisibility(R.id.repeatTextView, View.VISIBLE);

                }

                // Any failure loading the image, including a missing PDF preview, falls to the
                // catch below, which shows the image_not_found drawable instead.
                if (currentItem.imagePath != null && !currentItem.imagePath.isEmpty()) {
                    Bitmap b;
                    try {
                        String p = currentItem.imagePath;
                        // for PDFs, load the preview image derived from the file instead
                        if (p.toLowerCase().endsWith(".pdf")) {
                            p = FileUtils.getPdfPreviewPath(context, currentItem.imagePath);
                            // requireNonNull turns a missing preview path into an exception so the
                            // placeholder branch takes over.
                            Objects.requireNonNull(p);
                        }

                        RoundedTransformationBuilder style = new RoundedTransformationBuilder();
                        style.cornerRadius(2.0F);
                        style.borderColor(ColorStateList.valueOf(context.getResources().getColor(R.color.black)));
                        style.borderWidth(1.0F);
                        style.oval(false);

                        Transformation builder = style.build();
                        RequestCreator request = Picasso.get().load(new File(p));
                        request.transform(builder);
                        request.centerInside();
                        // Height 0 lets Picasso keep the aspect ratio at a width of 100 pixels;
                        // get() loads synchronously, blocking this call until the bitmap is ready.
                        request.resize(100, 0);
                        b = request.get();

                        rView.setViewVisibility(R.id.taskImageView, View.VISIBLE);
                        rView.setImageViewBitmap(R.id.taskImageView, b);
                    }
                    catch (Exception e) {
                        Picasso picasso = Picasso.get();
                        RequestCreator placeholder = picasso.load(R.drawable.image_not_found);
                        placeholder.centerInside();
                        placeholder.resize(100, 0);
                        // If the placeholder also fails, the outer catch returns null for the
                        // whole row.
                        b = placeholder.get();

                        rView.setViewVisibility(R.id.taskImageView, View.VISIBLE);
                        rView.setImageViewBitmap(R.id.taskImageView, b);
                    }
                } else {
                    rView.setViewVisibility(R.id.taskImageView, View.GONE);
                }

                // tags holds the list that loadTags returned in loadTasks.
                List<Tag> tagList;
                tagList = (List<Tag>) currentItem.tags;
                Stream<Tag> stream = Stream.of(tagList);

                // Tag ids are compared as strings; each of ids "1" to "6" switches one colored
                // marker on, and any other id has no marker.
                Function<Tag, String> tagFunction = Tag::getId;

                Iterator tagIterator = stream.map(tagFunction).iterator();
                ArrayList list = new ArrayList<>();

                while (tagIterator.hasNext()) {
                    list.add(tagIterator.next());
                }

                if (!list.contains("1"))
                    rView.setViewVisibility(R.id.tagRed, View.GONE);
                else
                    rView.setViewVisibility(R.id.tagRed, View.VISIBLE);

                if (!list.contains("2"))
                    rView.setViewVisibility(R.id.tagGreen, View.GONE);
                else
                    rView.setViewVisibility(R.id.tagGreen, View.VISIBLE);

                if (!list.contains("3"))
                    rView.setViewVisibility(R.id.tagBlue, View.GONE);
                else
                    rView.setViewVisibility(R.id.tagBlue, View.VISIBLE);

                if (!list.contains("4"))
                    rView.setViewVisibility(R.id.tagPink, View.GONE);
                else
                    rView.setViewVisibility(R.id.tagPink, View.VISIBLE);

                if (!list.contains("5"))
                    rView.setViewVisibility(R.id.tagOrange, View.GONE);
                else
                    rView.setViewVisibility(R.id.tagOrange, View.VISIBLE);

                if (!list.contains("6"))
                    rView.setViewVisibility(R.id.tagPurple, View.GONE);
                else
                    rView.setViewVisibility(R.id.tagPurple, View.VISIBLE);

                // Priorities 1, 2 and 3 pick green, orange and red icons; 0 or any other value
                // hides the priority view.
                if (currentItem.priority != 0) {
                    if (currentItem.priority == 1) {
                        rView.setTextViewCompoundDrawables(R.id.priorityTextView, R.drawable.priority_green, 0, 0, 0);

                    } else if (currentItem.priority == 2) {
                        rView.setTextViewCompoundDrawables(R.id.priorityTextView, R.drawable.priority_orange, 0, 0, 0);

                    } else if (currentItem.priority == 3) {
                        rView.setTextViewCompoundDrawables(R.id.priorityTextView, R.drawable.priority_red, 0, 0, 0);

                    } else {
                        rView.setViewVisibility(R.id.priorityTextView, View.GONE);
                    }
                } else
                    rView.setViewVisibility(R.id.priorityTextView, View.GONE);


                // Short mode hides the title, alarm and repeat views; when there is no description
                // the title is moved into the description view so the row still has text.
                if (prefs.getBoolean("widgetShort",false)) {
                    rView.setViewVisibility(R.id.titleTextView, View.GONE);

                    if (currentItem.description == null || currentItem.description.isEmpty()) {
                        rView.setViewVisibility(R.id.descriptionTextView, View.VISIBLE);
                        rView.setTextViewText(R.id.descriptionTextView, currentItem.title);
                    }

                    rView.setViewVisibility(R.id.alarmTextView, View.GONE);
                    rView.setViewVisibility(R.id.repeatTextView, View.GONE);
                }

                // The fill-in extras are merged into the collection's click template, and each set
                // tells which view was tapped: image and finished add a flag of 1, the row body
                // adds its position, and the description sends the id alone.
                Intent fillInIntent1 = new Intent();
                Bundle bundle1 = new Bundle();
                bundle1.putInt("com.brisavan.todoreminder.EXTRA_ID", currentItem.id);
                bundle1.putInt("com.brisavan.todoreminder.EXTRA_IMAGE", 1);
                fillInIntent1.putExtras(bundle1);
                rView.setOnClickFillInIntent(R.id.taskImageView, fillInIntent1);

                Intent fillInIntent5 = new Intent();
                Bundle bundle5 = new Bundle();
                bundle5.putInt("com.brisavan.todoreminder.EXTRA_POSITION",position);
                bundle5.putInt("com.brisavan.todoreminder.EXTRA_ID", currentItem.id);
                fillInIntent5.putExtras(bundle5);
                rView.setOnClickFillInIntent(R.id.contentLayout, fillInIntent5);

                Intent fillInIntent2 = new Intent();
                Bundle bundle2 = new Bundle();
                bundle2.putInt("com.brisavan.todoreminder.EXTRA_ID", currentItem.id);
                bundle2.putInt("com.brisavan.todoreminder.EXTRA_FINISHED", 1);
                fillInIntent2.putExtras(bundle2);
                rView.setOnClickFillInIntent(R.id.finishedTextView, fillInIntent2);

                Intent fillInIntent3 = new Intent();
                Bundle bundle3 = new Bundle();
                bundle3.putInt("com.brisavan.todoreminder.EXTRA_ID", currentItem.id);
                fillInIntent3.putExtras(bundle3);
                rView.setOnClickFillInIntent(R.id.descriptionTextView, fillInIntent3);
            }

            return rView;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final RemoteViews getLoadingView() {
        // If you return null the default loading view will be used.
        return null;
    }

    /**
     * Headers and tasks share one layout and differ only by visibility, so one view type is
     * enough.
     */
    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final boolean hasStableIds() {
        // Ids are positions, which shift when rows come and go.
        return false;
    }

    /**
     * Reads the font size from the preferences given by SharedPreferencesProvider, not from the
     * myAppPrefs field: SMALL gives 13, MEDIUM 15, LARGE 18, and anything else falls back to 15.
     * It runs for every header and up to three times per task row.
     */
    public final int getFontSizeSp() {
        String keyFontSize = context.getString(R.string.keyFontSize);
        SharedPreferences prefs = SharedPreferencesProvider.getSharedPreferences(context);
        String fontSize = prefs.getString(keyFontSize,"MEDIUM");
        if (fontSize.equals("SMALL"))
            return 13;
        if (fontSize.equals("MEDIUM"))
            return 15;
        if (fontSize.equals("LARGE"))
            return 18;

        return 15;
    }

    /**
     * Reads the flag from the prefs field rather than through the context argument, so it needs
     * loadTasks to have set prefs first; a missing key means light mode.
     */
    public final boolean isDarkMode(Context context) {
        String DARK_MODE = context.getResources().getString(R.string.settings_key_dark_mode);
        return prefs.getBoolean(DARK_MODE, false);
    }

    // local class variables
    public Context context = null;
}
