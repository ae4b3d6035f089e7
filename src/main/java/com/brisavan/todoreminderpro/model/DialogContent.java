/*
 * Holds everything needed to show one dialog: its layout, icon, title and text resources, plus
 * positive and negative button labels with a callback for each. Lombok generates the builder, the
 * all-args constructor and the getters.
 */
package com.brisavan.todoreminderpro.model;

import android.app.Activity;
import android.app.Dialog;

import com.brisavan.todoreminderpro.TaskCallback;
import com.brisavan.todoreminderpro.Host;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@AllArgsConstructor
@Builder
@Getter
public class DialogContent {
    private Dialog dialog;
    private Activity activity;

    //Custom dialog layout
    private int customViewId;

    //Dialog design
    private int iconId;
    private int positiveId;
    private TaskCallback onPositive;
    private Host onPositiveWithCustomView;
    private int negativeId;
    private TaskCallback onNegative;
    private Host onNegativeWithCustomView;
    private int titleId;
    private int descriptionId;

    /**
     * The builder leaves dialogs cancelable unless told otherwise.
     */
    @Builder.Default private boolean cancelable = true;
}
