/*
 * Turns a numeric value into the text that is shown for it.
 */
package com.brisavan.todoreminderpro.circlepicker;

public interface ValueFormatter {

    String format(double value);
}
