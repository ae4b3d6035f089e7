package com.brisavan.todoreminderpro;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog button callback that also receives the dialog's custom view.
 */
public interface Host {
    void handleDialog(AlertDialog dialog, View customView);
}
