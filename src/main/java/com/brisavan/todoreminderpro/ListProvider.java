/*
 * Builds the rows of a home-screen widget's task list and turns each row into a RemoteViews for
 * the widget host. init reads scheduled tasks from the Database cursor into RowItem objects. When
 * the "header" preference is on, it inserts a header RowItem before the first task of each
 * due-date bucket, tracking the buckets it has used in headerDays. getCount and getViewAt then
 * serve that list by position, binding task fields and attaching click intents for opening a task
 * or marking it finished. The constructor and onDataSetChanged both call init, so each refresh
 * rebuilds the list; getDaysBetween and getDatePart give the calendar-day distance used for the
 * buckets.
 */
package com.brisavan.todoreminderpro;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.brisavan.todoreminderpro.utils.PreferencesUtils;
import com.brisavan.todoreminderpro.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ListProvider implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Holds header rows and task rows together in display order, so a position passed to getViewAt
     * may point at either kind.
     */
    private ArrayList<RowItem> list;
    private Context context = null;
    /**
     * Read from the creating intent, falling back to AppWidgetManager.INVALID_APPWIDGET_ID when
     * the extra is absent.
     */
    private int appWidgetId;
    private Cursor c;
    private Database db;
    private String language;
    private SharedPreferences sp;
    /**
     * Bucket keys already given a header during the current init pass: -1 for past or no due date,
     * 0 today, 1 tomorrow, 2 the day after, 3 for 3–4 days, 4 for 5–6 days and 7 for 7 or more
     * days.
     */
    private ArrayList<Integer> headerDays;

    /**
     * Extra keys and action name used by the fill-in intents built in getViewAt.
     */
    public static final String EXTRA_POSITION = "com.brisavan.todoreminder.EXTRA_POSITION";
    public static final String EXTRA_ID = "com.brisavan.todoreminder.EXTRA_ID";
    public static final String EXTRA_FINISHED = "com.brisavan.todoreminder.EXTRA_FINISHED";
    public static final String ACTION_OPEN = "com.brisavan.todoreminder.ACTION_OPEN";

    public ListProvider(Context context, Intent intent) {
        this.context = context;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        // Called here so the list is filled before the host asks for getCount.
        init();
    }

    /**
     * Rebuilds list and headerDays from new instances each time, so a refresh never carries over
     * stale rows or header keys.
     */
    public void init() {
        sp = context.getSharedPreferences("myAppPrefs", 0);
        language = Locale.getDefault().getISO3Language();

        list = new ArrayList<RowItem>();
        headerDays = new ArrayList<Integer>();
        db = Database.getInstance(context);

        c = db.getScheduledTasks();
        Task temp;

        Calendar today = Calendar.getInstance();
        // Set to 23:59:59.000 of the previous day; any due time at or before it counts as past.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 23);
        yesterday.set(Calendar.MINUTE, 59);
        yesterday.set(Calendar.SECOND, 59);
        yesterday.set(Calendar.MILLISECOND, 0);


        while(c.moveToNext()){
            temp = db.getTaskObjectByCursor(c);

            RowItem tempItem = new RowItem();
            tempItem.setId((int) temp.getId());
            if(temp.getTitle() != null) {
                tempItem.setTitle(temp.getTitle());
            }else{
                tempItem.setTitle("");
            }
            if(temp.getDescription() != null) {
                tempItem.setDescription(temp.getDescription());
            }else{
                tempItem.setDescription("");
            }
            tempItem.setDueDate(temp.getDueDate());
            if(temp.isFinished()) {
                tempItem.setIsFinished(true);
            }else{
                tempItem.setIsFinished(false);
            }
            if(temp.isHasNotification()) {
                tempItem.setNotification(true);
            }else{
                tempItem.setNotification(false);
            }
            // A task counts as repeating when its scheduled-days string parses to at least one
            // integer.
            if(Utils.stringToIntegerList(temp.getScheduledDays()).isEmpty()) {
                tempItem.setRepeating(false);
            }else{
                tempItem.setRepeating(true);
            }

            // With the preference off, no headers are added and tasks appear in plain cursor
            // order.
            if(sp.getBoolean("header",true)) {
                //insert special header item for divide to today, tomorrow and other days
                if(tempItem.getDueDate().length() == 0 && headerDays.contains(-1) == false){
                    headerDays.add(-1);
                    RowItem tempHeader = new RowItem();
                    tempHeader.setIsHeader(true);
                    //past or no duedate
                    tempHeader.setHeaderText(context.getResources().getString(R.string.pastOrNoDueDate));
                    list.add(tempHeader);
                }

                if (tempItem.getDueDate().length() > 0) {
                    //set calendar
                    Calendar c2 = Calendar.getInstance();
                    // The due date is stored as a millisecond timestamp string.
                    c2.setTimeInMillis(Long.parseLong(tempItem.getDueDate()));

                    //check difference between dateA and dateB days
                    long diffDays = getDaysBetween(today.getTime(), c2.getTime());

                    // getDaysBetween returns 0 for any earlier calendar day, so this check
                    // separates past from today. For example, a task due yesterday at 10:00 gets
                    // diffDays 0 but falls before the yesterday cutoff, so it gets the -1 header
                    // and not "today". A task due today at 08:00 while it is now 15:00 passes the
                    // cutoff and gets the "today" header.
                    if(yesterday.getTimeInMillis() >= c2.getTimeInMillis() && headerDays.contains(-1) == false){
                        headerDays.add(-1);
                        RowItem tempHeader = new RowItem();
                        tempHeader.setIsHeader(true);
                        //past or no duedate
                        tempHeader.setHeaderText(context.getResources().getString(R.string.pastOrNoDueDate));
                        list.add(tempHeader);
                    }

                    //today
                    if(diffDays == 0 && yesterday.getTimeInMillis() < c2.getTimeInMillis() && headerDays.contains(0) == false) {
                        headerDays.add(0);
                        RowItem tempHeader = new RowItem();
                        tempHeader.setTextColor(Color.RED);
                        tempHeader.setIsHeader(true);
                        tempHeader.setHeaderText(context.getResources().getString(R.string.today));
                        list.add(tempHeader);
                    }

                    //tomorrow
                    if(diffDays == 1 && headerDays.contains(1) == false) {
                        headerDays.add(1);
                        RowItem tempHeader = new RowItem();
                        tempHeader.setTextColor(Color.parseColor("#FFA500"));
                        tempHeader.setIsHeader(true);
                        tempHeader.setHeaderText(context.getResources().getString(R.string.tomorrow));
                        list.add(tempHeader);
                    }

                    //overmorrow
                    if (diffDays == 2 && headerDays.contains(2) == false) {
                        headerDays.add(2);
                        RowItem tempHeader = new RowItem();
                        tempHeader.setTextColor(Color.parseColor("#00b100"));
                        tempHeader.setIsHeader(true);
                        tempHeader.setHeaderText(context.getResources().getString(R.string.overmorrow));
                        list.add(tempHeader);
                    }

                    //3 days and more
                    if (diffDays >= 3 && diffDays <= 4 && headerDays.contains(3) == false) {
                        // Key 3 covers a diffDays of 3 or 4 only. The next bucket starts at 5.
                        headerDays.add(3);
                        RowItem tempHeader = new RowItem();
                        tempHeader.setTextColor(Color.parseColor("#00b100"));
                        tempHeader.setIsHeader(true);
                        tempHeader.setHeaderText(context.getResources().getString(R.string.threeDaysAndMore));
                        list.add(tempHeader);
                    }

                    //5 days and more
                    if (diffDays >= 5 && diffDays <= 6 && headerDays.contains(4) == false) {
                        // Key 4 marks the 5–6 day bucket, even though the range starts at 5.
                        headerDays.add(4);
                        RowItem tempHeader = new RowItem();
                        tempHeader.setTextColor(Color.parseColor("#00b100"));
                        tempHeader.setIsHeader(true);
                        tempHeader.setHeaderText(context.getResources().getString(R.string.fiveDaysAndMore));
                        list.add(tempHeader);
                    }

                    //7 days and more
                    if (diffDays >= 7 && headerDays.contains(7) == false) {
                        // Open-ended bucket: everything 7 or more calendar days ahead shares this
                        // one header.
                        headerDays.add(7);
                        RowItem tempHeader = new RowItem();
                        tempHeader.setTextColor(Color.parseColor("#00b100"));
                        tempHeader.setIsHeader(true);
                        tempHeader.setHeaderText(context.getResources().getString(R.string.sevenDaysAndMore));
                        list.add(tempHeader);
                    }
                }
            }
            //insert task row item in list
            list.add(tempItem);
        }

        // The cursor is fully consumed into list, so it is closed before init returns.
        c.close();
    }

    @Override
    public int getCount() {
        // Counts header rows as well as tasks.
        return list.size();
    }


    @Override
    public RemoteViews getViewAt(int position) {
        try {
            // All rows use the single widget_list_row layout. Headers and tasks differ only in
            // which child views are made visible.
            final RowItem rowItem = list.get(position);

            // Inflate row and fill with data
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_list_row);
            if (rowItem.isHeader()) {
                // Header rows show only the header text in the row's stored color and hide every
                // task view, including the separator line.
                row.setViewVisibility(R.id.headerTextView, View.VISIBLE);
                row.setInt(R.id.headerTextView, "setTextColor", rowItem.getTextColor());
                row.setTextViewText(R.id.headerTextView, rowItem.getHeaderText());
                row.setViewVisibility(R.id.line, View.GONE);
                row.setViewVisibility(R.id.titleTextView, View.GONE);
                row.setViewVisibility(R.id.descriptionTextView, View.GONE);
                row.setViewVisibility(R.id.dueDateTextView, View.GONE);
                row.setViewVisibility(R.id.alarmTextView, View.GONE);
                row.setViewVisibility(R.id.finishedTextView, View.GONE);
                row.setViewVisibility(R.id.dummyTextView, View.GONE);
                row.setViewVisibility(R.id.repeatTextView, View.GONE);
            } else {
                row.setViewVisibility(R.id.line, View.VISIBLE);
                row.setViewVisibility(R.id.titleTextView, View.VISIBLE);
                row.setViewVisibility(R.id.descriptionTextView, View.VISIBLE);
                row.setViewVisibility(R.id.dueDateTextView, View.VISIBLE);
                row.setViewVisibility(R.id.alarmTextView, View.VISIBLE);
                row.setViewVisibility(R.id.finishedTextView, View.VISIBLE);
                row.setViewVisibility(R.id.headerTextView, View.GONE);
                row.setViewVisibility(R.id.dummyTextView, View.GONE);

                //if last entry or next entry is header than hide widget_line from row
                if(position == getCount()-1 || (position < getCount()-1 && list.get(position+1).isHeader() == true)){
                    row.setViewVisibility(R.id.line, View.GONE);
                }

                if (rowItem.getTitle() != null && rowItem.getTitle().isEmpty() == false) {
                    row.setTextViewText(R.id.titleTextView, rowItem.getTitle());
                } else {
                    row.setViewVisibility(R.id.titleTextView, View.GONE);
                }

                if (rowItem.getDescription() != null && rowItem.getDescription().isEmpty() == false) {
                    row.setTextViewText(R.id.descriptionTextView, rowItem.getDescription());
                } else {
                    row.setViewVisibility(R.id.descriptionTextView, View.GONE);
                    // With no description, the dummy view is shown in its place.
                    row.setViewVisibility(R.id.dummyTextView, View.VISIBLE);
                }

                if (rowItem.getDueDate() != null && rowItem.getDueDate().isEmpty() == false) {
                    // Same millisecond-string format that init parsed for bucketing, formatted for
                    // display by DateAndTimeUtils.
                    Date tempDate = new Date(Long.parseLong(rowItem.getDueDate()));
                    row.setTextViewText(R.id.dueDateTextView, DateAndTimeUtils.getFormattedDateAndTime(context, tempDate));
                } else {
                    row.setViewVisibility(R.id.dueDateTextView, View.GONE);
                }

                if (rowItem.hasNotification() == false) {
                    row.setViewVisibility(R.id.alarmTextView, View.GONE);
                }

                if (rowItem.isRepeating() == false) {
                    row.setViewVisibility(R.id.repeatTextView, View.GONE);
                }else{
                    row.setViewVisibility(R.id.repeatTextView, View.VISIBLE);
                }

                // The short layout is used when the "widgetShort" flag is on or the title-visible
                // preference is off. Either one is enough.
                boolean shortWidgetSP = sp.getBoolean("widgetShort", false);
                boolean shortWidget = PreferencesUtils.getBooleanSharedPreferencesByResourceKey(context, R.string.keyTitleVisible, true);

                //if widget show description instead title
                if (shortWidgetSP || shortWidget == false) {
                    row.setViewVisibility(R.id.titleTextView, View.GONE);

                    row.setViewVisibility(R.id.alarmTextView, View.GONE);

                    //if description empty, than show title instead
                    if(rowItem.getDescription() == null || rowItem.getDescription().isEmpty() == true){
                        row.setViewVisibility(R.id.descriptionTextView, View.VISIBLE);
                        row.setTextViewText(R.id.descriptionTextView, rowItem.getTitle());
                    }
                }

                // Bind a click listener to the widget item
                Intent pIntent = new Intent();
                Bundle extras = new Bundle();
                // The fill-in intent is merged with the pending-intent template the host sets for
                // the collection, so only the extras are set here. Tapping the content area sends
                // both the position and the task id.
                extras.putInt(EXTRA_POSITION, position);
                extras.putInt(EXTRA_ID, rowItem.getId());
                pIntent.putExtras(extras);
                row.setOnClickFillInIntent(R.id.contentLayout, pIntent);

                //finished marker
                pIntent = new Intent();
                extras = new Bundle();
                extras.putInt(EXTRA_ID, rowItem.getId());
                // A separate fill-in on the finished view sends the task id with EXTRA_FINISHED
                // set to 1, so the receiver can tell a finish tap from an open tap.
                extras.putInt(EXTRA_FINISHED, 1);
                pIntent.putExtras(extras);
                row.setOnClickFillInIntent(R.id.finishedTextView, pIntent);
            }
            return row;
        }catch(Exception e){
            // On any exception while binding, the stack trace is printed and null is returned for
            // this row.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the single layout used for headers and tasks alike.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the list position, so it changes whenever headers or tasks are added or
        // removed before it.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when rows come and go.
        return false;
    }

    @Override
    public void onDataSetChanged() {
        // Re-queries the database and rebuilds every row, headers included.
        init();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Counts whole calendar days from dateA forward to dateB, ignoring time of day. If dateB falls
     * on the same day or earlier, it returns 0.
     */
    public static long getDaysBetween(Date dateA, Date dateB){
        Calendar calA = getDatePart(dateA);
        Calendar calB = getDatePart(dateB);
        long daysBetween = 0;
        // Steps one day at a time. For dateA on the 10th at 15:00 and dateB on the 12th at 09:00,
        // midnight of the 10th advances twice to reach midnight of the 12th, giving 2.
        while (calA.before(calB)) {
            calA.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }

    /**
     * Returns a new Calendar set to midnight of the date's day in the default time zone, so
     * comparisons ignore the time of day.
     */
    public static Calendar getDatePart(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND,0);

        return cal;
    }
}
