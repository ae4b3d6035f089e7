/*
 * Declares a single no-argument, no-result callback method that implementers supply.
 */
package com.brisavan.todoreminderpro.helper;

public interface OnlineListener {
    void onOnline();
}
