/*
 * Shows a one-slide AppIntro and records, on either exit button, that the intro was seen.
 */
package com.brisavan.todoreminderpro;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;

/**
 * The first-run intro: one page that asks for the notification permission. Finishing or skipping
 * it stores "hasSeenIntro" and returns to the main screen.
 */
public class IntroActivity extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionFragment permissionPage = new PermissionFragment();
        Bundle arguments = new Bundle();
        // The layout resource is passed in the fragment's arguments under "layoutResId".
        arguments.putInt("layoutResId", R.layout.intro_permission);
        permissionPage.setArguments(arguments);
        addSlide(permissionPage);
    }

    @Override
    protected void onSkipPressed(Fragment currentFragment) {
        finishIntro();
    }

    @Override
    protected void onDonePressed(Fragment currentFragment) {
        finishIntro();
    }

    private void finishIntro() {
        // apply writes the flag asynchronously; finish then closes the intro, and skip and done
        // end the same way.
        getSharedPreferences("myAppPrefs", MODE_PRIVATE).edit().putBoolean("hasSeenIntro", true).apply();
        finish();
    }
}
