/*
 * Wraps ActivityCompat.requestPermissions. The callback fires only after a result in which every
 * permission was granted.
 */
package permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * Asks for runtime permissions; the activity hands the answer to handleResult, and the callback
 * runs when every permission was granted.
 */
public final class PermissionRequest {
    public final Activity activity;
    public final String[] permissions;
    public Callback callback;

    public interface Callback {
        void onPermissionResult();
    }

    public PermissionRequest(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public void request(int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * requestCode and permissions are not checked, so any result passed in counts.
     */
    public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int result : grantResults) {
            // One denial is enough to skip the callback.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // An empty result, as on a cancelled request, also skips it.
        if (grantResults.length > 0 && callback != null) {
            callback.onPermissionResult();
        }
    }
}
