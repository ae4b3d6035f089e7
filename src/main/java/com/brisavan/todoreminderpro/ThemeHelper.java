/*
 * Maps a theme key to the app style, picker style, dialog style and widget layout resource for
 * that theme. getThemeKey reads the key from preferences, and getAppTheme and getPickerTheme look
 * it up in their maps. All four maps share the same fifteen keys, so a theme added to one must be
 * added to all four, or its lookup returns null.
 */
package com.brisavan.todoreminderpro;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public abstract class ThemeHelper {
    /**
     * Raw map from theme key to style resource id, held as boxed Integer and filled once by the
     * static block that follows.
     */
    public static final HashMap appThemes = new HashMap();

    static {
        appThemes.put("keyDarkMode", R.style.AppThemeDark);
        appThemes.put("black", R.style.AppThemeBlack);
        appThemes.put("red", R.style.AppThemeRed);
        appThemes.put("blue", R.style.AppThemeBlue);
        appThemes.put("green", R.style.AppThemeGreen);
        appThemes.put("gray", R.style.AppThemeGray);
        appThemes.put("pink", R.style.AppThemePink);
        appThemes.put("orange", R.style.AppThemeOrange);
        appThemes.put("cyan", R.style.AppThemeCyan);
        appThemes.put("gold", R.style.AppThemeGold);
        appThemes.put("green2", R.style.AppThemeGreen2);
        appThemes.put("red2", R.style.AppThemeRed2);
        appThemes.put("green3", R.style.AppThemeGreen3);
        appThemes.put("blue2", R.style.AppThemeBlue2);
        appThemes.put("yellow", R.style.AppThemeYellow);
    }

    public static final HashMap pickerThemes = new HashMap();

    static {
        pickerThemes.put("keyDarkMode", R.style.PickerThemeDark);
        pickerThemes.put("black", R.style.PickerThemeBlack);
        pickerThemes.put("red", R.style.PickerThemeRed);
        pickerThemes.put("blue", R.style.PickerThemeBlue);
        pickerThemes.put("green", R.style.PickerThemeGreen);
        pickerThemes.put("gray", R.style.PickerThemeGray);
        pickerThemes.put("pink", R.style.PickerThemePink);
        pickerThemes.put("orange", R.style.PickerThemeOrange);
        pickerThemes.put("cyan", R.style.PickerThemeCyan);
        pickerThemes.put("gold", R.style.PickerThemeGold);
        pickerThemes.put("green2", R.style.PickerThemeGreen2);
        pickerThemes.put("red2", R.style.PickerThemeRed2);
        pickerThemes.put("green3", R.style.PickerThemeGreen3);
        pickerThemes.put("blue2", R.style.PickerThemeBlue2);
        pickerThemes.put("yellow", R.style.PickerThemeYellow);
    }

    /**
     * dialogThemes and widgetLayouts have no lookup method in this class; reading them means a get
     * by theme key and a cast to int done by the caller.
     */
    public static final HashMap dialogThemes = new HashMap();

    static {
        dialogThemes.put("keyDarkMode", R.style.DialogThemeDark);
        dialogThemes.put("black", R.style.DialogThemeBlack);
        dialogThemes.put("red", R.style.DialogThemeRed);
        dialogThemes.put("blue", R.style.DialogThemeBlue);
        dialogThemes.put("green", R.style.DialogThemeGreen);
        dialogThemes.put("gray", R.style.DialogThemeGray);
        dialogThemes.put("pink", R.style.DialogThemePink);
        dialogThemes.put("orange", R.style.DialogThemeOrange);
        dialogThemes.put("cyan", R.style.DialogThemeCyan);
        dialogThemes.put("gold", R.style.DialogThemeGold);
        dialogThemes.put("green2", R.style.DialogThemeGreen2);
        dialogThemes.put("red2", R.style.DialogThemeRed2);
        dialogThemes.put("green3", R.style.DialogThemeGreen3);
        dialogThemes.put("blue2", R.style.DialogThemeBlue2);
        dialogThemes.put("yellow", R.style.DialogThemeYellow);
    }

    /**
     * Values here are layout ids, not style ids.
     */
    public static final HashMap widgetLayouts = new HashMap();

    static {
        widgetLayouts.put("keyDarkMode", R.layout.widget_layout_dark);
        widgetLayouts.put("black", R.layout.widget_layout_black);
        widgetLayouts.put("red", R.layout.widget_layout_red);
        widgetLayouts.put("blue", R.layout.widget_layout_blue);
        widgetLayouts.put("green", R.layout.widget_layout_green);
        widgetLayouts.put("gray", R.layout.widget_layout_gray);
        widgetLayouts.put("pink", R.layout.widget_layout_pink);
        widgetLayouts.put("orange", R.layout.widget_layout_orange);
        widgetLayouts.put("cyan", R.layout.widget_layout_cyan);
        widgetLayouts.put("gold", R.layout.widget_layout_gold);
        widgetLayouts.put("green2", R.layout.widget_layout_green2);
        widgetLayouts.put("red2", R.layout.widget_layout_red2);
        widgetLayouts.put("green3", R.layout.widget_layout_green3);
        widgetLayouts.put("blue2", R.layout.widget_layout_blue2);
        widgetLayouts.put("yellow", R.layout.widget_layout_yellow);
    }

    public static int getAppTheme(Context context) {
        // The (int) cast unboxes the value, so a key missing from the map gives null and a
        // NullPointerException here.
        return (int) appThemes.get(getThemeKey(context));
    }

    /**
     * Same lookup and unboxing as getAppTheme, against pickerThemes.
     */
    public static int getPickerTheme(Context context) {
        return (int) pickerThemes.get(getThemeKey(context));
    }

    /**
     * Reads from the "myAppPrefs" file. Dark mode overrides the chosen colour; with nothing
     * stored, the key is "red".
     */
    public static String getThemeKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
        // Both preference keys are resource strings, so whatever writes these settings must use
        // the same string resources.
        boolean darkModeOn = prefs.getBoolean(context.getString(R.string.settings_key_dark_mode), false);

        // Dark mode wins over any colour: dark mode on with "blue" stored still gives
        // "keyDarkMode".
        if (darkModeOn) {
            return "keyDarkMode";
        }
        // The stored value is returned unchecked; a string that is none of the fifteen keys makes
        // every lookup return null.
        String theme = prefs.getString(context.getString(R.string.settings_key_theme_color), "red");

        return theme;
    }
}
