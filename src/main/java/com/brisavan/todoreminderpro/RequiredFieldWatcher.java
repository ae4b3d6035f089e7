/*
 * Shows a "not empty" error under a settings text field when its text becomes empty, and clears
 * the error once text is entered again. The check runs after each change.
 */
package com.brisavan.todoreminderpro;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

public final class RequiredFieldWatcher implements TextWatcher {
    public final SettingsActivity activity;
    public final TextInputLayout layout;

    // constructor
    public RequiredFieldWatcher(SettingsActivity activity, TextInputLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    // listeners
    @Override
    public void afterTextChanged(Editable s) {
        // Only zero length sets the error, so a field that holds only spaces counts as filled.
        if (s.toString().isEmpty()) {
            this.layout.setError(this.activity.getResources().getString(R.string.not_empty));
        } else {
            this.layout.setError("");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // unused
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // unused
    }
}
