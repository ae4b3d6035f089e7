package com.brisavan.todoreminderpro;

import android.net.Uri;

import com.brisavan.todoreminderpro.bindings.SharedPreferencesProvider;
import com.kevalpatel.ringtonepicker.RingtonePickerListener;

/**
 * Serializable so that it can be stored in the dialog's Bundle. Stores the picked notification
 * sound where NotificationSoundPickerDialog reads it back, and shows its name.
 */
public final class RingtoneListener implements RingtonePickerListener {
	public final SettingsActivity mParent;

	public RingtoneListener(final SettingsActivity activity) {
		mParent = activity;
	}

	@Override
	public void onRingtoneSelected(String ringtoneName, Uri ringtoneUri) {
		SharedPreferencesProvider.saveStringPreferences(mParent, mParent.getString(R.string.customNotificationSoundUri), ringtoneUri.toString());
		SharedPreferencesProvider.saveStringPreferences(mParent, mParent.getString(R.string.customNotificationSoundName), ringtoneName);
		mParent.notificationSoundTextView.setText(ringtoneName);
	}
}
