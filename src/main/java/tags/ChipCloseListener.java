/*
 * Pairs an EditActivity with the TagView whose close button was pressed, for code that casts an
 * OnCloseListener back to this type.
 */
package tags;

import com.brisavan.todoreminderpro.EditActivity;

/**
 * The close target of a chip in the editor: the editor and the chip that its close button removes.
 */
public final class ChipCloseListener implements OnCloseListener {
    public final EditActivity activity;
    public final TagView tagView;

    public ChipCloseListener(EditActivity activity, TagView tagView) {
        this.activity = activity;
        this.tagView = tagView;
    }
}
