/*
 * Consumes a row's tags one by one and adds a small TagView for each to the holder's tag layout.
 */
package tags;

import com.annimon.stream.function.Consumer;
import com.brisavan.todoreminderpro.RowItem;
import com.brisavan.todoreminderpro.model.Tag;

import ui.tasklist.TaskAdapter;
import ui.tasklist.TaskViewHolder;

/**
 * Adds one small chip per tag of a task row; the chip shows the tag's title when showTitle is set.
 */
public final class TagChipBinder implements Consumer<Tag> {
    public final TaskAdapter adapter;
    public final boolean showTitle;
    public final RowItem rowItem;
    public final TaskViewHolder holder;

    public TagChipBinder(TaskAdapter adapter, boolean showTitle, RowItem rowItem, TaskViewHolder holder) {
        this.adapter = adapter;
        this.showTitle = showTitle;
        this.rowItem = rowItem;
        this.holder = holder;
    }

    @Override
    public void accept(Tag tag) {
        // The TagView takes the adapter's activity as its context. An empty custom title falls
        // back to the default one.
        TagView tagView = new TagView(adapter.activity, tag.getId(), tag.getHexBackgroundColor(),
                tag.getCustomTitle().isEmpty() ? tag.getDefaultTitle() : tag.getCustomTitle(),
                TagSize.SMALL, false, false, showTitle);
        // Chips are appended to whatever the layout already holds.
        holder.tagLayout.addView(tagView);
    }
}
