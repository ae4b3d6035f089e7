package com.brisavan.todoreminderpro;

import android.view.ViewTreeObserver;

/**
 * Posting defers the runnable until after the current layout pass. It is posted on every pass
 * while registered.
 */
public final class SettingsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final SettingsActivity activity;

    public SettingsLayoutListener(SettingsActivity paramSettingsActivity) {
        activity = paramSettingsActivity;
    }


    @Override
    public final void onGlobalLayout() {
        SettingsActivity localSettingsActivity = activity;
        localSettingsActivity.mainScrollView.post(new SettingsActionRunnable(localSettingsActivity, 0));
    }
}
