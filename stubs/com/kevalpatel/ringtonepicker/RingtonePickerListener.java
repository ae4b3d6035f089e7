// Stand-in for the ringtone picker library (com.kevalpatel2106:ringtonepicker), which no registry
// serves: see RingtonePickerDialog.
package com.kevalpatel.ringtonepicker;

import android.net.Uri;

import java.io.Serializable;

public interface RingtonePickerListener extends Serializable {
    void onRingtoneSelected(String ringtoneName, Uri ringtoneUri);
}
