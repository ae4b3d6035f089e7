package com.brisavan.todoreminderpro;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.e1_2;
import com.google.android.gms.internal.measurement.q1_2;
import com.google.firebase.analytics.FirebaseAnalytics;

import base.CompatActivity;
import reminder.NotificationChannels;

public abstract class BaseActivity extends CompatActivity {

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
		// The theme must be set before super.onCreate so that it applies to the views created
		// there.
		setTheme(ThemeUtils.getThemeId(this));
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		String activityName = this.getClass().getSimpleName();
		// Log the screen view
		synchronized (NotificationChannels.class) {
			try {
				final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
				final Bundle bundle = new Bundle();
				// The name is that of the concrete subclass.
				bundle.putString("screen_name", activityName);
				final e1_2 tracker = analytics.a;
				tracker.f(new q1_2(tracker, null, "screen_view", bundle, false));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onResume();
	}
}
