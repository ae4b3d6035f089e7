/*
 * Turns the user's saved color choice into style and layout resource ids. getThemeColor reads the
 * "myAppPrefs" file and yields one key: "keyDarkMode" when the dark-mode setting is on, otherwise
 * the saved color name, with "red" as the fallback. Each resolve method looks that key up in one
 * of five static maps built once at class load. All five maps share the same fifteen keys, so a
 * new color needs an entry in every map. getThemePrimaryColor reads colorPrimary from the chosen
 * app theme, while isSystemDarkMode checks the device night mode instead of the app setting.
 */
package com.brisavan.todoreminderpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;

public class ThemeUtils  {

  // map names of saved stylesheets to an id of the stylesheets
  private static Map<String, Integer> appThemeMap = createAppThemeMap();
  /**
   * Each of these maps is keyed like appThemeMap and is filled by its matching create method
   * below.
   */
  private static Map<String, Integer> pickerThemeMap = createPickerThemeMap();
  private static Map<String, Integer> dialogThemeMap = createDialogThemeMap();
  private static Map<String, Integer> reminderLayoutMap = createReminderLayoutMap();
  private static Map<String, Integer> widgetLayoutMap = createWidgetLayoutMap();

  /**
   * Widget layouts per color. "keyDarkMode" selects the dark variant whenever the dark-mode
   * setting is on, whatever color is saved.
   */
  private static HashMap<String, Integer> createWidgetLayoutMap() {
    HashMap<String, Integer> themeMap = Maps.newHashMap();
    themeMap.put("keyDarkMode", R.layout.widget_layout_dark);
    themeMap.put("black", R.layout.widget_layout_black);
    themeMap.put("red", R.layout.widget_layout_red);
    themeMap.put("blue", R.layout.widget_layout_blue);
    themeMap.put("green", R.layout.widget_layout_green);
    themeMap.put("gray", R.layout.widget_layout_gray);
    themeMap.put("pink", R.layout.widget_layout_pink);
    themeMap.put("orange", R.layout.widget_layout_orange);
    themeMap.put("cyan", R.layout.widget_layout_cyan);
    themeMap.put("gold", R.layout.widget_layout_gold);
    themeMap.put("green2", R.layout.widget_layout_green2);
    themeMap.put("red2", R.layout.widget_layout_red2);
    themeMap.put("green3", R.layout.widget_layout_green3);
    themeMap.put("blue2", R.layout.widget_layout_blue2);
    themeMap.put("yellow", R.layout.widget_layout_yellow);

    return themeMap;
  }

  /**
   * Overlay layouts used for the reminder screen, one per color key.
   */
  private static HashMap<String, Integer> createReminderLayoutMap() {
    HashMap<String, Integer> themeMap = Maps.newHashMap();
    themeMap.put("keyDarkMode", R.layout.overlay_dark);
    themeMap.put("black", R.layout.overlay_black);
    themeMap.put("red", R.layout.overlay_red);
    themeMap.put("blue", R.layout.overlay_blue);
    themeMap.put("green", R.layout.overlay_green);
    themeMap.put("gray", R.layout.overlay_gray);
    themeMap.put("pink", R.layout.overlay_pink);
    themeMap.put("orange", R.layout.overlay_orange);
    themeMap.put("cyan", R.layout.overlay_cyan);
    themeMap.put("gold", R.layout.overlay_gold);
    themeMap.put("green2", R.layout.overlay_green2);
    themeMap.put("red2", R.layout.overlay_red2);
    themeMap.put("green3", R.layout.overlay_green3);
    themeMap.put("blue2", R.layout.overlay_blue2);
    themeMap.put("yellow", R.layout.overlay_yellow);

    return themeMap;
  }

  private static HashMap<String, Integer> createDialogThemeMap() {
    HashMap<String, Integer> themeMap = Maps.newHashMap();
    themeMap.put("keyDarkMode", R.style.DialogThemeDark);
    themeMap.put("black", R.style.DialogThemeBlack);
    themeMap.put("red", R.style.DialogThemeRed);
    themeMap.put("blue", R.style.DialogThemeBlue);
    themeMap.put("green", R.style.DialogThemeGreen);
    themeMap.put("gray", R.style.DialogThemeGray);
    themeMap.put("pink", R.style.DialogThemePink);
    themeMap.put("orange", R.style.DialogThemeOrange);
    themeMap.put("cyan", R.style.DialogThemeCyan);
    themeMap.put("gold", R.style.DialogThemeGold);
    themeMap.put("green2", R.style.DialogThemeGreen2);
    themeMap.put("red2", R.style.DialogThemeRed2);
    themeMap.put("green3", R.style.DialogThemeGreen3);
    themeMap.put("blue2", R.style.DialogThemeBlue2);
    themeMap.put("yellow", R.style.DialogThemeYellow);

    return themeMap;
  }

