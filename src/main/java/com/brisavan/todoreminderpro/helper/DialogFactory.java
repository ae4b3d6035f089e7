/*
 * Builds a themed AlertDialog from a DialogContent. It inflates a shared frame layout and places
 * either a caller-supplied layout or a title-and-description text layout into the frame's content
 * area. A button is shown only when it has both a text resource and at least one handler. Each
 * handler receives the built dialog, and the custom-view variants also receive the inflated
 * content view. Callers take the result through getDialog and getCustomView after construction;
 * nothing is shown here.
 */
package com.brisavan.todoreminderpro.helper;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.brisavan.todoreminderpro.R;
import com.brisavan.todoreminderpro.ThemeUtils;
import com.brisavan.todoreminderpro.model.DialogContent;

public class DialogFactory {

    private final AlertDialog dialog;
    private View customView;

    public AlertDialog getDialog() {
        return dialog;
    }

    public View getCustomView() {
        return customView;
    }

    public DialogFactory(DialogContent content) {
        // The theme wrapper makes the builder use the theme ThemeUtils resolves for the activity
        // rather than the activity's default.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(content.getActivity(), ThemeUtils.resolveAppTheme(content.getActivity()));
        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
        LayoutInflater inflater = LayoutInflater.from(content.getActivity());
        View dialogLayout = inflater.inflate(R.layout.dialog, null);

        // Resource ids of zero or below count as absent, here and for title, description and
        // button texts.
        if (content.getCustomViewId() > 0) {
            customView = inflater.inflate(content.getCustomViewId(), null);
        } else {
            customView = inflater.inflate(R.layout.text_dialog, null);
            TextView title = customView.findViewById(R.id.titleTextView);
            if (content.getTitleId() > 0) {
                title.setText(content.getTitleId());
            } else {
                title.setVisibility(View.GONE);
            }
            TextView description = customView.findViewById(R.id.descriptionTextView);
            if (content.getDescriptionId() > 0) {
                description.setText(content.getDescriptionId());
            } else {
                description.setVisibility(View.GONE);
            }
        }

        Button negative = dialogLayout.findViewById(R.id.negativeButton);
        Button positive = dialogLayout.findViewById(R.id.positiveButton);
        ImageView icon = dialogLayout.findViewById(R.id.icon);
        // The icon id is used without the greater-than-zero check the other ids get.
        icon.setImageResource(content.getIconId());
        LinearLayout contentLayout = dialogLayout.findViewById(R.id.contentLayout);
        contentLayout.addView(customView);

        builder.setView(dialogLayout);
        builder.setCancelable(content.isCancelable());

        // If both handler kinds are given, the custom-view listener is attached second and
        // replaces the plain one.
        if (content.getPositiveId() > 0 && (content.getOnPositive() != null || content.getOnPositiveWithCustomView() != null)) {
            positive.setText(content.getPositiveId());
            if (content.getOnPositive() != null) {
                positive.setOnClickListener(view -> {
                    // getDialog() is looked up when clicked, because dialog is only assigned at
                    // the end of the constructor.
                    content.getOnPositive().handleDialog(getDialog());
                });
            }
            if (content.getOnPositiveWithCustomView() != null) {
                positive.setOnClickListener(view -> {
                    content.getOnPositiveWithCustomView().handleDialog(getDialog(), customView);
                });
            }
        } else {
            positive.setVisibility(View.GONE);
        }
        if (content.getNegativeId() > 0 && (content.getOnNegative() != null || content.getOnNegativeWithCustomView() != null)) {
            negative.setText(content.getNegativeId());
            if (content.getOnNegative() != null) {
                negative.setOnClickListener(view -> {
                    content.getOnNegative().handleDialog(getDialog());
                });
            }
            if (content.getOnNegativeWithCustomView() != null) {
                negative.setOnClickListener(view -> {
                    content.getOnNegativeWithCustomView().handleDialog(getDialog(), customView);
                });
            }
        } else {
            negative.setVisibility(View.GONE);
        }

        dialog = builder.create();
        // A transparent window background leaves only the inflated layout visible instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }
}
