/*
 * Global-layout listener that, each time a layout pass fires it, posts SettingsActionRunnable with
 * action 0 onto the settings scroll view, so that work runs after the current layout finishes.
 */
package com.brisavan.todoreminderpro;

import android.view.ViewTreeObserver;

public final class SettingsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final SettingsActivity activity;

    public SettingsLayoutListener(SettingsActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onGlobalLayout() {
        activity.mainScrollView.post(new SettingsActionRunnable(activity, 0));
    }
}
