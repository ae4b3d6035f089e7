/*
 * Shows the tasks of one list, either scheduled or finished, as rows in a list view and moves a
 * task to the other list when its checkbox changes. The constructor queries the database once and
 * turns each task into a RowItem. For the scheduled list it can also insert header rows that group
 * tasks by how many days away they are due. getView builds a fresh header or task row for each
 * position. A checkbox change updates the database and the alarms, then slides the row off screen.
 * When the slide ends (or after a short delay when the task is deleted outright), the row and any
 * header left empty are removed, both lists are unlocked, and MainActivity is told to set the
 * adapter again. The isEditable and positionToRemove fields carry that state between the checkbox
 * handler and the later callbacks. Filtering searches initialList, which callers supply through
 * setInitialList.
 */
package com.brisavan.todoreminderpro;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.annimon.stream.Stream;
import com.google.android.material.snackbar.Snackbar;
import com.brisavan.todoreminderpro.bindings.TagView;
import com.brisavan.todoreminderpro.model.Tag;
import com.brisavan.todoreminderpro.model.Task;
import com.brisavan.todoreminderpro.utils.PreferencesUtils;
import com.brisavan.todoreminderpro.utils.SortUtils;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The adapter is its own listener for every row checkbox and for both move animations, so all
 * their callbacks share the fields below.
 */
public class ListAdapter extends ArrayAdapter<RowItem> implements CompoundButton.OnCheckedChangeListener, UndoAdapter, Animator.AnimatorListener, Filterable {
    /**
     * The option values; the constructor, getView and the checkbox handler branch on which one
     * this adapter was built with.
     */
    public static final String FINISHED = "finished";
    public static final String SCHEDULED = "scheduled";
    /**
     * Keys of the header rows already added, so each header appears at most once: -1 is past or no
     * due date, 0 today, 1 tomorrow, 2 the day after, 3 covers 3 to 4 days, 4 covers 5 to 6 days,
     * and 7 covers a week or more.
     */
    private final ArrayList<Integer> headerDays;
    private final Context context;
    private final SharedPreferences preferences;
    private final MainActivity mainActivity;
    private final RelativeLayout contentLayout;
    private final Handler handler;
    private final AlarmManager alarmManager;
    private final NotificationManager notificationManager;
    private final ScreenOptions screenOptions;
    private final Database db;
    private final String language;
    private final Runnable onCheckboxListener;
    /**
     * True while no checkbox move is running; it is cleared in onCheckedChanged and set again once
     * the row has been removed.
     */
    private boolean isEditable;
    /**
     * Slides a scheduled row to the right after its checkbox is checked; moveLeft slides a
     * finished row to the left after it is unchecked.
     */
    private ObjectAnimator moveRight;
    private ObjectAnimator moveLeft;
    private String option;
    private Cursor cursor;
    /**
     * Adapter position of the row being moved, saved in onCheckedChanged and removed later by
     * deletePosition or onAnimationEnd.
     */
    private int positionToRemove;
    /**
     * Unfiltered rows for getFilter. The list starts empty, so an empty query clears the adapter
     * until setInitialList has been called.
     */
    private ArrayList<RowItem> initialList = new ArrayList<>();


    /**
     * tagIds narrows the query to tasks carrying those tags, and an empty list means no tag
     * filter. Each header is inserted just before the first task that falls into its group, so the
     * groups read correctly only when tasks arrive in due-date order.
     */
    public ListAdapter(Context context, String option, List<String> tagIds, MainActivity mainActivity, final Runnable onCheckboxListener) {
        // Both the header, card and divider switches and the deleteFinished switch are read from
        // this private preferences file.
        this.preferences = context.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);

        this.onCheckboxListener = onCheckboxListener;
        this.headerDays = new ArrayList<>();
        this.context = context;
        this.mainActivity = mainActivity;
        this.contentLayout = mainActivity.findViewById(R.id.contentLayout);
        this.isEditable = true;
        this.option = option;
        this.handler = new Handler();
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.screenOptions = new ScreenOptions(windowManager);
        this.language = Locale.getDefault().getISO3Language();
        this.db = Database.getInstance(context);

