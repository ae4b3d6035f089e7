package tags;

/**
 * Marks the holder of what a tag's close button removes; TagClickListener reads it as a
 * ChipCloseListener.
 */
public interface OnCloseListener {
}
