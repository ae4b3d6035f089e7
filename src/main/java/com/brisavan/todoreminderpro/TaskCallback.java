package com.brisavan.todoreminderpro;

import base.PopupDialog;

/**
 * Callback that receives a PopupDialog through its single method.
 */
public interface TaskCallback {
    void handleDialog(PopupDialog dialog);
}
