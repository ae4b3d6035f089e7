/*
 * Builds a colored tag chip from a layout, with an optional sized title, an optional close control
 * and a selection border that clicks can toggle. The full constructor stores every setting and
 * then calls init(). init() inflates either the text layout or the empty one, turns the hex color
 * into a tag_background drawable, and wires click handlers that pass the tag id to the select and
 * delete listeners. updateSelectedState draws the border from the tagSelected flag and reads the
 * dark mode setting from the myAppPrefs preferences file.
 */
package com.brisavan.todoreminderpro.bindings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisavan.todoreminderpro.R;

public class TagView extends LinearLayout {

    public interface OnDeleteListener {
        void onDelete(String tagId);
    }

    public interface OnSelectListener {
        void onSelect(String tagId, boolean selected);
    }

    public enum Size {
        LARGE,
        NORMAL,
        SMALL
    }

    private String tagId;
    private String title;
    private String backgroundColorHex;
    private int backgroundColor;
    private Size size;
    private boolean deletable;
    private boolean selectable;
    private boolean showText;

    private TextView titleTextView;
    private TextView close;
    private LinearLayout rootLayout;

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public TextView getClose() {
        return close;
    }

    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    public String getTagId() {
        return tagId;
    }

    public String getTitle() {
        return title;
    }

    public Size getSize() {
        return size;
    }

    public String getBackgroundColorHex() {
        return backgroundColorHex;
    }

    public boolean isDeletable() {
        return deletable;
    }

    /**
     * Clicks flip this flag when the tag is selectable. setTagSelected changes only the flag, so
     * callers must call updateSelectedState afterwards to redraw the border.
     */
    private boolean tagSelected;

    public void setTagSelected(boolean tagSelected) {
        this.tagSelected = tagSelected;
    }

    public boolean isTagSelected() {
        return tagSelected;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isShowText() {
        return showText;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    private OnSelectListener onSelectListener;

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public OnSelectListener getOnSelectListener() {
        return onSelectListener;
    }

    private OnDeleteListener onCloseListener;

    public void setOnCloseListener(OnDeleteListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public OnDeleteListener getOnCloseListener() {
        return onCloseListener;
    }

    private SharedPreferences sharedPreferences;

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public TagView(Context context, String tagId, String backgroundColorHex, String title, Size size,
                   boolean deletable, boolean selectable, boolean showText) {
        // This delegation chain never calls init(), so all fields are set before the single init()
        // call below.
        this(context, null);
        // isDarkMode reads from this file, which is not the file that SharedPreferencesProvider
        // opens.
        this.sharedPreferences = context.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
        this.tagId = tagId;
        this.backgroundColorHex = backgroundColorHex;
        this.title = title;
        this.size = size;
        this.deletable = deletable;
        this.selectable = selectable;
        this.showText = showText;
        init();
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This constructor runs init() directly while the fields still hold their defaults, so
     * showText is false and the empty layout is used.
     */
    public TagView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {
        if(showText) {
            inflate(getContext(), R.layout.tag_view, this);
        } else {
            inflate(getContext(), R.layout.tag_empty, this);
        }

        rootLayout = findViewById(R.id.rootLayout);
        titleTextView = findViewById(R.id.title);
        if(showText) {
            titleTextView.setText(title);
            // NORMAL and SMALL use their own dimens, and LARGE takes the last branch. getDimension
            // returns pixels, which is why the unit is COMPLEX_UNIT_PX.
            if (size.equals(Size.NORMAL)) {
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tag_text_size_normal));
            } else if (size.equals(Size.SMALL)) {
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tag_text_size_small));
            } else {
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tag_text_size_large));
            }
        }

        // parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on any other string.
        backgroundColor = Color.parseColor(backgroundColorHex);
        setRootLayoutBackgroundColor(backgroundColor);

        this.close = findViewById(R.id.close);
        // The close view is only hidden, not removed, so its click listener below is still
        // attached.
        if(!deletable) {
            this.close.setVisibility(GONE);
        }
        if(selectable) {
            this.setOnClickListener(v -> {
                tagSelected = !tagSelected;
                updateSelectedState();
                if(onSelectListener != null) {
                    onSelectListener.onSelect(getTagId(), tagSelected);
                }
            });

            // Draws the starting border for the preset flag. Tags that are not selectable never
            // get a stroke from init().
            updateSelectedState();
        }

        this.close.setOnClickListener(v -> {
            if(onCloseListener != null) {
                onCloseListener.onDelete(getTagId());
            }
        });
    }

    public void updateSelectedState() {
        // The stroke width is in pixels. A selected tag gets a white border in dark mode and
        // grayLight otherwise, and an unselected tag gets a transparent one.
        int borderWidth = 8;

        ((GradientDrawable) rootLayout.getBackground()).setStroke(borderWidth, tagSelected ?
                (isDarkMode() ? Color.WHITE : getContext().getResources().getColor(R.color.grayLight))
                : Color.TRANSPARENT);
    }

    private void setRootLayoutBackgroundColor(int backgroundColor) {
        // The resource is set before the color, and the cast expects tag_background to be a
        // GradientDrawable, which updateSelectedState also expects.
        rootLayout.setBackgroundResource(R.drawable.tag_background);
        ((GradientDrawable) rootLayout.getBackground()).setColor(backgroundColor);
    }

    private boolean isDarkMode() {
        // When the setting has never been saved, light mode is assumed.
        return sharedPreferences.getBoolean(getContext().getResources().getString(R.string.settings_key_dark_mode), false);
    }
}
