/*
 * Shows a list of RowItems in a RecyclerView, either as section headers (view type 0) or as task
 * rows (view type 1). The "card" preference picks the task layout. onBindViewHolder first resets
 * each recycled view's visibility, colour and icon, then applies the row's title, description, due
 * date, image, alarm, priority, repeat, tags and divider. When cardMode is false, entries are
 * drawn checked and struck through, and overdue rows turn red only when cardMode is true and
 * "dueRed" is set (default true). removeItem deletes a row and also the header above it once that
 * header has no tasks left. Filtering is delegated to TaskFilter.
 */
package ui.tasklist;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brisavan.todoreminderpro.BaseActivity;
import com.brisavan.todoreminderpro.DateAndTimeUtils;
import com.brisavan.todoreminderpro.MainActions;
import com.brisavan.todoreminderpro.R;
import com.brisavan.todoreminderpro.RowItem;
import com.brisavan.todoreminderpro.ThemeAttributes;
import com.brisavan.todoreminderpro.helper.PremiumHelper;
import com.brisavan.todoreminderpro.utils.PreferencesUtils;
import com.annimon.stream.Stream;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import files.FileUtils;

import filters.TaskFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tags.TagChipBinder;

public final class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public final BaseActivity activity;
    /**
     * Decides two things: whether rows are drawn checked and struck through (false), and whether
     * overdue colouring can apply at all (true).
     */
    public final boolean cardMode;
    /**
     * Row taps go to taskListener and checkbox changes go to dataListener. Both calls are made
     * from TaskViewHolder.
     */
    public final ListEventListener taskListener;
    public final ItemEventListener dataListener;
    /**
     * Stored as given, not copied. It drives the count, view types, binding and removals, so the
     * caller and TaskAdapter see the same changes.
     */
    public final ArrayList items;
    public ArrayList filteredItems;
    public final PremiumHelper settings = PremiumHelper.getInstance();
    /**
     * Read on every bind and every holder creation for the keys "card", "divider" and "dueRed".
     */
    public final SharedPreferences preferences;

    /**
     * One MainActions type fills both listener roles. The same object may be passed twice.
     */
    public TaskAdapter(ArrayList arrayList, BaseActivity baseActivity, boolean cardMode, SharedPreferences sharedPreferences, MainActions taskListener, MainActions dataListener) {
        this.items = arrayList;
        this.activity = baseActivity;
        this.cardMode = cardMode;
        this.preferences = sharedPreferences;
        this.taskListener = taskListener;
        this.dataListener = dataListener;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // A header maps to 0 and everything else to 1. onCreateViewHolder relies on 0 to inflate
        // the header layout.
        return !((RowItem) this.items.get(position)).isHeader ? 1 : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The current time is captured once, so every overdue check within one bind compares
        // against the same instant. For example, a due time of 1000 ms with now at 2000 ms counts
        // as overdue.
        Calendar calendar = Calendar.getInstance();
        RowItem data = (RowItem) this.items.get(position);
        // Headers return early. They are disabled and have their click listener removed, so none
        // of the task logic below reaches them.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            String headerText = data.headerText;
            TextView textView = headerViewHolder.headerTextView;
            textView.setText(headerText);
            textView.setTextColor(data.textColor);
            textView.setEnabled(false);
            textView.setOnClickListener(null);
            return;
        }
        TaskViewHolder taskViewHolder = (TaskViewHolder) holder;
        String title = data.title;
        TextView titleView = taskViewHolder.titleView;
        titleView.setText(title);
        boolean cardMode = this.cardMode;
        // When cardMode is false, the checkbox is checked and the texts are struck through.
        if (cardMode) {
            taskViewHolder.checkBox.setChecked(false);
        } else {
            taskViewHolder.checkBox.setChecked(true);
        }
        AppCompatActivity activityBase = this.activity;
        // The colour is reset to the theme's text colour before any red override, because a
        // recycled holder may still carry red from an earlier overdue row.
        titleView.setTextColor(ThemeAttributes.resolveThemeValue(activityBase, R.attr.customTextColor));
        if (titleView.getVisibility() == View.GONE) {
            titleView.setVisibility(View.VISIBLE);
        }
        SharedPreferences preferences = this.preferences;
        ImageView alarmView = taskViewHolder.alarmView;
        ImageView priorityView = taskViewHolder.priorityView;
        ImageView repeatView = taskViewHolder.repeatView;
        // A null or empty title hides the view. Title, description and dueDate are later used
        // without null checks, so RowItem needs empty strings rather than nulls for them.
        if (title == null || title.length() <= 0) {
            titleView.setVisibility(View.GONE);
        } else {
            String titleText = data.title;
            if (titleText != null && !titleText.isEmpty()) {
                titleView.setText(titleText);
            } else {
                titleView.setVisibility(View.GONE);
            }
            if (!cardMode) {
                // OR keeps the existing paint flags and adds the strike-through bit.
                titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            if (data.description.isEmpty()) {
                // The margins are zeroed when the title stands alone.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 0);
                titleView.setLayoutParams(layoutParams);
            }
            // dueDate holds epoch milliseconds as text, and Long.parseLong throws on anything
            // non-numeric. A row counts as overdue only when now is strictly later than that time.
            if (data.dueDate.length() > 0 && cardMode && preferences.getBoolean("dueRed", true)) {
                Calendar dueCalendar = Calendar.getInstance();
                dueCalendar.setTimeInMillis(Long.parseLong(data.dueDate));
                if (calendar.getTime().getTime() > dueCalendar.getTime().getTime()) {
                    titleView.setTextColor(activityBase.getResources().getColor(R.color.red2));
                }
            }
        }
        int descriptionColor = ThemeAttributes.resolveThemeValue(activityBase, R.attr.customTextColor);
        TextView descriptionView = taskViewHolder.descriptionView;
        descriptionView.setTextColor(descriptionColor);
        if (descriptionView.getVisibility() == View.GONE) {
            descriptionView.setVisibility(View.VISIBLE);
        }
        if (data.description.length() <= 0) {
            descriptionView.setVisibility(View.GONE);
        } else {
            String description = data.description;
            if (description != null && !description.isEmpty()) {
                descriptionView.setText(description);
            } else {
                descriptionView.setVisibility(View.GONE);
            }
            if (!cardMode) {
                descriptionView.setPaintFlags(descriptionView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // The margins are zeroed only when the description is the only text on the row, with
            // no title and no due date.
            if (data.title.isEmpty() && data.dueDate.isEmpty()) {
                LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                descriptionParams.setMargins(0, 0, 0, 0);
                descriptionView.setLayoutParams(descriptionParams);
            }
            if (data.dueDate.length() > 0 && cardMode && preferences.getBoolean("dueRed", true)) {
                Calendar dueCalendar = Calendar.getInstance();
                dueCalendar.setTimeInMillis(Long.parseLong(data.dueDate));
                if (calendar.getTime().getTime() > dueCalendar.getTime().getTime()) {
                    descriptionView.setTextColor(activityBase.getResources().getColor(R.color.red2));
                }
            }
        }
        TextView dueDateView = taskViewHolder.dueDateView;
        int dueDateColor = ThemeAttributes.resolveThemeValue(activityBase, R.attr.customTextColor);
        dueDateView.setTextColor(dueDateColor);
        if (dueDateView.getVisibility() == View.GONE) {
            dueDateView.setVisibility(View.VISIBLE);
        }
        // An empty dueDate hides the view. Otherwise the millisecond value is formatted for
        // display by DateAndTimeUtils.
        if (data.dueDate.length() <= 0) {
            dueDateView.setVisibility(View.GONE);
        } else {
            String dueDate = data.dueDate;
            if (dueDate != null && !dueDate.isEmpty()) {
                dueDateView.setText(DateAndTimeUtils.getFormattedDateAndTime(activityBase, new Date(Long.parseLong(dueDate))));
            } else {
                dueDateView.setVisibility(View.GONE);
            }
            // Red is applied only in cardMode, matching the title and description checks above.
            if (preferences.getBoolean("dueRed", true) && cardMode) {
                Calendar dueCalendar = Calendar.getInstance();
                dueCalendar.setTimeInMillis(Long.parseLong(data.dueDate));
                if (calendar.getTime().getTime() > dueCalendar.getTime().getTime()) {
                    dueDateView.setTextColor(activityBase.getResources().getColor(R.color.red2));
                }
            }
            if (!cardMode) {
                dueDateView.setPaintFlags(dueDateView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
        ImageView taskImageView = taskViewHolder.taskImageView;
        taskImageView.setVisibility(View.VISIBLE);
        String imagePath = data.imagePath;
        if (imagePath != null && !imagePath.isEmpty()) {
            // PDF attachments are shown through a preview image
            loadImage(taskImageView, imagePath.toLowerCase().endsWith(".pdf") ? new File(FileUtils.getPdfPreviewPath(activityBase, imagePath)) : new File(imagePath));
        } else {
            taskImageView.setVisibility(View.GONE);
        }
        // The listener is installed even when there is no image. In that case the view is GONE and
        // cannot be tapped.
        taskImageView.setOnClickListener(v -> FileUtils.openFile(activityBase, imagePath.toLowerCase().endsWith(".pdf") ? "application/pdf" : "image/*", imagePath));
        // The icon is reset to the plain bell first, so a recycled red or crossed-out bell does
        // not carry over.
        alarmView.setImageResource(R.drawable.bell_text_color);
        if (alarmView.getVisibility() == View.GONE) {
            alarmView.setVisibility(View.VISIBLE);
        }
        // With a notification, cardMode shows the plain bell, or the red bell when overdue and
        // "dueRed" is set. Otherwise the bell-off icon is shown.
        if (data.hasNotification) {
            if (cardMode) {
                alarmView.setImageResource(R.drawable.bell_text_color);
                if (data.dueDate.length() > 0 && preferences.getBoolean("dueRed", true)) {
                    Calendar dueCalendar = Calendar.getInstance();
                    dueCalendar.setTimeInMillis(Long.parseLong(data.dueDate));
                    if (calendar.getTime().getTime() > dueCalendar.getTime().getTime()) {
                        alarmView.setImageResource(R.drawable.bell_red);
                    }
                }
            } else if (!cardMode) {
                alarmView.setImageResource(R.drawable.bell_off_text_color);
            }
        } else {
            alarmView.setVisibility(View.GONE);
        }
        if (priorityView.getVisibility() == View.GONE) {
            priorityView.setVisibility(View.VISIBLE);
        }
        // Priority 1 is green, 2 is orange and 3 is red. Priority 0 and any other value, such as
        // 5, hide the view.
        int priority = data.priority;
        if (priority != 0) {
            if (priority == 1) {
                priorityView.setImageResource(R.drawable.priority_green);
            } else if (priority != 2) {
                if (priority != 3) {
                    priorityView.setVisibility(View.GONE);
                } else {
                    priorityView.setImageResource(R.drawable.priority_red);
                }
            } else {
                priorityView.setImageResource(R.drawable.priority_orange);
            }
        } else {
            priorityView.setVisibility(View.GONE);
        }
        // The repeat icon turns red only when dueDate is set, "dueRed" is on, the row is overdue
        // and cardMode is true. Otherwise it stays at the reset icon.
        repeatView.setImageResource(R.drawable.repeat_text_color);
        if (repeatView.getVisibility() == View.GONE) {
            repeatView.setVisibility(View.VISIBLE);
        }
        if (data.isRepeating) {
            repeatView.setVisibility(View.VISIBLE);
            if (data.dueDate.length() > 0 && preferences.getBoolean("dueRed", true)) {
                Calendar dueCalendar = Calendar.getInstance();
                dueCalendar.setTimeInMillis(Long.parseLong(data.dueDate));
                if (calendar.getTime().getTime() > dueCalendar.getTime().getTime() && cardMode) {
                    repeatView.setImageResource(R.drawable.repeat_red);
                }
            }
        } else {
            repeatView.setVisibility(View.GONE);
        }
        HorizontalScrollView horizontalScrollView = taskViewHolder.tagScrollView;
        if (horizontalScrollView.getVisibility() == View.GONE) {
            horizontalScrollView.setVisibility(View.VISIBLE);
        }
        // Read on every bind, defaulting to true, and passed to each TagChipBinder.
        boolean showTitleForTags = PreferencesUtils.getBooleanSharedPreferencesByResourceKey(activityBase, R.string.keyShowTitleForTags, true);
        List list = data.tags;
        LinearLayout linearLayout = taskViewHolder.tagLayout;
        // Old chips are removed first, so a recycled row does not collect tags from earlier binds.
        linearLayout.removeAllViews();
        if (!list.isEmpty()) {
            // One TagChipBinder is built for the whole row and applied to each tag in order.
            Stream.of((List) list).forEach(new TagChipBinder(this, showTitleForTags, data, taskViewHolder));
        } else {
            horizontalScrollView.setVisibility(View.GONE);
        }
        TextView dividerView = taskViewHolder.dividerView;
        dividerView.setVisibility(View.VISIBLE);
        // the divider stays visible unless the next row is a header
        if (!preferences.getBoolean("card", false) && preferences.getBoolean("divider", true) && position != this.items.size() - 1) {
            int next = position + 1;
            if (this.items.get(next) == null || position >= this.items.size() - 1 || !((RowItem) this.items.get(next)).isHeader) {
                return;
            }
        }
        // This point is reached for the card layout, when the "divider" preference is off, on the
        // last row, or when the next row is a header.
        dividerView.setVisibility(View.GONE);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        if (viewType == 0) {
            return new HeaderViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.header, recyclerView, false));
        }
        // The layout is chosen when the holder is created. Changing "card" affects only holders
        // made afterwards.
        if (this.preferences.getBoolean("card", false)) {
            return new TaskViewHolder(this, LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.list_row_card, recyclerView, false));
        }
        return new TaskViewHolder(this, LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.list_row, recyclerView, false));
    }

    @Override
    public Filter getFilter() {
        // A new TaskFilter is made on every call, each bound to this adapter.
        return new TaskFilter(this);
    }

    /**
     * Removes the row and notifies the view, then walks backwards to the nearest header. If no
     * task rows remain between that header and the next header or the end of the list, the header
     * is removed too and true is returned. For example, [H1, T1, H2, T2] with position 1 removed
     * becomes [H1, H2, T2], and then [H2, T2], returning true. An out-of-range position makes
     * ArrayList.remove throw.
     */
    public boolean removeItem(int position) {
        ArrayList arrayList = this.items;
        arrayList.remove(position);
        notifyItemRemoved(position);
        int index = position - 1;
        int headerIndex = -1;
        while (true) {
            if (index < 0) {
                break;
            }
            if (getItemViewType(index) == 0) {
                headerIndex = index;
                break;
            }
            index--;
        }
        if (headerIndex == -1 || headerIndex >= arrayList.size() || !((RowItem) arrayList.get(headerIndex)).isHeader) {
            return false;
        }
        int taskCount = 0;
        for (int i = headerIndex + 1; i < arrayList.size() && !((RowItem) arrayList.get(i)).isHeader; i++) {
            taskCount++;
        }
        // The method returns false when there is no header above the row or the header still has
        // tasks under it.
        if (taskCount != 0) {
            return false;
        }
        // remove a header that no longer has tasks below it
        arrayList.remove(headerIndex);
        notifyItemRemoved(headerIndex);
        return true;
    }

    /**
     * Loads the file into a 200 by 200 center-cropped thumbnail through Picasso, with a corner
     * radius of 3, a 1-wide grayDark border and the image_not_found fallback on error. An
     * exception while building the request stops before loading. Either failure prints an empty
     * line and is otherwise swallowed.
     */
    public void loadImage(ImageView imageView, File file) {
        Transformation transformation;
        RequestCreator request;
        try {
            RoundedTransformationBuilder borderOptions = new RoundedTransformationBuilder();
            borderOptions.cornerRadius(3.0f);
            borderOptions.borderColor(ColorStateList.valueOf(this.activity.getResources().getColor(R.color.grayDark)));
            borderOptions.borderWidth(1.0f);
            borderOptions.oval(false);
            transformation = borderOptions.build();
            request = Picasso.get().load(file);
        } catch (Exception e) {
            System.out.println();
            return;
        }
        try {
            request.transform(transformation);
            request.resize(200, 200);
            request.centerCrop();
            request.error(R.drawable.image_not_found);
            request.into(imageView);
        } catch (Exception e) {
            System.out.println();
        }
    }
}