  private static HashMap<String, Integer> createPickerThemeMap() {
    HashMap<String, Integer> themeMap = Maps.newHashMap();
    themeMap.put("keyDarkMode", R.style.PickerThemeDark);
    themeMap.put("black", R.style.PickerThemeBlack);
    themeMap.put("red", R.style.PickerThemeRed);
    themeMap.put("blue", R.style.PickerThemeBlue);
    themeMap.put("green", R.style.PickerThemeGreen);
    themeMap.put("gray", R.style.PickerThemeGray);
    themeMap.put("pink", R.style.PickerThemePink);
    themeMap.put("orange", R.style.PickerThemeOrange);
    themeMap.put("cyan", R.style.PickerThemeCyan);
    themeMap.put("gold", R.style.PickerThemeGold);
    themeMap.put("green2", R.style.PickerThemeGreen2);
    themeMap.put("red2", R.style.PickerThemeRed2);
    themeMap.put("green3", R.style.PickerThemeGreen3);
    themeMap.put("blue2", R.style.PickerThemeBlue2);
    themeMap.put("yellow", R.style.PickerThemeYellow);

    return themeMap;
  }

  private static HashMap<String, Integer> createAppThemeMap() {
    HashMap<String, Integer> themeMap = Maps.newHashMap();
    themeMap.put("keyDarkMode", R.style.AppThemeDark);
    themeMap.put("black", R.style.AppThemeBlack);
    themeMap.put("red", R.style.AppThemeRed);
    themeMap.put("blue", R.style.AppThemeBlue);
    themeMap.put("green", R.style.AppThemeGreen);
    themeMap.put("gray", R.style.AppThemeGray);
    themeMap.put("pink", R.style.AppThemePink);
    themeMap.put("orange", R.style.AppThemeOrange);
    themeMap.put("cyan", R.style.AppThemeCyan);
    themeMap.put("gold", R.style.AppThemeGold);
    themeMap.put("green2", R.style.AppThemeGreen2);
    themeMap.put("red2", R.style.AppThemeRed2);
    themeMap.put("green3", R.style.AppThemeGreen3);
    themeMap.put("blue2", R.style.AppThemeBlue2);
    themeMap.put("yellow", R.style.AppThemeYellow);

    return themeMap;
  }

  /**
   * The saved color must be one of the fifteen keys. Otherwise get returns null, and unboxing it
   * to int throws NullPointerException. The same holds for every resolve method here.
   */
  public static int resolveAppTheme(Context context) {
    return appThemeMap.get(getThemeColor(context));
  }

  public static int resolvePickerTheme(Context context) {
    return pickerThemeMap.get(getThemeColor(context));
  }

  public static int resolveDialogTheme(Context context) {
    return dialogThemeMap.get(getThemeColor(context));
  }

  /**
   * Package-private, like resolveWidgetLayout, so only classes in this package can call it.
   */
  static int resolveReminderLayout(Context context) {
    return reminderLayoutMap.get(getThemeColor(context));
  }

  static int resolveWidgetLayout(Context context) {
    return widgetLayoutMap.get(getThemeColor(context));
  }

  /**
   * Dark mode wins over any saved color. With the flag true and "blue" saved, the result is
   * "keyDarkMode". With the flag false and nothing saved, it is "red".
   */
  static String getThemeColor(Context context) {
    String color;

    // The same file that TaskProvider reads its sort setting from.
    SharedPreferences preferences = context.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
    if (preferences.getBoolean(
        context.getString(R.string.settings_key_dark_mode), false)) {
      color = "keyDarkMode";
    } else {
      color =
          preferences.getString(
              context.getString(R.string.settings_key_theme_color), "red");
    }

    return color;
  }

  public static int getThemePrimaryColor(Context context) {
    TypedValue typedValue = new TypedValue();
    // The wrapper makes colorPrimary resolve from the user's app theme rather than from the
    // context's own theme.
    ContextThemeWrapper themedContext = new ContextThemeWrapper(context, appThemeMap.get(getThemeColor(context)));
    Resources.Theme theme = themedContext.getTheme();
    // Passing true follows attribute references to the final value, so data holds the color
    // itself.
    theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
    return typedValue.data;
  }

  /**
   * An instance method, unlike the rest. It reads only the device configuration and ignores the
   * app's dark-mode setting. The mask keeps just the night bits of uiMode before the comparison.
   */
  public boolean isSystemDarkMode(Context context) {
    return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
  }
}
