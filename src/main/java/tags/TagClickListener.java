package tags;

import android.view.View;

import com.brisavan.todoreminderpro.EditActivity;

/**
 * Shared listener for both tag actions: code 0 toggles selection, any other code runs the close
 * handling.
 */
public final class TagClickListener implements View.OnClickListener {
    public final TagView tagView;
    public final int action;

    public TagClickListener(TagView view, int actionCode){
        action = actionCode;
        tagView = view;
    }


    @Override
    public final void onClick(View v) {
        switch (action){
            case 0:
                TagView tagView2 = tagView;
                // The flag flips before the stroke redraw and the callback, so both see the new
                // state.
                tagView2.selected = !tagView2.selected;
                tagView2.updateStroke();
                OnSelectListener onSelectListener2 = tagView2.onSelectListener;
                if (onSelectListener2 != null) {
                    onSelectListener2.onSelect(tagView2.getTagId(), tagView2.selected);
                    break;
                }
                break;
            default:
                OnCloseListener onCloseListener2 = tagView.onCloseListener;
                if (onCloseListener2 != null) {
                    String tagId = tagView.getTagId();
                    // Both casts require the close listener to be a ChipCloseListener; any other
                    // type throws ClassCastException.
                    EditActivity editActivity = (EditActivity) ((ChipCloseListener) onCloseListener2).activity;
                    TagView tagViewToRemove = (TagView) ((ChipCloseListener) onCloseListener2).tagView;
                    editActivity.selectedTags.remove(tagId);
                    editActivity.tagLayout.removeView(tagViewToRemove);
                    // Once the last tag is removed, the scroll view hides and the image view shows
                    // in its place.
                    if (editActivity.selectedTags.isEmpty()) {
                        editActivity.tagScrollView.setVisibility(View.GONE);
                        editActivity.tagImageView.setVisibility(View.VISIBLE);
                    }
                }
                break;

        }
    }
}
