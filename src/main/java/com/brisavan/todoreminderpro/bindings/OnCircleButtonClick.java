/*
 * Callback that receives the CircleButton that was clicked.
 */
package com.brisavan.todoreminderpro.bindings;

public interface OnCircleButtonClick {

    void onClick(CircleButton button);
}
