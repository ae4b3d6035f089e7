/*
 * Spinner selection handler that saves a setting chosen by actionType. Type 0 stores the widget
 * background transparency as an int in the activity's sharedPreferences; any other type stores the
 * font size as SMALL, MEDIUM or LARGE in the preferences from SharedPreferencesProvider. Both use
 * apply, so the write is made asynchronously and nothing else is refreshed here.
 */
package com.brisavan.todoreminderpro;

import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brisavan.todoreminderpro.bindings.SharedPreferencesProvider;

public final class SettingsItemSelectedListener implements AdapterView.OnItemSelectedListener {

	public final SettingsActivity activity;
	public final int actionType;

	public SettingsItemSelectedListener(final SettingsActivity activity, final int actionType) {
		this.actionType = actionType;
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		final TextView textView = (TextView) view;
		// The selected view may be null; when present its text is right-aligned and vertically
		// centred.
		if (textView != null) textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		switch (this.actionType) {
			case 0:
				// Items are percent strings; "%" is removed and the rest parsed, so "80%" saves
				// 80. An item that is not a whole number after that throws NumberFormatException.
				final String item = (String) activity.spinnerAdapter.getItem(position);
				final int transparency = Integer.parseInt(item.replace("%", ""));
				final String key = activity.getResources().getString(R.string.keyWidgetBackgroundTransparency);
				final SharedPreferences.Editor editor = activity.sharedPreferences.edit();
				editor.putInt(key, transparency);
				editor.apply();
				return;
			default:
				String fontSizeKey = null;
				// Positions map in order: 0 is SMALL, 1 is MEDIUM, 2 is LARGE; any other position
				// writes nothing.
				switch (position) {
					case 0:
						final SharedPreferences.Editor preferenceEditor1 = SharedPreferencesProvider.getSharedPreferences(activity.getApplicationContext()).edit();
						fontSizeKey = activity.getString(R.string.keyFontSize);
						preferenceEditor1.putString(fontSizeKey, "SMALL");
						preferenceEditor1.apply();
						break;
					case 1:
						final SharedPreferences.Editor preferenceEditor2 = SharedPreferencesProvider.getSharedPreferences(activity.getApplicationContext()).edit();
						fontSizeKey = activity.getString(R.string.keyFontSize);
						preferenceEditor2.putString(fontSizeKey, "MEDIUM");
						preferenceEditor2.apply();
						break;
					case 2:
						final SharedPreferences.Editor preferenceEditor3 = SharedPreferencesProvider.getSharedPreferences(activity.getApplicationContext()).edit();
						fontSizeKey = activity.getString(R.string.keyFontSize);
						preferenceEditor3.putString(fontSizeKey, "LARGE");
						preferenceEditor3.apply();
						break;
				}
		}
	}

	@Override
	public final void onNothingSelected(final AdapterView<?> parent) {
	}
}
