/*
 * Holds two attribute-id arrays for theme lookups: the CircleButton styleable set and a fixed
 * alternate set of three ids.
 */
package com.brisavan.todoreminderpro;

public abstract class ThemeAttrs {
    public static final int[] themeAttrIds = R.styleable.CircleButton;
    public static final int[] themeAttrIdsAlt = {2130903104, 2130903398, 2130903659};
}
