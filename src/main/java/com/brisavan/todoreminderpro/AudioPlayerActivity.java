/*
 * Shows the audio file named by the intent's audioFilePath extra in a bottom sheet and starts
 * playing it at once. The stored dark-mode preference picks the dark or light theme. Dismissing or
 * cancelling the sheet finishes the activity.
 */
package com.brisavan.todoreminderpro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class AudioPlayerActivity extends AppCompatActivity {

    public AudioMediaPlayer audioMediaPlayer;

    public static final int DEFAULT_FLAGS = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
        boolean isDarkModeSelected = prefs.getBoolean(getString(R.string.settings_key_dark_mode), false);
        if (isDarkModeSelected) {
            setTheme(R.style.TranslucentDark);
        } else {
            setTheme(R.style.TranslucentLight);
        }

        // The theme is set before super.onCreate so the window is created with it.
        super.onCreate(savedInstanceState);
        Context materialWrapper = new ContextThemeWrapper(this, ThemeHelper.getAppTheme(this));
        BottomSheetDialog audioMediaPlayerDialog = new BottomSheetDialog(materialWrapper);

        audioMediaPlayerDialog.setContentView(R.layout.media_player_bottom_sheet);

        audioMediaPlayerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        audioMediaPlayerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        String audioFilePath = getIntent().getStringExtra("audioFilePath");

        // The player view lives in the dialog's content, so it is found through the dialog after
        // setContentView; the path must be set before play, which throws on an empty path.
        audioMediaPlayer = audioMediaPlayerDialog.findViewById(R.id.audioMediaPlayerView);
        audioMediaPlayer.setAudioFilePath(audioFilePath);
        audioMediaPlayer.play();

        audioMediaPlayerDialog.show();
    }
}
