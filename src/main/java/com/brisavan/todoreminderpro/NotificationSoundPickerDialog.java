/*
 * Shows a notification-sound picker and reads the user's saved sound back from shared preferences.
 * showDialog preselects the sound returned by getSavedNotificationSoundUri and passes the user's
 * choice to the caller's listener. The saved URI and name are read under string-resource keys from
 * the preferences that SharedPreferencesProvider supplies.
 */
package com.brisavan.todoreminderpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.kevalpatel.ringtonepicker.RingtonePickerDialog;
import com.kevalpatel.ringtonepicker.RingtonePickerListener;
import com.brisavan.todoreminderpro.bindings.SharedPreferencesProvider;

public class NotificationSoundPickerDialog {

  /**
   * Package-private. The listener receives the selection, so saving it is left to the caller.
   */
  static void showDialog(
    final Context context, final FragmentManager fragmentManager, RingtonePickerListener listener) {

    RingtonePickerDialog.Builder ringtonePickerDialogBuilder =
        new RingtonePickerDialog.Builder(context, fragmentManager)
            .setTitle(context.getString(R.string.notificationSound))
            .setCurrentRingtoneUri(
                NotificationSoundPickerDialog.getSavedNotificationSoundUri(context))
            .displayDefaultRingtone(false)
            .displaySilentRingtone(false)
            .setPositiveButtonText(context.getString(R.string.save))
            .setCancelButtonText(context.getString(R.string.cancel))
            .setPlaySampleWhileSelection(true)
            .setListener(listener);

    // Limits the list to the system's notification sounds.
    ringtonePickerDialogBuilder.addRingtoneType(RingtoneManager.TYPE_NOTIFICATION);
    ringtonePickerDialogBuilder.show();
  }

  public static Uri getSavedNotificationSoundUri(Context context) {

    SharedPreferences sharedPreferences = SharedPreferencesProvider.getSharedPreferences(context);

    String customAlarmUrl =
        sharedPreferences.getString(
            context.getString(R.string.customNotificationSoundUri),
            "");

    // Stays null when no sound was saved, so the picker opens with nothing preselected.
    Uri uri = null;

    try {
      if (!customAlarmUrl.isEmpty()) {
        uri = Uri.parse(customAlarmUrl);
      }
    } catch (Exception e) {
      Toast.makeText(
              context,
              String.format("Could not load saved sound %s: %s", customAlarmUrl, e),
              Toast.LENGTH_SHORT)
          .show();
    }

    return uri;
  }

  public static String getSavedNotificationSoundName(Context context) {

    SharedPreferences sharedPreferences = SharedPreferencesProvider.getSharedPreferences(context);

    String customAlarmTitle =
        sharedPreferences.getString(
            context.getString(R.string.customNotificationSoundName),
            context.getString(R.string.defaults));

    return customAlarmTitle;
  }
}
