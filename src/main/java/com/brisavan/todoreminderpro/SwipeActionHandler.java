package com.brisavan.todoreminderpro;

/**
 * Receives the position of a row that DeleteSwipeCallback saw swiped away.
 */
public interface SwipeActionHandler {
    void onTaskSwiped(int position);
}
