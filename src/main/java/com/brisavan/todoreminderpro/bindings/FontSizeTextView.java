/*
 * Rescales the text size from XML once at construction, using the font-size setting in shared
 * preferences. SMALL gives 0.8 times the size, LARGE 1.2 times, and MEDIUM or a missing value
 * leaves it unchanged.
 */
package com.brisavan.todoreminderpro.bindings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import com.brisavan.todoreminderpro.R;



//Textview that support font size settings
public class FontSizeTextView extends AppCompatTextView {
    public FontSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        SharedPreferences sharedPrefs = SharedPreferencesProvider.getSharedPreferences(context);
        float textSize = getTextSize();
        try {
            String fontSize = sharedPrefs.getString(context.getString(R.string.keyFontSize), "MEDIUM");
            if(fontSize.equals("MEDIUM")) {
                return;
            }

            // Any unrecognised stored value keeps factor 1, so the size stays as it was.
            float enlargeFactor = 1;
            if(fontSize.equals("SMALL")) {
                enlargeFactor = 0.8f;
            } else if(fontSize.equals("LARGE")) {
                enlargeFactor = 1.2f;
            }

            // getTextSize is in pixels, hence COMPLEX_UNIT_PX; for example, 20 px with LARGE
            // becomes 24 px.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * enlargeFactor);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
