/*
 * Serves as the click handler for both parts of a TagView, chosen by an action code. Code 0
 * toggles the tag's selection, redraws its stroke and reports the change to the select listener.
 * Any other code removes the tag from an EditActivity through the close listener and swaps the tag
 * area for an image when no tags remain.
 */
package tags;

import android.view.View;

import com.brisavan.todoreminderpro.EditActivity;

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
                // The flag is flipped before updateStroke so the stroke shows the new selection.
                tagView.selected = !tagView.selected;
                tagView.updateStroke();
                OnSelectListener onSelectListener = tagView.onSelectListener;
                if (onSelectListener != null) {
                    onSelectListener.onSelect(tagView.getTagId(), tagView.selected);
                    break;
                }
                break;
            default:
                OnCloseListener onCloseListener = tagView.onCloseListener;
                if (onCloseListener != null) {
                    String tagId = tagView.getTagId();
                    // The close listener is not called; it is cast to ChipCloseListener to reach
                    // its activity and tag view, so any other listener type throws
                    // ClassCastException here.
                    EditActivity editActivity = (EditActivity) ((ChipCloseListener) onCloseListener).activity;
                    TagView tagViewToRemove = (TagView) ((ChipCloseListener) onCloseListener).tagView;
                    editActivity.selectedTags.remove(tagId);
                    editActivity.tagLayout.removeView(tagViewToRemove);
                    // Once the last selected tag is removed, the scroll view hides and the image
                    // view shows in its place.
                    if (editActivity.selectedTags.isEmpty()) {
                        editActivity.tagScrollView.setVisibility(View.GONE);
                        editActivity.tagImageView.setVisibility(View.VISIBLE);
                    }
                }
                break;

        }
    }
}
