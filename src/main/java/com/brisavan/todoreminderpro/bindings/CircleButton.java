/*
 * Styles a text view as a button whose GradientDrawable background is filled with a themed color
 * and outlined when selected. The constructor reads three styled attributes with fallbacks,
 * installs the rounded_button drawable, then applies the stroke and the fill. Platform clicks go
 * to an optional custom listener. Selection lives in the selected field and is redrawn by
 * setButtonSelection.
 */
package com.brisavan.todoreminderpro.bindings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.brisavan.todoreminderpro.R;
import com.brisavan.todoreminderpro.ThemeAttrs;


public class CircleButton extends AppCompatTextView {
    public OnCircleButtonClick customOnClickListener;

    public int selectionColor;
    public int selectionStrokeSize;
    public int backgroundColor;

    public boolean selected;

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        //Lade Werte aus der Attribut-Datei
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, ThemeAttrs.themeAttrIds, 0, 0);
        try {
            // Indexes refer to positions in ThemeAttrs.themeAttrIds: 0 is the fill, 1 the stroke
            // color and 2 the stroke width, so that array's order must match these reads.
            selectionColor = styledAttributes.getColor(1, Color.YELLOW);
            selectionStrokeSize = styledAttributes.getInt(2, 3);
            backgroundColor = styledAttributes.getColor(0, Color.GREEN);
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            styledAttributes.recycle();
        }

        setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_button));
        // Must run after setBackground because it casts getBackground to GradientDrawable;
        // selected is still false here, so the stroke is drawn transparent.
        setButtonSelection(selected);
        ((GradientDrawable) getBackground()).setColor(backgroundColor);
        setOnClickListener(view -> {
            if(customOnClickListener != null) {
                customOnClickListener.onClick(this);
            }
        });
    }

    //Interface to set anonymous custom on click listener
    public void setCustomOnClickListener(OnCircleButtonClick listener) {
        this.customOnClickListener = listener;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getSelectionColor() {
        return selectionColor;
    }

    public int getSelectionStrokeSize() {
        return selectionStrokeSize;
    }

    /**
     * Reports only the custom flag set by setButtonSelection, not the View's own selected state.
     */
    @Override
    public final boolean isSelected() {
        return selected;
    }

    public void setButtonSelection(boolean selected) {
        // With the default width of 3, a selected button gets a 3-pixel stroke in selectionColor;
        // deselecting keeps the width but makes it transparent.
        this.selected = selected;
        ((GradientDrawable) getBackground()).setStroke(selectionStrokeSize, selected? selectionColor : Color.TRANSPARENT);
    }
}
