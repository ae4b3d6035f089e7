/*
 * Base for the app's activities: applies the chosen theme before the activity is built and logs a
 * screen view, named by the class's simple name, each time an activity resumes.
 * startActivityWithFade opens another screen with fade animations instead of the default
 * transition.
 */
package com.brisavan.todoreminderpro;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brisavan.todoreminderpro.helper.AnalyticsHelper;

public abstract class BaseActivity extends AppCompatActivity {

	public final void startActivityWithFade(final Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Creates the activity and sets the theme.
	 *
	 * @param savedInstanceState saved state when the activity is recreated
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that the views created afterwards use it.
		setTheme(ThemeHelper.getAppTheme(this));
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		String activityName = this.getClass().getSimpleName();
		// Log the screen view
		synchronized (AnalyticsHelper.class) {
			try {
				final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
				final Bundle bundle = new Bundle();
				bundle.putString("screen_name", activityName);
				analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onResume();
	}
}
