package com.brisavan.todoreminderpro;

/**
 * Declares no methods; DeleteSwipeCallback stores one, received as a MainActions.
 */
public interface SwipeActionHandler {}
