/*
 * Runs one of three settings screen actions chosen by actionType: 0 scrolls the main scroll view
 * to the bottom and removes tagSettingsListener, 1 shows a purchase error snackbar, and any other
 * value shows the themes-unlocked message and records a theme reward.
 */
package com.brisavan.todoreminderpro;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;

import com.brisavan.todoreminderpro.helper.AnalyticsHelper;

public final class SettingsActionRunnable implements Runnable {
	public final SettingsActivity activity;
	public final int actionType;

	public SettingsActionRunnable(final SettingsActivity activity, final int index) {
		this.actionType = index;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch (this.actionType) {
			case 0:
				activity.mainScrollView.fullScroll(View.FOCUS_DOWN);
				activity.mainScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(activity.tagSettingsListener);
				break;
			case 1:
				activity.showSnackbar(activity.getResources().getString(R.string.purchaseError));
				break;
			// Every value other than 0 and 1 lands here, so any such actionType records a reward.
			default:
				activity.showSnackbar(activity.getString(R.string.themes_unlocked_successfully));
				// Record the theme unlock as a reward
				final Context applicationContext = activity.getApplicationContext();
				final TaskDatabase database = TaskDatabase.getInstance(applicationContext);
				// Inserts one row with reward "theme" straight into the rewards table through the
				// underlying database; each run adds another row.
				final ContentValues values = new ContentValues();
				values.put("reward", "theme");
				database.database.insert("rewards", null, values);
				AnalyticsHelper.sendCustomBooleanAnalyticsEvent(activity, AnalyticsHelper.Event.CUSTOM_THEME_REWARD_WATCHED);
		}
	}
}
