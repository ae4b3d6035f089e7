package com.brisavan.todoreminderpro;

public abstract class ThemeAttrs {
    /**
     * Two fixed sets of three theme attribute resource ids.
     */
    public static final int[] themeAttrIds = {2130903113, 2130904012, 2130904014};
    public static final int[] themeAttrIdsAlt = {2130903104, 2130903398, 2130903659};
}
