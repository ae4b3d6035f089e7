/*
 * Builds a coloured tag chip as a LinearLayout and tracks whether it is selected. The constructor
 * inflates a content or empty layout, sizes the title by TagSize, and fills the rounded background
 * with the parsed colour. It also attaches TagClickListener with action 0 to the whole tag when
 * selectable and action 1 to the close view. updateStroke draws the selection outline and reads
 * the dark-mode preference to choose its colour.
 */
package tags;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisavan.todoreminderpro.R;

public final class TagView extends LinearLayout {
    /**
     * Read only by updateStroke, for the dark-mode flag.
     */
    public final SharedPreferences sharedPreferences;
    public final String tagId;
    public OnSelectListener onSelectListener;
    public OnCloseListener onCloseListener;
    public final String backgroundColorHex;
    public final String title;
    public final TagSize size;
    public LinearLayout rootLayout;
    public TextView titleView;
    public int backgroundColor;
    public TextView closeView;
    /**
     * Starts false; setTagSelected changes only this flag, so call updateStroke afterwards to
     * redraw the outline.
     */
    public boolean selected;

    public TagView(Context context, String tagId, String backgroundColor, String title, TagSize tagSize, boolean closable, boolean selectable, boolean hasContent){
        super(context, null, 0);
        sharedPreferences = context.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
        this.tagId = tagId;
        backgroundColorHex = backgroundColor;
        this.title = title;
        size = tagSize;
        // The empty layout is used when hasContent is false, and the title text and size are then
        // left unset.
        int layoutIdentity = R.layout.tag_empty;
        if (hasContent) {
            layoutIdentity = R.layout.tag_view;
        }
        View.inflate(getContext(), layoutIdentity, this);
        rootLayout = findViewById(R.id.rootLayout);
        titleView = this.findViewById(R.id.title);
        if (hasContent) {
            titleView.setText(title);
            // getDimension returns pixels, hence the PX unit; NORMAL and SMALL are matched
            // explicitly and every other size, such as LARGE, gets the large dimension.
            if (tagSize.equals(TagSize.NORMAL)){
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tag_text_size_normal));
            }
            else if (tagSize.equals(TagSize.SMALL)){
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tag_text_size_small));
            }
            else {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tag_text_size_large));
            }
        }
        // Color.parseColor throws IllegalArgumentException on an unparsable string; "#FF5722"
        // parses, but an empty string does not.
        this.backgroundColor = Color.parseColor(backgroundColor);
        setRootLayoutBackgroundColor(this.backgroundColor);
        closeView = findViewById(R.id.close);
        // A non-closable tag only hides the close view, which still receives the action-1 listener
        // below.
        if (!closable) TagView.this.closeView.setVisibility(View.GONE);
        if (selectable) {
            TagView.this.setOnClickListener(new TagClickListener(this, 0));
            // At construction selected is still false, so this draws a transparent stroke.
            TagView.this.updateStroke();
        }
        closeView.setOnClickListener(new TagClickListener(this, 1));
    }

    private void setRootLayoutBackgroundColor(int color){
        rootLayout.setBackgroundResource(R.drawable.tag_background);
        // The cast requires tag_background to inflate as a GradientDrawable, and updateStroke
        // relies on the same.
        GradientDrawable gradientDrawable = (GradientDrawable) rootLayout.getBackground();
        gradientDrawable.setColor(color);
    }

    public final void updateStroke() {
        GradientDrawable gradientDrawable = (GradientDrawable)rootLayout.getBackground();
        int strokeColor = 0;
        if (this.selected) {
            String darkModeKey = getContext().getResources().getString(R.string.settings_key_dark_mode);
            boolean isDarkMode = sharedPreferences.getBoolean(darkModeKey, false);
            strokeColor = isDarkMode ? Color.WHITE : getContext().getResources().getColor(R.color.grayLight);
        }
        // Always 5 px wide; colour 0 is fully transparent, so an unselected tag keeps its size
        // without a visible outline.
        gradientDrawable.setStroke(5, strokeColor);
    }

    /**
     * Returns the parsed ARGB value; getBackgroundColorHex returns the string as passed in.
     */
    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public String getBackgroundColorHex() {
        return this.backgroundColorHex;
    }

    public TextView getClose() {
        return this.closeView;
    }

    public OnCloseListener getOnCloseListener() {
        return this.onCloseListener;
    }

    public OnSelectListener getOnSelectListener() {
        return this.onSelectListener;
    }

    public LinearLayout getRootLayout() {
        return this.rootLayout;
    }

    public SharedPreferences getSharedPreferences() {
        return this.sharedPreferences;
    }

    public TagSize getSize() {
        return this.size;
    }

    public String getTagId() {
        return this.tagId;
    }

    public String getTitle() {
        return this.title;
    }

    public TextView getTitleTextView() {
        return this.titleView;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.onCloseListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    public void setTagSelected(boolean selected){
        this.selected = selected;
    }



}
