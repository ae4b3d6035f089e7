/*
 * Lets the list's owner react when a task row is tapped.
 */
package ui.tasklist;

/**
 * Receives the tap on a task row.
 */
public interface ListEventListener {
    void onTaskClick(TaskViewHolder holder);
}
