/*
 * Lets the list's owner react when a task row's checkbox changes.
 */
package ui.tasklist;

/**
 * Receives the change of a task row's checkbox.
 */
public interface ItemEventListener {
    void onTaskChecked(TaskViewHolder holder, boolean checked);
}
