package com.brisavan.todoreminderpro;

import androidx.appcompat.app.AlertDialog;

/**
 * Callback that receives an AlertDialog through its single method.
 */
public interface TaskCallback {
    void handleDialog(AlertDialog dialog);
}
