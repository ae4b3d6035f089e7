package com.brisavan.todoreminderpro;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import compat.RecreateGuard;
import ringtone.RingtoneDialog;
import app.util.RingtoneSettings;

/**
 * actionType 0 asks for notification permission. Any other value opens the sound settings.
 */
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
				// POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, or when
				// it is already granted, the click does nothing.
				if (version >= Build.VERSION_CODES.TIRAMISU
						&& RecreateGuard.checkSelfPermission(activity, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
					activity.notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
				break;
			default:
				// From API 26 the sound belongs to the notification channel, so the system channel
				// screen is opened instead of the in-app picker.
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
					final ArrayList<Integer> ringtoneTypes = new ArrayList<>();
					String pickerTitle = activity.getString(R.string.ringtone_picker_default_title);
					String positive = activity.getString(android.R.string.ok);
					String negative = activity.getString(android.R.string.cancel);
					pickerTitle = activity.getString(R.string.notificationSound);
					final Uri existing = RingtoneSettings.getSoundUri(activity);
					// A missing sound is passed as null.
					final String existingUri = existing != null && existing != Uri.EMPTY ? existing.toString() : null;
					final String saveLabel = activity.getString(R.string.save);
					// The system OK label stays only if the save string is null.
					if (saveLabel != null) positive = saveLabel;
					negative = activity.getString(R.string.cancel);
					ringtoneTypes.add(RingtoneManager.TYPE_NOTIFICATION);
					if (ringtoneTypes.size() == 0)
						throw new IllegalArgumentException("Select at least one ringtone.");
					final RingtoneDialog dialog = new RingtoneDialog();
					final Bundle bundle = new Bundle();
					bundle.putString("arg_dialog_title", pickerTitle);
					bundle.putString("arg_dialog_positive", positive);
					bundle.putString("arg_dialog_negative", negative);
					bundle.putIntegerArrayList("arg_dialog_types", ringtoneTypes);
					bundle.putString("arg_content_uri", existingUri);
					bundle.putBoolean("arg_is_play", true);
					bundle.putBoolean("arg_is_display_default", false);
					bundle.putBoolean("arg_is_display_silent", false);
					bundle.putSerializable("arg_listener", listener);
					// Keeps the dialog instance across configuration changes.
					dialog.setRetainInstance(true);
					dialog.setArguments(bundle);
					// Mark the dialog as shown before adding it
					dialog.dismissed = false;
					dialog.shownByMe = true;
					final androidx.fragment.app.a_2 fragmentTransaction = new androidx.fragment.app.a_2(fragmentManager);
					String fragmentTag_ = RingtoneDialog.class.getSimpleName();
					fragmentTransaction.c(0, dialog, fragmentTag_, 1);
					fragmentTransaction.f(false);
				}
		}
	}
}
