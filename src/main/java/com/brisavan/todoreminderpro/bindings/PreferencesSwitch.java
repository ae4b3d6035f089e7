/*
 * Keeps a switch in step with one stored boolean through SharedPreferencesProvider, with an
 * optional hook on each user change.
 */
package com.brisavan.todoreminderpro.bindings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.brisavan.todoreminderpro.R;

import tags.BooleanCallback;

/**
 * A switch bound to one boolean setting (the layout's preferenceKey and preferenceDefault): it
 * shows the stored value and stores each change, then calls the change hook.
 */
public class PreferencesSwitch extends SwitchCompat {
    private BooleanCallback checkedChangeHook;

    public PreferencesSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PreferencesSwitch);
        String key = attributes.getString(R.styleable.PreferencesSwitch_preferenceKey);
        // A missing preferenceDefault attribute means false.
        boolean defaultValue = attributes.getBoolean(R.styleable.PreferencesSwitch_preferenceDefault, false);
        // The typed array is recycled once both values are read.
        attributes.recycle();
        // The stored value is set before the listener exists, so loading it neither writes it back
        // nor fires the hook.
        setChecked(SharedPreferencesProvider.getBooleanPreferences(context, key, defaultValue));
        setOnCheckedChangeListener((button, checked) -> {
            // The value is stored first, so the hook runs with the new value already saved.
            SharedPreferencesProvider.saveBooleanPreferences(context, key, checked);
            if (checkedChangeHook != null) {
                checkedChangeHook.onToggled(checked);
            }
        });
    }

    /**
     * Passing null removes the hook.
     */
    public void setCheckedChangeHook(BooleanCallback hook) {
        checkedChangeHook = hook;
    }
}
