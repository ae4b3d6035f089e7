/*
 * Declares a callback told a tag's id and its new selected flag.
 */
package tags;

public interface OnSelectListener {
    void onSelect(String tagId, boolean selected);
}
