/*
 * Builds the rows of a home-screen widget's task list and turns each row into RemoteViews for the
 * widget host. init reads scheduled tasks through a Database cursor, in the sort order taken from
 * preferences, and converts each task into a RowItem. When headers are enabled it also inserts
 * header RowItems that group tasks by how many calendar days away their due date is. The host
 * calls onDataSetChanged to rebuild the list, then getCount and getViewAt, which read that list
 * and bind it to the widget_list_row layout. getDaysBetween and getDatePart supply the day
 * distance, and a dark-mode preference picks the text colors and icon variants.
 */
package com.brisavan.todoreminderpro;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.annimon.stream.Stream;
import com.brisavan.todoreminderpro.model.Tag;
import com.brisavan.todoreminderpro.model.Task;
import com.brisavan.todoreminderpro.utils.SortUtils;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This class provides the rows of the widget list.
 */
public class WidgetListProvider implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Keys for the extras put into the click fill-in intents in getViewAt. EXTRA_ID carries the
     * task id, EXTRA_POSITION carries the list index, and EXTRA_IMAGE and EXTRA_FINISHED are set
     * to 1 to mark which view was tapped.
     */
    public static final String EXTRA_ID = "com.brisavan.todoreminder.EXTRA_ID";
    public static final String EXTRA_IMAGE = "com.brisavan.todoreminder.EXTRA_IMAGE";
    public static final String EXTRA_FINISHED = "com.brisavan.todoreminder.EXTRA_FINISHED";
    public static final String EXTRA_POSITION = "com.brisavan.todoreminder.EXTRA_POSITION";
    public static final String ACTION_OPEN = "com.brisavan.todoreminder.ACTION_OPEN";
    private Context context = null;
    /**
     * Rows in display order, with each header placed just before the first task of its group; init
     * replaces this list on every rebuild.
     */
    private ArrayList<RowItem> list;
    private int appWidgetId;
    private SharedPreferences preferences;
    /**
     * Keys of the headers already added during the current build, so each header appears at most
     * once: -1 past or no due date, 0 today, 1 tomorrow, 2 the day after, 3 for 3–4 days, 4 for
     * 5–6 days, 7 for 7 or more days.
     */
    private ArrayList<Integer> headerDays;
    private Database db;
    /**
     * Opened and closed within a single init call; it is not kept open between rebuilds.
     */
    private Cursor cursor;
    private String language;

    public WidgetListProvider(Context context, Intent intent) {
        this.context = context;
        // Falls back to AppWidgetManager.INVALID_APPWIDGET_ID when the intent carries no widget
        // id.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        // Building the list here means getCount and getViewAt already have data before the first
        // onDataSetChanged call.
        init();
    }

    /**
     * Initialize the list to display.
     */
    public void init() {
        // Must be assigned before isDarkMode is called below, because isDarkMode reads this field.
        preferences = context.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
        language = Locale.getDefault().getISO3Language();

        // Fresh lists on every call, so a rebuild neither duplicates rows nor keeps stale header
        // keys from the previous build.
        list = new ArrayList<RowItem>();
        headerDays = new ArrayList<Integer>();

        db = Database.getInstance(context);
        // Headers are emitted as tasks arrive, before the first task that falls into each group,
        // so the groups are only contiguous if the cursor returns tasks in due-date order.
        cursor = db.getScheduledTasks(SortUtils.getSort(preferences));

        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // yesterday ends up as 23:59:59.000 on the previous day. Any due time at or before it
        // counts as past; for example, if today is the 10th, a task due on the 9th at 18:00 is
        // past.
        yesterday.add(Calendar.DATE, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 23);
        yesterday.set(Calendar.MINUTE, 59);
        yesterday.set(Calendar.SECOND, 59);
        yesterday.set(Calendar.MILLISECOND, 0);

        // If Dark Mode is enabled, write the header texts white
        int headerTextColor;
        // The header color is chosen once per build and shared by the neutral headers; the Today
        // and later headers set their own colors.
        if (isDarkMode(context)) {
            headerTextColor = context.getResources().getColor(R.color.white);
        } else {
            headerTextColor = context.getResources().getColor(R.color.grayLight);
        }

        // For each row
        while (cursor.moveToNext()) {
            // Maps the cursor's current row to a Task before its fields are copied into a RowItem.
            Task task = db.getTaskObjectByCursor(cursor);
            RowItem rowItem = new RowItem();
            // The id is narrowed to int, and this int is later put into the click intents as
            // EXTRA_ID.
            rowItem.setId((int) task.getId());
            if (task.getTitle() != null) {
                // A null title or description becomes "", so the isEmpty checks in getViewAt hide
                // the matching view.
                rowItem.setTitle(task.getTitle());
            } else {
                rowItem.setTitle("");
            }

            if (task.getDescription() != null) {
                rowItem.setDescription(task.getDescription());
            } else {
                rowItem.setDescription("");
            }

            // The due date is a string of epoch milliseconds; an empty string means no due date,
            // as the length checks and parseLong below rely on.
            rowItem.setDueDate(task.getDueDate());

            if (task.isFinished()) {
                rowItem.setIsFinished(true);
            } else {
                rowItem.setIsFinished(false);
            }

            if (task.isHasNotification()) {
                rowItem.setNotification(true);
            } else {
                rowItem.setNotification(false);
            }

            if (task.getImagePath() != null && !task.getImagePath().isEmpty()) {
                // The path is only set when it is non-empty, so getViewAt treats a row without it
                // as having no image.
                rowItem.setImagePath(task.getImagePath());
            }

            rowItem.setPriority(task.getPriority());
            // Repeating status and tags each cost an extra database query per task.
            rowItem.setRepeating(db.isTaskRepeating(task));
            rowItem.setTags(db.getTagsByTask(task));

            // Insert a header item if wanted/necessary
            if (preferences.getBoolean("header", true) &&
                    SortUtils.headersCompatibleWithSort(preferences)) {

                // Check if it's a task without set dueDate
                if (rowItem.getDueDate().length() == 0) {
                    // If so, check if that header already exists and add it if not
                    if (!headerDays.contains(-1)) {
                        // Tasks without a due date share the -1 key and the pastOrNoDueDate header
                        // with overdue tasks, so whichever kind appears first creates that header.
                        headerDays.add(-1);

                        RowItem header = new RowItem();
                        header.setIsHeader(true);
                        header.setTextColor(headerTextColor);
                        header.setHeaderText(context.getResources().getString(R.string.pastOrNoDueDate));
                        list.add(header);
                    }
                }

                // Add a header for the different tasks
                // depending on the due date.
                if (rowItem.getDueDate().length() > 0) {
                    Calendar cal = Calendar.getInstance();
                    // The due date string is parsed as epoch milliseconds to place the task on the
                    // calendar.
                    cal.setTimeInMillis(Long.parseLong(rowItem.getDueDate()));

                    // Counts calendar days from midnight today to midnight of the due day.
                    // Example: today the 10th at 18:00, due the 12th at 08:00, gives 2 and so the
                    // overmorrow header. Any due date today or earlier gives 0.
                    long difference = getDaysBetween(today.getTime(), cal.getTime());

                    // Past means at or before the end of yesterday; this also catches the overdue
                    // tasks for which difference is 0.
                    if (yesterday.getTimeInMillis() >= cal.getTimeInMillis() &&
                            !headerDays.contains(-1)) {
                        headerDays.add(-1);

                        RowItem header = new RowItem();
                        header.setIsHeader(true);
                        header.setTextColor(headerTextColor);
                        header.setHeaderText(context.getResources().getString(R.string.pastOrNoDueDate));
                        list.add(header);
                    }

                    // difference is 0 for past dates too, so the comparison with yesterday keeps
                    // overdue tasks out of the Today header. A task due earlier today still lands
                    // here.
                    if (difference == 0 && yesterday.getTimeInMillis() < cal.getTimeInMillis() &&
                            !headerDays.contains(0)) {
                        headerDays.add(0);

                        RowItem header = new RowItem();
                        // The Today, Tomorrow and later headers each use a fixed color rather than
                        // the dark-mode header color.
                        header.setTextColor(Color.RED);
                        header.setIsHeader(true);
                        header.setHeaderText(context.getResources().getString(R.string.today));
                        list.add(header);
                    }

                    if (difference == 1 && !headerDays.contains(1)) {
                        headerDays.add(1);

                        RowItem header = new RowItem();
                        header.setTextColor(Color.parseColor("#FFA500"));
                        header.setIsHeader(true);
                        header.setHeaderText(context.getResources().getString(R.string.tomorrow));
                        list.add(header);
                    }

                    if (difference == 2 && !headerDays.contains(2)) {
                        headerDays.add(2);

                        RowItem header = new RowItem();
                        header.setTextColor(Color.parseColor("#00b100"));
                        header.setIsHeader(true);
                        header.setHeaderText(context.getResources().getString(R.string.overmorrow));
                        list.add(header);
                    }

                    // Keys 3 and 4 stand for the ranges 3–4 and 5–6 days, not for the day counts
                    // themselves; key 7 covers every distance of 7 or more.
                    if (difference >= 3  && difference <= 4 && !headerDays.contains(3)) {
                        headerDays.add(3);

                        RowItem header = new RowItem();
                        header.setTextColor(Color.parseColor("#00b100"));
                        header.setIsHeader(true);
                        header.setHeaderText(context.getResources().getString(R.string.threeDaysAndMore));
                        list.add(header);
                    }

                    if (difference >= 5 && difference <= 6 && !headerDays.contains(4)) {
                        headerDays.add(4);

                        RowItem header = new RowItem();
                        header.setTextColor(Color.parseColor("#00b100"));
                        header.setIsHeader(true);
                        header.setHeaderText(context.getResources().getString(R.string.fiveDaysAndMore));
                        list.add(header);
                    }

                    if (difference >= 7 && !headerDays.contains(7)) {
                        headerDays.add(7);

                        RowItem header = new RowItem();
                        header.setTextColor(Color.parseColor("#00b100"));
                        header.setIsHeader(true);
                        header.setHeaderText(context.getResources().getString(R.string.sevenDaysAndMore));
                        list.add(header);
                    }
                }
            }

            // The task is added after any header created for it, so the header sits directly above
            // the task.
            list.add(rowItem);
        }

        // The cursor is closed once all rows have been read; the next init opens a new one.
        cursor.close();
    }

    /**
     * Nothing to set up: the list is built in the constructor and the cursor never outlives init.
     */
    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onDataSetChanged() {
        // Rebuilds the whole list, so changes to sort order, the header preference, dark mode and
        // task data all take effect.
        init();
    }

    @Override
    public int getCount() {
        // The count includes header rows as well as tasks.
        return list.size();
    }

    /**
     * Set rows with data.
     */
    @Override
    public RemoteViews getViewAt(int position) {
        // Any exception while building a row is printed and the method falls through to return
        // null.
        try {
            // position indexes the list built by init, headers included.
            RowItem rowItem = list.get(position);

            // Header and task rows share this one layout, so each branch below sets the visibility
            // of every view it depends on.
            RemoteViews rowView = new RemoteViews(context.getPackageName(), R.layout.widget_list_row);

            int textColor;
            // Uses the same dark-mode rule as the header color in init.
            if (isDarkMode(context)) {
                textColor = context.getResources().getColor(R.color.white);
            } else {
                textColor = context.getResources().getColor(R.color.grayLight);
            }

            // Change icons depending on day mode
            int alarmIcon = R.drawable.bell_black;
            int finishedIcon = R.drawable.accept_black;
            int repeatIcon = R.drawable.repeat_black;
            int grayLine = R.drawable.widget_vertical_line_black;

            // Dark mode swaps each icon and the divider drawable for its white variant.
            if (isDarkMode(context)) {
                alarmIcon = R.drawable.bell_white;
                finishedIcon = R.drawable.accept_white;
                repeatIcon = R.drawable.repeat_white;
                grayLine = R.drawable.widget_vertical_line_white;
            }

            // A header row shows only headerTextView, using the text and color chosen in init.
            if (rowItem.isHeader()) {
                rowView.setViewVisibility(R.id.contentLayout, View.VISIBLE);
                rowView.setViewVisibility(R.id.headerTextView, View.VISIBLE);
                rowView.setTextColor(R.id.headerTextView, rowItem.getTextColor());
                rowView.setTextViewText(R.id.headerTextView, rowItem.getHeaderText());

                // Hide all other elements
                rowView.setViewVisibility(R.id.line, View.GONE);
                rowView.setViewVisibility(R.id.titleTextView, View.GONE);
                rowView.setViewVisibility(R.id.descriptionTextView, View.GONE);
                rowView.setViewVisibility(R.id.dueDateTextView, View.GONE);
                rowView.setViewVisibility(R.id.alarmTextView, View.GONE);
                rowView.setViewVisibility(R.id.priorityTextView, View.GONE);
                rowView.setViewVisibility(R.id.finishedTextView, View.GONE);
                rowView.setViewVisibility(R.id.taskImageView, View.GONE);
                rowView.setViewVisibility(R.id.dummyTextView, View.GONE);
                rowView.setViewVisibility(R.id.repeatTextView, View.GONE);
                rowView.setViewVisibility(R.id.tagRed, View.GONE);
                rowView.setViewVisibility(R.id.tagGreen, View.GONE);
                rowView.setViewVisibility(R.id.tagBlue, View.GONE);
                rowView.setViewVisibility(R.id.tagPink, View.GONE);
                rowView.setViewVisibility(R.id.tagOrange, View.GONE);
                rowView.setViewVisibility(R.id.tagPurple, View.GONE);
            } else {
                // For tasks, show elements again
                rowView.setViewVisibility(R.id.contentLayout, View.VISIBLE);
                // Task rows reverse the header branch: shared views are made visible first, then
                // hidden again below case by case.
                rowView.setViewVisibility(R.id.line, View.VISIBLE);
                rowView.setViewVisibility(R.id.titleTextView, View.VISIBLE);
                rowView.setViewVisibility(R.id.descriptionTextView, View.VISIBLE);
                rowView.setViewVisibility(R.id.dueDateTextView, View.VISIBLE);
                rowView.setViewVisibility(R.id.alarmTextView, View.VISIBLE);
                rowView.setViewVisibility(R.id.priorityTextView, View.VISIBLE);
                rowView.setViewVisibility(R.id.finishedTextView, View.VISIBLE);
                rowView.setViewVisibility(R.id.taskImageView, View.VISIBLE);

                // Hide unnecessary gui elements
                rowView.setViewVisibility(R.id.headerTextView, View.GONE);
                // dummyTextView stays hidden unless the description is missing.
                rowView.setViewVisibility(R.id.dummyTextView, View.GONE);

                rowView.setViewVisibility(R.id.tagRed, View.VISIBLE);
                rowView.setViewVisibility(R.id.tagGreen, View.VISIBLE);
                rowView.setViewVisibility(R.id.tagBlue, View.VISIBLE);
                rowView.setViewVisibility(R.id.tagPink, View.VISIBLE);
                rowView.setViewVisibility(R.id.tagOrange, View.VISIBLE);
                rowView.setViewVisibility(R.id.tagPurple, View.VISIBLE);
                // RemoteViews cannot call setBackgroundResource directly, so the divider drawable
                // is applied by method name through setInt.
                rowView.setInt(R.id.line, "setBackgroundResource", grayLine);

                rowView.setTextColor(R.id.titleTextView, textColor);
                rowView.setTextColor(R.id.descriptionTextView, textColor);
                rowView.setTextColor(R.id.dueDateTextView, textColor);

                // Day/Night mode: Set Icons
                rowView.setTextViewCompoundDrawables(R.id.alarmTextView, alarmIcon, 0, 0, 0);
                rowView.setTextViewCompoundDrawables(R.id.finishedTextView, finishedIcon, 0, 0, 0);
                rowView.setTextViewCompoundDrawables(R.id.repeatTextView, repeatIcon, 0, 0, 0);

                // If last row or above a header view, disable line.
                if (position == getCount()-1) {
                    // The divider is hidden on the last row and on a row directly above a header,
                    // so lines only separate tasks within one group.
                    rowView.setViewVisibility(R.id.line, View.GONE);
                } else if (position < getCount()-1) {
                    // position+1 is in range because this branch only runs when position is below
                    // getCount()-1.
                    if (list.get(position+1).isHeader()) {
                        rowView.setViewVisibility(R.id.line, View.GONE);
                    }
                }

                // Set title text
                if (rowItem.getTitle() != null && !rowItem.getTitle().isEmpty()) {
                    // A title emptied to "" in init hides the title view instead.
                    rowView.setTextViewText(R.id.titleTextView, rowItem.getTitle());
                } else {
                    // If there is no title, skip title textview
                    rowView.setViewVisibility(R.id.titleTextView, View.GONE);
                }

                // Set description text
                if (rowItem.getDescription() != null && !rowItem.getDescription().isEmpty()) {
                    rowView.setTextViewText(R.id.descriptionTextView, rowItem.getDescription());
                } else {
                    // If there is no description, skip description textview
                    rowView.setViewVisibility(R.id.descriptionTextView, View.GONE);
                    // The dummy view takes the place of the missing description.
                    rowView.setViewVisibility(R.id.dummyTextView, View.VISIBLE);
                }

                // Set due date text
                if (rowItem.getDueDate() != null && !rowItem.getDueDate().isEmpty()) {
                    // The stored epoch-millisecond string is turned into a Date and formatted by
                    // DateAndTimeUtils.
                    rowView.setTextViewText(R.id.dueDateTextView,
                            DateAndTimeUtils.getFormattedDateAndTime(context,
                                    new Date(Long.parseLong(rowItem.getDueDate()))));
                } else {
                    rowView.setViewVisibility(R.id.dueDateTextView, View.GONE);
                }

                // If task has notification, show it
                if (!rowItem.hasNotification()) {
                    rowView.setViewVisibility(R.id.alarmTextView, View.GONE);
                } else {
                    rowView.setViewVisibility(R.id.alarmTextView, View.VISIBLE);
                }

                // Show repeating icon if task is repeating
                if (!rowItem.isRepeating()) {
                    rowView.setViewVisibility(R.id.repeatTextView, View.GONE);
                } else {
                    rowView.setViewVisibility(R.id.repeatTextView, View.VISIBLE);
                }

                // Get image if there is one
                if (rowItem.getImagePath() != null && !rowItem.getImagePath().isEmpty()) {
                    // Picasso's get() loads synchronously on the calling thread and returns the
                    // bitmap, which is then stored directly in the RemoteViews.
                    try {
                        int border = context.getResources().getColor(R.color.black);
                        float borderWidth = 1;
                        float cornerRadius = 2;
                        // Black border, corner radius of 2 dp, border width 1, rectangular rather
                        // than oval.
                        Transformation transformation =
                                new RoundedTransformationBuilder().cornerRadiusDp(cornerRadius)
                                        .borderColor(border).borderWidth(borderWidth).oval(false)
                                        .build();
                        // resize(100, 0) fixes the width at 100 px and lets Picasso derive the
                        // height from the aspect ratio; for example a 400×300 image becomes
                        // 100×75.
                        Bitmap bitmap =
                                Picasso.get().load(new File(rowItem.getImagePath())).transform(transformation).
                                        centerInside().resize(100, 0).get();
                        rowView.setViewVisibility(R.id.taskImageView, View.VISIBLE);
                        rowView.setImageViewBitmap(R.id.taskImageView, bitmap);
                    } catch (Exception e) {
                        // Any failure loading the task image, such as a missing file or a decode
                        // error, shows the image_not_found drawable at the same size instead.
                        Bitmap bitmapNotFound = Picasso.get().load(R.drawable.image_not_found).
                                centerInside().resize(100, 0).get();
                        rowView.setViewVisibility(R.id.taskImageView, View.VISIBLE);
                        rowView.setImageViewBitmap(R.id.taskImageView, bitmapNotFound);
                    }
                } else {
                    rowView.setViewVisibility(R.id.taskImageView, View.GONE);
                }

                // Collects the task's tag ids as strings; each of the six colored tag views is
                // shown only when its id "1" to "6" is present. Example: ids "2" and "5" show only
                // tagGreen and tagOrange.
                List<String> tagList = Stream.of(rowItem.getTags()).map(Tag::getId).toList();

                if (!tagList.contains("1")) {
                    rowView.setViewVisibility(R.id.tagRed, View.GONE);
                } else {
                    rowView.setViewVisibility(R.id.tagRed, View.VISIBLE);
                }

                if (!tagList.contains("2")) {
                    rowView.setViewVisibility(R.id.tagGreen, View.GONE);
                } else {
                    rowView.setViewVisibility(R.id.tagGreen, View.VISIBLE);
                }

                if (!tagList.contains("3")) {
                    rowView.setViewVisibility(R.id.tagBlue, View.GONE);
                } else {
                    rowView.setViewVisibility(R.id.tagBlue, View.VISIBLE);
                }

                if (!tagList.contains("4")) {
                    rowView.setViewVisibility(R.id.tagPink, View.GONE);
                } else {
                    rowView.setViewVisibility(R.id.tagPink, View.VISIBLE);
                }

                if (!tagList.contains("5")) {
                    rowView.setViewVisibility(R.id.tagOrange, View.GONE);
                } else {
                    rowView.setViewVisibility(R.id.tagOrange, View.VISIBLE);
                }

                if (!tagList.contains("6")) {
                    rowView.setViewVisibility(R.id.tagPurple, View.GONE);
                } else {
                    rowView.setViewVisibility(R.id.tagPurple, View.VISIBLE);
                }

                // Set priority icon
                switch (rowItem.getPriority()) {
                    // Priority 1, 2 and 3 select the green, orange and red drawables; 0 and any
                    // other value hide the priority view.
                    case 0:
                        rowView.setViewVisibility(R.id.priorityTextView, View.GONE);
                        break;
                    case 1:
                        rowView.setTextViewCompoundDrawables(R.id.priorityTextView,R.drawable.priority_green,0,0,0);
                        break;
                    case 2:
                        rowView.setTextViewCompoundDrawables(R.id.priorityTextView,R.drawable.priority_orange,0,0,0);
                        break;
                    case 3:
                        rowView.setTextViewCompoundDrawables(R.id.priorityTextView,R.drawable.priority_red,0,0,0);
                        break;
                    default:
                        rowView.setViewVisibility(R.id.priorityTextView, View.GONE);
                        break;
                }

                // If the short widget mode is activated, hide some elements
                // and set the description text-view if there is no such.
                if (preferences.getBoolean("widgetShort", false)) {
                    // Short mode runs after the normal setup so its visibility calls override it.
                    // It hides the title and, when there is no description, shows the title in the
                    // description view; the alarm and repeat icons are hidden regardless.
                    rowView.setViewVisibility(R.id.titleTextView, View.GONE);

                    if (rowItem.getDescription() == null || rowItem.getDescription().isEmpty()) {
                        rowView.setViewVisibility(R.id.descriptionTextView, View.VISIBLE);
                        rowView.setTextViewText(R.id.descriptionTextView, rowItem.getTitle());
                    }

                    rowView.setViewVisibility(R.id.alarmTextView, View.GONE);
                    rowView.setViewVisibility(R.id.repeatTextView, View.GONE);
                }

                // Set click listeners

                // Show image
                Intent showImageIntent = new Intent();
                // Fill-in intents carry only extras; Android merges them into the collection's
                // pending intent template when the view is tapped.
                Bundle extrasImage = new Bundle();
                extrasImage.putInt(EXTRA_ID, rowItem.getId());
                // The image, open and finish intents differ only in their extras, so the flag
                // values of 1 and the presence of EXTRA_POSITION tell the taps apart.
                extrasImage.putInt(EXTRA_IMAGE, 1);
                showImageIntent.putExtras(extrasImage);
                rowView.setOnClickFillInIntent(R.id.taskImageView, showImageIntent);

                // Open entry
                Intent openIntent = new Intent();
                Bundle extrasOpen = new Bundle();
                // The position counts header rows too, so it is an index into this list, not into
                // the task cursor.
                extrasOpen.putInt(EXTRA_POSITION, position);
                extrasOpen.putInt(EXTRA_ID, rowItem.getId());
                openIntent.putExtras(extrasOpen);
                rowView.setOnClickFillInIntent(R.id.contentLayout, openIntent);

                // Set task to finished
                Intent finisheIntent = new Intent();
                Bundle extrasFinish = new Bundle();
                extrasFinish.putInt(EXTRA_ID, rowItem.getId());
                extrasFinish.putInt(EXTRA_FINISHED, 1);
                finisheIntent.putExtras(extrasFinish);
                // The finish tap is attached to the finished icon view, separate from the tap that
                // opens the task on contentLayout.
                rowView.setOnClickFillInIntent(R.id.finishedTextView, finisheIntent);
            }

            return rowView;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception in the try block.
        return null;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // A single view type, because header and task rows are both inflated from widget_list_row.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Header rows get ids as well; the task id is sent through EXTRA_ID instead.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when rows come and go.
        return false;
    }

    /**
     * Computes the days between two dates
     *
     * @return days
     */
    public static long getDaysBetween(Date startDate, Date endDate) {
        // Both dates are cut to midnight in the default time zone, so only calendar dates count.
        Calendar sDate = getDatePart(startDate);
        Calendar eDate = getDatePart(endDate);
        long daysBetween = 0;

        // Steps forward one day at a time, so the count equals the number of midnights crossed.
        // Example: the 10th to the 13th gives 3. Any end date on the same day or earlier gives 0.
        while (sDate.before(eDate)) {
            sDate.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }

        return daysBetween;
    }

    /**
     * Get the date without the hours,minutes etc.
     *
     * @return date
     */
    public static Calendar getDatePart(Date date) {
        // Uses the default time zone and locale of Calendar.getInstance, which is also what init's
        // today and yesterday use.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Check if day/Night mode is activated
     *
     * @return Day/Night mode status
     */
    private boolean isDarkMode(Context context) {
        // Reads the dark-mode key named by a string resource, defaulting to false; it relies on
        // the preferences field set at the start of init.
        return preferences.getBoolean(context.getResources().getString(R.string.settings_key_dark_mode), false);
    }
}
