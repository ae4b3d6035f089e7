// Stand-in for the ringtone picker library (com.kevalpatel2106:ringtonepicker), which no registry
// serves: a dialog that lists the device's sounds of the requested types (RingtoneManager) and hands
// the chosen one to the listener.
package com.kevalpatel.ringtonepicker;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public final class RingtonePickerDialog {

    public static final class Builder {
        private final Context context;
        private final List<Integer> types = new ArrayList<>();
        private String title;
        private Uri currentUri;
        private String positiveText;
        private String cancelText;
        private RingtonePickerListener listener;

        /**
         * The fragment manager is ignored, and a plain AlertDialog is shown instead of the
         * library's dialog fragment.
         */
        public Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCurrentRingtoneUri(Uri uri) {
            currentUri = uri;
            return this;
        }

        /**
         * Ignored here, so no default-ringtone entry is listed, unlike the library, which can add
         * one.
         */
        public Builder displayDefaultRingtone(boolean display) {
            return this;
        }

        /**
         * Ignored here, so no silent entry is listed, unlike the library, which can add one.
         */
        public Builder displaySilentRingtone(boolean display) {
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            positiveText = text;
            return this;
        }

        public Builder setCancelButtonText(String text) {
            cancelText = text;
            return this;
        }

        /**
         * Ignored here, so nothing plays while the user chooses, unlike the library, which can
         * play a sample of the selected sound.
         */
        public Builder setPlaySampleWhileSelection(boolean play) {
            return this;
        }

        public Builder setListener(RingtonePickerListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder addRingtoneType(int type) {
            types.add(type);
            return this;
        }

        public void show() {
            List<String> names = new ArrayList<>();
            List<Uri> uris = new ArrayList<>();
            for (int type : types) {
                RingtoneManager manager = new RingtoneManager(context);
                manager.setType(type);
                Cursor cursor = manager.getCursor();
                while (cursor != null && cursor.moveToNext()) {
                    names.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
                    uris.add(manager.getRingtoneUri(cursor.getPosition()));
                }
            }
            int[] chosen = {uris.indexOf(currentUri)};
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setSingleChoiceItems(names.toArray(new String[0]), chosen[0], (dialog, which) -> chosen[0] = which)
                    .setPositiveButton(positiveText, (dialog, which) -> {
                        if (chosen[0] >= 0) {
                            listener.onRingtoneSelected(names.get(chosen[0]), uris.get(chosen[0]));
                        }
                    })
                    .setNegativeButton(cancelText, null)
                    .show();
        }
    }
}
