/*
 * Click handler for two notification settings, chosen by actionType. Type 0 requests the
 * notification permission through the activity's launcher when the device needs it and it is not
 * yet granted. Any other type opens the system settings for notification channel "1" on Android 8
 * and later. On older versions it shows NotificationSoundPickerDialog with a RingtoneListener that
 * stores the chosen sound.
 */
package com.brisavan.todoreminderpro;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

public final class SettingsClickListener implements View.OnClickListener {
	public final SettingsActivity activity;
	public final int actionType;

	public SettingsClickListener(final SettingsActivity activity, final int index) {
		this.actionType = index;
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		int version = Build.VERSION.SDK_INT;
		switch (actionType) {
			case 0:
				// POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU);
				// below that, or when already granted, the click does nothing.
				if (version >= Build.VERSION_CODES.TIRAMISU
						&& ContextCompat.checkSelfPermission(activity, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
					activity.notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
				break;
			default:
				// From Android 8 a notification's sound belongs to its channel, so the user is
				// sent to that channel's system screen instead of an in-app picker.
				if (version >= Build.VERSION_CODES.O) { // API 26+, custom notification channel
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						final Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
						intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
						intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, "1");
						activity.startActivityWithFade(intent);
					}
				} else { // Lower API, show RingtonePicker
					final FragmentManager fragmentManager = activity.getSupportFragmentManager();
					final RingtoneListener listener = new RingtoneListener(activity);
					NotificationSoundPickerDialog.showDialog(activity, fragmentManager, listener);
				}
		}
	}
}
