/*
 * Resolves a theme attribute to its raw data value, following references. The one shared
 * TypedValue is overwritten by each call; only the returned int should be kept.
 */
package com.brisavan.todoreminderpro;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public abstract class ThemeAttributes {

    public static final TypedValue typedValueCache = new TypedValue();

    public static int resolveThemeValue(Context context, int attributeId) {
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attributeId, typedValueCache, true);
        return typedValueCache.data;
    }
}
