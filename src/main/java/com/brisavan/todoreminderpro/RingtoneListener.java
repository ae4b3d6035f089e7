package com.brisavan.todoreminderpro;

import java.io.Serializable;

/**
 * Serializable so that it can be stored in the dialog's Bundle.
 */
public final class RingtoneListener implements Serializable {
	public final SettingsActivity mParent;

	public RingtoneListener(final SettingsActivity activity) {
		mParent = activity;
	}
}
