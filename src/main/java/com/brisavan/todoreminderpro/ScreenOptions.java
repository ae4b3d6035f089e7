/*
 * Measures the default display once at construction and derives its diagonal in whole inches and a
 * size label, "tablet" from seven inches up. The setters overwrite the stored values without
 * measuring again.
 */
package com.brisavan.todoreminderpro;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenOptions {
  private WindowManager windowManager;
  private int screenWidth;
  private int screenHeight;
  private double screenInches;
  private String screenType;

  public ScreenOptions(WindowManager windowManager) {
   this.windowManager = windowManager;
   calculateScreenSizes();
  }

  public void calculateScreenSizes() {
    DisplayMetrics metrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(metrics);

    screenWidth = metrics.widthPixels;
    screenHeight = metrics.heightPixels;
    float xDpi = metrics.xdpi;
    float yDpi = metrics.ydpi;

    // Pixels divided by dots per inch give physical inches, and the float divisor keeps the
    // fraction.
    float widthInches = screenWidth / xDpi;
    float heightInches = screenHeight / yDpi;

    screenInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));
    // Rounds to the nearest whole inch: 1080 by 1920 pixels at 440 dpi gives about 2.45 by 4.36
    // inches, which is a 5.0-inch diagonal.
    screenInches = Math.round(1.0 * screenInches / 1.0);

    // Because of the rounding, a 6.6-inch screen already counts as a tablet.
    if (screenInches >= 7.0) {
      screenType = "tablet";
    } else {
      screenType = "";
    }
  }

  public int getScreenWidth() {
    return screenWidth;
  }

  public void setScreenWidth(int screenWidth) {
    this.screenWidth = screenWidth;
  }

  public int getScreenHeight() {
    return screenHeight;
  }

  public void setScreenHeight(int screenHeight) {
    this.screenHeight = screenHeight;
  }

  public double getScreenInches() {
    return screenInches;
  }

  public void setScreenInches(double screenInches) {
    this.screenInches = screenInches;
  }

  public String getScreenType() {
    return screenType;
  }

  public void setScreenType(String screenType) {
    this.screenType = screenType;
  }
}