        // option must be one of the two constants; any other value leaves cursor unset before the
        // loop below reads it.
        if (option.equals(SCHEDULED)) {
            if (tagIds.isEmpty()) {
                this.cursor = this.db.getScheduledTasks(SortUtils.getSort(this.preferences));
            } else {
                this.cursor = this.db.getScheduledTasksWithTagIds(tagIds, SortUtils.getSort(this.preferences));
            }
        } else if (option.equals(FINISHED)) {
            if (tagIds.isEmpty()) {
                this.cursor = this.db.getFinishedTasks();
            } else {
                this.cursor = this.db.getFinishedTasksWithTagIds(tagIds);
            }
        }

        // yesterday is set to 23:59:59.000 of the previous day, so any due time at or before that
        // instant counts as past. For example, when it is Tuesday 10:00, a task due Monday 20:00
        // falls under the past header, and one due Tuesday 08:00 falls under today.
        Calendar calendarNow = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 23);
        yesterday.set(Calendar.MINUTE, 59);
        yesterday.set(Calendar.SECOND, 59);
        yesterday.set(Calendar.MILLISECOND, 0);

        while (this.cursor.moveToNext()) {
            Task task = this.db.getTaskObjectByCursor(this.cursor);
            RowItem rowItem = new RowItem();
            // The task id is narrowed to int, which is the form used for the checkbox tag, the
            // alarm request code and the notification id.
            rowItem.setId((int) task.getId());

            // Missing titles and descriptions become empty strings, so getView and the filter can
            // call length() and isEmpty() without null checks.
            if (task.getTitle() != null) {
                rowItem.setTitle(task.getTitle());
            } else {
                rowItem.setTitle("");
            }

            if (task.getDescription() != null) {
                rowItem.setDescription(task.getDescription());
            } else {
                rowItem.setDescription("");
            }

            rowItem.setDueDate(task.getDueDate());
            rowItem.setIsFinished(task.isFinished());
            rowItem.setPriority(task.getPriority());
            rowItem.setNotification(task.isHasNotification());
            rowItem.setRepeating(this.db.isTaskRepeating(task));

            // An empty path is treated like no image, leaving the row's image path unset.
            if (task.getImagePath() != null && !task.getImagePath().isEmpty()) {
                rowItem.setImagePath(task.getImagePath());
            }

            rowItem.setTags(this.db.getTagsByTask(task));

            // Headers are built only for the scheduled list, only when the header preference is on
            // (it defaults to true), and only when SortUtils accepts the current sort.
            if (option.equals(SCHEDULED) && this.preferences.getBoolean("header", true) && SortUtils.headersCompatibleWithSort(this.preferences)) {
                // Tasks without a due date share key -1 with past tasks, so a single
                // past-or-no-date header serves both.
                if (rowItem.getDueDate().length() == 0 && !this.headerDays.contains(-1)) {
                    this.headerDays.add(-1);
                    RowItem noDateHeaderRow = new RowItem();
                    noDateHeaderRow.setIsHeader(true);
                    noDateHeaderRow.setTextColor(AttributeUtils.getAttributeValue(this.context, R.attr.customTextColor));
                    noDateHeaderRow.setHeaderText(this.context.getResources().getString(R.string.pastOrNoDueDate));
                    this.add(noDateHeaderRow);
                }

                if (rowItem.getDueDate().length() > 0) {
                    Calendar taskDate = Calendar.getInstance();
                    // Due dates are stored as epoch milliseconds in a string; the empty case was
                    // handled just above.
                    taskDate.setTimeInMillis(Long.parseLong(rowItem.getDueDate()));
                    // getDaysBetween never goes below 0, so a past due date also yields 0. That is
                    // why the today check below also requires the time to be after yesterday's
                    // last second.
                    long diff = getDaysBetween(calendarNow.getTime(), taskDate.getTime());

                    if ((yesterday.getTimeInMillis() >= taskDate.getTimeInMillis())
                            && !this.headerDays.contains(-1)) {
                        this.headerDays.add(-1);
                        RowItem pastHeaderRow = new RowItem();
                        pastHeaderRow.setTextColor(AttributeUtils.getAttributeValue(this.context, R.attr.customTextColor));
                        pastHeaderRow.setIsHeader(true);
                        pastHeaderRow.setHeaderText(this.context.getResources().getString(R.string.pastOrNoDueDate));
                        this.add(pastHeaderRow);
                    }

                    if (diff == 0 && (yesterday.getTimeInMillis() < taskDate.getTimeInMillis())
                            && !this.headerDays.contains(0)) {
                        this.headerDays.add(0);
                        RowItem headerRow = new RowItem();
                        headerRow.setTextColor(context.getResources().getColor(R.color.red));
                        headerRow.setIsHeader(true);
                        headerRow.setHeaderText(this.context.getResources().getString(R.string.today));
                        this.add(headerRow);
                    }
                    if (diff == 1 && !this.headerDays.contains(1)) {
                        this.headerDays.add(1);
                        RowItem headerRow = new RowItem();
                        headerRow.setTextColor(context.getResources().getColor(R.color.orange));
                        headerRow.setIsHeader(true);
                        headerRow.setHeaderText(this.context.getResources().getString(R.string.tomorrow));
                        this.add(headerRow);
                    }
                    if (diff == 2 && !this.headerDays.contains(2)) {
                        this.headerDays.add(2);
                        RowItem headerRow = new RowItem();
                        headerRow.setTextColor(context.getResources().getColor(R.color.green));
                        headerRow.setIsHeader(true);
                        headerRow.setHeaderText(this.context.getResources().getString(R.string.overmorrow));
                        this.add(headerRow);
                    }
                    // Days 3 and 4 share key 3, and days 5 and 6 below share key 4. For example, a
                    // task due in 6 days gets the fiveDaysAndMore header.
                    if (diff >= 3 && diff <= 4 && !this.headerDays.contains(3)) {
                        this.headerDays.add(3);
                        RowItem headerRow = new RowItem();
                        headerRow.setTextColor(context.getResources().getColor(R.color.green));
                        headerRow.setIsHeader(true);
                        headerRow.setHeaderText(this.context.getResources().getString(R.string.threeDaysAndMore));
                        this.add(headerRow);
                    }
                    if (diff >= 5 && diff <= 6 && !this.headerDays.contains(4)) {
                        this.headerDays.add(4);
                        RowItem headerRow = new RowItem();
                        headerRow.setTextColor(context.getResources().getColor(R.color.green));
                        headerRow.setIsHeader(true);
                        headerRow.setHeaderText(this.context.getResources().getString(R.string.fiveDaysAndMore));
                        this.add(headerRow);
                    }
                    if (diff >= 7 && !this.headerDays.contains(7)) {
                        this.headerDays.add(7);
                        RowItem headerRow = new RowItem();
                        headerRow.setTextColor(context.getResources().getColor(R.color.green));
                        headerRow.setIsHeader(true);
                        headerRow.setHeaderText(this.context.getResources().getString(R.string.sevenDaysAndMore));
                        this.add(headerRow);
                    }
                }
            }

            // add current task-item to adapter
            this.add(rowItem);
        }

        // All rows are copied into the adapter by now, so the cursor is closed here and the field
        // is not read again.
        cursor.close();
    }

    /**
     * Both dates are cut to midnight, and the start is then moved forward one calendar day at a
     * time until it reaches the end. Mon 22:00 to Wed 01:00 becomes Mon 00:00 to Wed 00:00 and
     * gives 2. The result is 0 when the end is the same day or earlier, and it is never negative.
     */
    public static long getDaysBetween(Date start, Date end) {
        Calendar startDay = ListAdapter.getDatePart(start);
        Calendar endDay = ListAdapter.getDatePart(end);

        long dayCount = 0;

        while (startDay.before(endDay)) {
            startDay.add(Calendar.DAY_OF_MONTH, 1);
            dayCount++;
        }

        return dayCount;
    }

    /**
     * Returns a Calendar at local midnight of the given date in the default time zone, so times
     * within one day compare as equal.
     */
    public static Calendar getDatePart(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0); // set hours to zero
        cal.set(Calendar.MINUTE, 0); // set minutes to zero
        cal.set(Calendar.SECOND, 0); // set seconds to zero
        cal.set(Calendar.MILLISECOND, 0); // set milliseconds to zero

        return cal;
    }

    /**
     * Reports stable IDs
     */
    @Override
    public boolean hasStableIds() {
        // Reports stable IDs, which getItemId below supplies.
        return true;
    }

    /**
     * Uses the item's hash code as its ID
     */
    @Override
    public long getItemId(final int position) {
        // The ID is whatever RowItem.hashCode returns for that row, so two rows with equal hashes
        // share an ID.
        return getItem(position).hashCode();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so every view
        // starts from the layout defaults.
        final RowItem rowItem = getItem(position);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row;

        // if the current row is intended to be a header row, set the specific header layout-file
        // to the row. else set the list_row.xml to it
        if (rowItem.isHeader()) {
            row = mInflater.inflate(R.layout.header, parent, false);
        } else {
            row = mInflater.inflate(R.layout.list_row, parent, false);
        }

        if (rowItem.isHeader()) {
            TextView headerTextView = row.findViewById(R.id.headerTextView);
            headerTextView.setText(rowItem.getHeaderText());
            headerTextView.setTextColor(rowItem.getTextColor());

            // Header rows cannot be clicked or selected.
            row.setEnabled(false);
            row.setOnClickListener(null);
        } else {
            // set every view in the row-layout-file to specific values depending if the
            // current row is for a scheduled or a finished task.

            CheckBox checkbox = row.findViewById(R.id.checkBox);
            // Finished rows start checked, so unchecking one moves the task back to the scheduled
            // list.
            if (this.option.equals(FINISHED)) {
                checkbox.setChecked(true);
            }
            // The tag has the form id-position. Task 42 shown at position 5 gets "42-5", which
            // onCheckedChanged splits again.
            checkbox.setTag(rowItem.getId() + "-" + position);
            // The listener is attached after the initial setChecked, so restoring the checked
            // state does not count as a user change.
            checkbox.setOnCheckedChangeListener(this);


            TextView titleTextView = row.findViewById(R.id.titleTextView);

            if (rowItem.getTitle() != null && rowItem.getTitle().length() > 0) {
                titleTextView.setVisibility(View.VISIBLE);

                // Margins below are 10 dp turned into pixels; at density 2.0 that is 20 px.
                float doptDensity = context.getResources().getDisplayMetrics().density;
                LinearLayout.LayoutParams myLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                titleTextView.setText(rowItem.getTitle());

                if (option.equals(FINISHED)) {
                    titleTextView.setPaintFlags(titleTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                // A title with no description gets 10 dp above and below.
                if (rowItem.getDescription().isEmpty()) {
                    int padding = (int) (10 * doptDensity);
                    myLayoutParams.setMargins(0, padding, 0, padding);
                    titleTextView.setLayoutParams(myLayoutParams);
                } else if (rowItem.getTitle().isEmpty() && rowItem.getDueDate().length() > 0) {
                    int padding = (int) (10 * doptDensity);
                    myLayoutParams.setMargins(0, padding, 0, 0);
                    titleTextView.setLayoutParams(myLayoutParams);
                }
            } else {
                titleTextView.setVisibility(View.GONE);
            }

            // set description-textview
            TextView descriptionTextView = row.findViewById(R.id.descriptionTextView);
            if (descriptionTextView.getVisibility() == View.GONE) {
                descriptionTextView.setVisibility(View.VISIBLE);
            }

            // set description text and margins
            if (rowItem.getDescription().length() > 0) {

                float doptDensity = context.getResources().getDisplayMetrics().density;
                LinearLayout.LayoutParams myLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                descriptionTextView.setText(rowItem.getDescription());

                if (option.equals(FINISHED)) {
                    descriptionTextView.setPaintFlags(titleTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }

                if (rowItem.getTitle().isEmpty() && rowItem.getDueDate().isEmpty()) {
                    int padding = (int) (10 * doptDensity);
                    myLayoutParams.setMargins(0, padding, 0, padding);
                    descriptionTextView.setLayoutParams(myLayoutParams);
                } else if (rowItem.getTitle().isEmpty() && rowItem.getDueDate().length() > 0) {
                    int padding = (int) (10 * doptDensity);
                    myLayoutParams.setMargins(0, padding, 0, padding);
                    descriptionTextView.setLayoutParams(myLayoutParams);
                } else if (rowItem.getTitle().length() > 0 && rowItem.getDueDate().isEmpty()) {
                    int padding = (int) (10 * doptDensity);
                    myLayoutParams.setMargins(0, 0, 0, padding);
                    descriptionTextView.setLayoutParams(myLayoutParams);
                } else {
                    int padding = (int) (0 * doptDensity);
                    myLayoutParams.setMargins(0, padding, 0, 0);
                    descriptionTextView.setLayoutParams(myLayoutParams);
                }
            } else {
                descriptionTextView.setVisibility(View.GONE);
            }

            // set due date to due-date-textview
            TextView dueDateTextView = row.findViewById(R.id.dueDateTextView);
            if (dueDateTextView.getVisibility() == View.GONE) {
                dueDateTextView.setVisibility(View.VISIBLE);
            }
            // A task without a due date shows no date line.
            if (rowItem.getDueDate().length() <= 0) {
                dueDateTextView.setVisibility(View.GONE);
            } else {
                // The stored epoch-millisecond string is parsed and formatted for display.
                dueDateTextView.setText(DateAndTimeUtils.getFormattedDateAndTime(this.context, new Date(Long.parseLong(rowItem.getDueDate()))));
                // if the current row is for a finished task, set thru-line to due-date-textview
                if (option.equals(FINISHED)) {
                    dueDateTextView.setPaintFlags(dueDateTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }

            ImageView imageView = row.findViewById(R.id.taskImageView);
            if (rowItem.getImagePath() != null && !rowItem.getImagePath().isEmpty()) {
                File imgFile = new File(rowItem.getImagePath());

                setTaskImage(imageView, imgFile);
            } else {
                imageView.setVisibility(View.GONE);
            }
            // Opens the image in another app through a FileProvider content URI whose authority is
            // the package name plus ".provider". The read grant lets that app open the file.
            imageView.setOnClickListener(v -> {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);

                File imgFile = new File(rowItem.getImagePath());

                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", imgFile);
                String mimeType = "image/*";
                intent.setDataAndType(uri, mimeType);

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                context.startActivity(intent);
            });

            // set alarm-imageview
            ImageView alarmImageView = row.findViewById(R.id.alarmImageView);
            if (alarmImageView.getVisibility() == View.GONE) {
                alarmImageView.setVisibility(View.VISIBLE);
            }
            // The bell appears only for tasks with a notification: coloured in the scheduled list
            // and crossed out in the finished list.
            if (rowItem.hasNotification()) {
                // if the current row is for a scheduled task, show a colored bell-imagview
                // if it's for a finished task, show a uncolored bell-imageview
                if (this.option.equals(SCHEDULED)) {
                    alarmImageView.setImageResource(R.drawable.bell_text_color);
                } else if (this.option.equals(FINISHED)) {
                    alarmImageView.setImageResource(R.drawable.belloff);
                }
            } else {
                // don't show the imageview if the task has no notification set
                alarmImageView.setVisibility(View.GONE);
            }

            // set priority-imageview depending on the priority
            ImageView priorityImageView = row.findViewById(R.id.priorityImageView);
            if (priorityImageView.getVisibility() == View.GONE) {
                priorityImageView.setVisibility(View.VISIBLE);
            }
            // Priority 1 is green, 2 orange and 3 red; 0 and any other value hide the icon.
            switch (rowItem.getPriority()) {
                case 0:
                    priorityImageView.setVisibility(View.GONE);
                    break;
                case 1:
                    priorityImageView.setImageResource(R.drawable.priority_green);
                    break;
                case 2:
                    priorityImageView.setImageResource(R.drawable.priority_orange);
                    break;
                case 3:
                    priorityImageView.setImageResource(R.drawable.priority_red);
                    break;
                default:
                    priorityImageView.setVisibility(View.GONE);
            }

            // set repeat-imageview depending isRepeating
            ImageView repeatImageView = row.findViewById(R.id.repeatImageView);
            if (rowItem.isRepeating()) {
                repeatImageView.setVisibility(View.VISIBLE);
            } else {
                repeatImageView.setVisibility(View.GONE);
            }

            HorizontalScrollView tagScrollView = row.findViewById(R.id.tagScrollView);
            LinearLayout tagLayout = row.findViewById(R.id.tagLayout);

            // Whether tag chips show their title text; it defaults to true.
            boolean isShowTitle = PreferencesUtils.getBooleanSharedPreferencesByResourceKey(context, R.string.keyShowTitleForTags, true);

            List<Tag> tags = rowItem.getTags();

            // Each tag becomes a small chip labelled with its custom title, or with its default
            // title when the custom one is empty. A task with no tags hides the whole tag strip.
            if (!tags.isEmpty()) {
                Stream
                        .of(tags)
                        .forEach(tag -> {
                            TagView tagView;
                            if (tag.getCustomTitle().isEmpty()) {
                                tagView = new TagView(context, tag.getId(), tag.getHexBackgroundColor(), tag.getDefaultTitle(), TagView.Size.SMALL, false, false, isShowTitle);
                            } else {
                                tagView = new TagView(context, tag.getId(), tag.getHexBackgroundColor(), tag.getCustomTitle(), TagView.Size.SMALL, false, false, isShowTitle);
                            }
                            tagLayout.addView(tagView);
                        });
            } else {
                tagScrollView.setVisibility(View.GONE);
            }

            // provide the row with the task-id which is set as the row's tag
            row.setTag(rowItem.getId() + "");

            TextView dividerTextView = row.findViewById(R.id.divider);
            // Without the card layout, rows get the edged background and may keep a divider; with
            // cards, the divider is always hidden.
            if (!this.preferences.getBoolean("card", false)) {
                // without the card layout, use the edged background
                row.setBackgroundResource(R.drawable.edgedbackground);

                if (this.preferences.getBoolean("divider", true)) {
                    // the last row and rows followed by a header need no divider-view, so hide it
                    if ((position == getCount() - 1) || ((getItem(position + 1) != null) && (position < getCount() - 1)
                            && (getItem(position + 1).isHeader()))) {
                        dividerTextView.setVisibility(View.GONE);
                    }
                } else {
                    dividerTextView.setVisibility(View.GONE);
                }
            } else {
                dividerTextView.setVisibility(View.GONE);
            }
        }

        return row;
    }

    /**
     * Picasso loads the file into the view with 3 dp rounded corners and a black border of width
     * 1. resize(200, 0) fixes the width at 200 px and lets Picasso keep the aspect ratio. A file
     * that fails to load shows the image-not-found drawable. Exceptions thrown while building the
     * request are caught here and do not reach getView.
     */
    private void setTaskImage(ImageView imageView, File imgFile) {
        try {
            Transformation transformation = new RoundedTransformationBuilder()
                    .cornerRadiusDp(3)
                    .borderColor(context.getResources().getColor(R.color.black))
                    .borderWidth(1)
                    .oval(false)
                    .build();

            RequestCreator picasso = Picasso.get().load(imgFile);
            picasso.transform(transformation).resize(200, 0).centerInside().error(R.drawable.image_not_found).into(imageView);
        } catch (final Exception e) {
            System.out.println();
        }
    }

    /**
     * Flow for a change on a free adapter: lock both lists, find the row view, update the database
     * and the alarm, show a snackbar, and after 500 ms start the slide or the delete. The row is
     * removed only in the later callback.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            // isEditable lets only one checkbox move run at a time. Both lists stay disabled until
            // onAnimationEnd, or startDeleteThread when nothing animates, turns them back on. A
            // check made in the meantime is reverted in the else branch below.
            if (isEditable) {
                // disable both lists that they cannot be manipulated during an animation
                this.mainActivity.getScheduledListView().setEnabled(false);
                this.mainActivity.getFinishedListView().setEnabled(false);

                this.isEditable = false;

                // get task-id and row number from the checkbox's tag.
                String info = (String) buttonView.getTag();
                // Splits the tag set in getView; "42-5" gives task id 42 and adapter position 5.
                int rowId = Integer.parseInt(info.substring(0, info.indexOf("-")));
                int elementNumber = Integer.parseInt(info.substring(info.indexOf("-")+1));
                View v = null;

                // save this position in a global variable so it can be used afterwards within the animation listener
                this.positionToRemove = elementNumber;

                // When the row is off screen, getViewByPosition returns a detached view. Animating
                // it shows nothing, but onAnimationEnd still fires and removes the row.
                if (this.option.equals(FINISHED)) {
                    v = getViewByPosition(elementNumber, this.mainActivity.getFinishedListView());
                } else if (this.option.equals(SCHEDULED)) {
                    v = getViewByPosition(elementNumber, this.mainActivity.getScheduledListView());
                }

                if (isChecked) {
                    // if check is set to true, return the task as a finished task
                    Intent intent = new Intent(this.context, Receiver.class);

                    // The intent and request code match those of the task's alarm, and intent
                    // matching ignores extras, so this cancels the pending reminder.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, rowId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    this.alarmManager.cancel(pendingIntent);

                    // if the app should delete finished tasks immediately, delete the current task
                    if (this.preferences.getBoolean("deleteFinished", false)) {
                        this.db.deleteTask(rowId + "");

                        this.showSnackbar(this.context.getResources().getString(R.string.taskDeleted));

                        this.handler.postDelayed(startDeleteThread, 500);
                    }
                    // else set the task to finished in the database
                    else {
                        // Marks the task finished and stores the current time in milliseconds as
                        // its finish time.
                        this.db.setTaskFinished(rowId, true, String.valueOf(Calendar.getInstance().getTimeInMillis()));

                        // cancel the current notification
                        this.notificationManager.cancel(rowId);

                        // Slides the row one screen width to the right; startAnimationThread
                        // starts it after the snackbar has appeared.
                        this.moveRight = ObjectAnimator.ofFloat(v, "translationX", 0f, this.screenOptions.getScreenWidth());
                        this.moveRight.addListener(this);
                        this.moveRight.setDuration(300);

                        this.showSnackbar(this.context.getResources().getString(R.string.movedToFinished));

                        this.handler.postDelayed(startAnimationThread, 500);
                    }

                    // getCount here still includes the row being moved, because the removal
                    // happens in a later callback.
                    if (getCount() > 0) {
                        this.mainActivity.getNoScheduledTasksTextView().setVisibility(View.INVISIBLE);
                    } else {
                        this.mainActivity.getNoScheduledTasksTextView().setVisibility(View.VISIBLE);
                    }
                } else {
                    // if checkbox is set to false
                    this.db.setTaskFinished(rowId, false, "");
                    Cursor cursor = this.db.getTaskByid((int) rowId);
                    cursor.moveToFirst();

                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String description = cursor.getString(cursor.getColumnIndex("description"));
                    String dueDate = cursor.getString(cursor.getColumnIndex("due_date"));
                    int hasNotification = cursor.getInt(cursor.getColumnIndex("hasNotification"));

                    cursor.close();

                    Calendar calendar = Calendar.getInstance();
                    // if the task for which the check was removed has a notification associated
                    // with it and its due date is in the future, set a new alarm
                    if (hasNotification == 1 && (Long.parseLong(dueDate) > calendar.getTimeInMillis())) {
                        Intent intent = new Intent(this.context, Receiver.class);
                        // The reminder text is the description, or the title when the description
                        // is empty; the task id is passed as a long.
                        intent.putExtra("id", (long) rowId);
                        if (description.length() > 0) {
                            intent.putExtra("content", description);
                        } else {
                            intent.putExtra("content", title);
                        }
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, rowId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze;
                        // older versions use setExact.
                        if (Build.VERSION.SDK_INT >= 23) {
                            this.alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, Long.parseLong(dueDate), pendingIntent);
                        } else {
                            this.alarmManager.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(dueDate), pendingIntent);
                        }
                    }

                    // Slides the row one screen width to the left, the mirror of moveRight.
                    this.moveLeft = ObjectAnimator.ofFloat(v, "translationX", 0f, this.screenOptions.getScreenWidth() * -1);
                    this.moveLeft.addListener(this);
                    this.moveLeft.setDuration(300);

                    this.showSnackbar(this.context.getResources().getString(R.string.movedToScheduled));
                    if (getCount() > 0) {
                        this.mainActivity.getNoFinishedTasksTextView().setVisibility(View.INVISIBLE);
                    } else {
                        this.mainActivity.getNoFinishedTasksTextView().setVisibility(View.VISIBLE);
                    }

                    this.handler.postDelayed(startAnimationThread, 500);
                }

                // Stops the same checkbox from being toggled again before its row is removed.
                buttonView.setClickable(false);
            } else {
                // if an list-manipulation is already running, don't change the checkbox
                if (isChecked) {
                    buttonView.setChecked(false);
                } else {
                    buttonView.setChecked(true);
                }
            }
        } catch (Exception e) {
            // ignore errors to prevent an app crash
        }

        // Runs on every call, including a reverted toggle, so the open-task count is refreshed.
        this.mainActivity.updateOpenTasksText();
    }

    /**
     * Runs deletePosition after a delay
     */
    final Runnable startDeleteThread = new Runnable() {
        @Override
        public void run() {
            deletePosition();
            // No animation ends on this path, so the lists are turned back on here.
            isEditable = true;
            mainActivity.getScheduledListView().setEnabled(true);
            mainActivity.getFinishedListView().setEnabled(true);
        }
    };

    /**
     * Starts the move animation for the current list
     */
    final Runnable startAnimationThread = new Runnable() {
        @Override
        public void run() {
            if (option.equals(FINISHED)) {
                moveLeft.start();
            } else if (option.equals(SCHEDULED)) {
                moveRight.start();
            }
        }
    };

    /**
     * Removes the saved row, then at most one header left without tasks. One removal can empty at
     * most one group. For example, removing position 1 from [H0, T1, H1, T2] leaves [H0, H1, T2],
     * and H0 is then dropped because the next item is a header. If only a header is left, it is
     * removed.
     */
    public void deletePosition() {
        this.remove(this.positionToRemove);

        if (this.getCount() == 1 && this.getItem(0).isHeader()) {
            this.remove(0);
        } else {
            for (int i = 0; i < getCount(); i++) {
                if (this.getItem(i).isHeader()) {
                    if (i == (getCount() - 1)) {
                        this.remove(i);
                        break;
                    }
                    if (i + 1 < (getCount() - 1) && this.getItem(i + 1).isHeader()) {
                        this.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reuses convertView when given one; otherwise the undo layout is inflated.
     */
    @Override
    public View getUndoView(int position, View convertView, ViewGroup parent) {
        View undoView;
        if (convertView == null) {
            undoView = LayoutInflater.from(context).inflate(R.layout.undo_row, parent, false);
        } else {
            undoView = convertView;
        }

        return undoView;
    }

    /**
     * Show a snackbar at the bottom of the screen
     */
    public void showSnackbar(String text) {
        Snackbar snackbar = Snackbar.make(this.mainActivity.findViewById(R.id.drawer_layout), text,
                Snackbar.LENGTH_LONG).setAction("Action", null);

        snackbar.show();
        View sbView = snackbar.getView();

        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(this.mainActivity.getResources().getColor(R.color.white));
    }

    @Override
    public View getUndoClickView(View view) {
        // The undo button inside the undo view is what reverts a dismissal.
        return view.findViewById(R.id.undo_row_undobutton);
    }


    /**
     * Returns the View at the given position in the ListView
     */
    public View getViewByPosition(final int position, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    /**
     * Both slide animations end here. The moved row is removed, the header tidy-up runs only for
     * the scheduled list, both lists are unlocked, MainActivity sets this list's adapter again,
     * and the constructor's callback runs.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        this.remove(this.positionToRemove);

        if (this.option.equals(SCHEDULED)) {
            if (this.getCount() == 1 && this.getItem(0).isHeader()) {
                this.remove(0);
            } else {
                for (int i = 0; i < getCount(); i++) {
                    if (this.getItem(i).isHeader()) {
                        if (i == (getCount() - 1)) {
                            this.remove(i);
                            break;
                        }
                        if (i + 1 < (getCount() - 1) && this.getItem(i + 1).isHeader()) {
                            this.remove(i);
                            break;
                        }
                    }
                }
            }
        }

        this.isEditable = true;
        this.mainActivity.getScheduledListView().setEnabled(true);
        this.mainActivity.getFinishedListView().setEnabled(true);

        if (this.option.equals(SCHEDULED)) {
            // MainActivity is asked to set this list's adapter again after the move.
            this.mainActivity.setScheduledAdapter();
        } else if (this.option.equals(FINISHED)) {
            this.mainActivity.setFinishedAdapter();
        }

        // The callback passed to the constructor runs once per completed move.
        this.onCheckboxListener.run();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    public String getOption() {
        return this.option;
    }

    /**
     * Changes only the option used by later branches; the rows already loaded are not queried
     * again.
     */
    public void setOption(String option) {
        this.option = option;
    }

    /**
     * Stored by reference; an empty query later publishes this same list.
     */
    public void setInitialList(ArrayList<RowItem> initialList) {
        this.initialList = initialList;
    }

    public ArrayList<RowItem> getInitialList() {
        return this.initialList;
    }

    /**
     * Each call returns a new Filter. performFiltering runs off the UI thread and keeps rows whose
     * title or description contains the query, ignoring case under the default locale.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // A query is lowercased once here so each row comparison only lowercases the row
                // text.
                String query = constraint.toString().toLowerCase();

                // An empty query restores the whole unfiltered list.
                if (query.isEmpty()) {
                    results.values = initialList;
                    results.count = initialList.size();

                    return results;
                }

                List<RowItem> rowItemList = Stream
                        .of(initialList)
                        .filter(item -> (item.getTitle() != null && !item.getTitle().isEmpty() &&
                                item.getTitle().toLowerCase().contains(query)) ||
                                (item.getDescription() != null && !item.getDescription().isEmpty() &&
                                        item.getDescription().toLowerCase().contains(query)))
                        .toList();

                results.values = rowItemList;
                results.count = rowItemList.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and replaces the adapter contents with the matching rows,
                // then redraws the list.
                if (results.values != null) {
                    clear();
                    addAll((ArrayList<RowItem>) results.values);
                    notifyDataSetChanged();
                }
            }
        };
    }
}
