/*
 * Caches one task row's child views by id and wires its three listeners. A tap calls
 * taskListener.onTaskClick, a checkbox change calls dataListener.onTaskChecked, and a long press
 * goes to TaskShareListener. Both the card and plain row layouts are bound through this class, so
 * each must define every id looked up here.
 */
package ui.tasklist;

import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brisavan.todoreminderpro.R;

public final class TaskViewHolder extends RecyclerView.ViewHolder {
    public final TaskAdapter adapter;
    public final CheckBox checkBox;
    public final TextView dividerView;
    public final TextView dueDateView;
    public final TextView descriptionView;
    public final TextView titleView;
    public final ImageView alarmView;
    public final ImageView repeatView;
    public final ImageView priorityView;
    public HorizontalScrollView tagScrollView;
    public final LinearLayout tagLayout;
    public final ImageView taskImageView;

    public TaskViewHolder(TaskAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        // The share listener keeps this holder and reads its current position on each press, so it
        // stays valid after the holder is rebound to another row.
        view.setOnLongClickListener(new TaskShareListener(this));
        this.titleView = view.findViewById(R.id.titleTextView);
        this.descriptionView = view.findViewById(R.id.descriptionTextView);
        this.dueDateView = view.findViewById(R.id.dueDateTextView);
        this.priorityView = view.findViewById(R.id.priorityImageView);
        this.alarmView = view.findViewById(R.id.alarmImageView);
        this.repeatView = view.findViewById(R.id.repeatImageView);
        this.tagScrollView = view.findViewById(R.id.tagScrollView);
        this.checkBox = view.findViewById(R.id.checkBox);
        this.taskImageView = view.findViewById(R.id.taskImageView);
        this.tagLayout = view.findViewById(R.id.tagLayout);
        this.dividerView = view.findViewById(R.id.divider);
        view.setOnClickListener(v -> adapter.taskListener.onTaskClick(this));
        // CompoundButton calls this listener whenever setChecked changes the state. TaskAdapter's
        // setChecked during binding therefore reaches onTaskChecked when it flips a recycled box.
        this.checkBox.setOnCheckedChangeListener((button, checked) -> adapter.dataListener.onTaskChecked(this, checked));
    }
}
