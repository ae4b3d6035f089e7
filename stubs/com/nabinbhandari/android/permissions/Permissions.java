// Stand-in for nabinbhandari's permission library (com.nabinbhandari.android:permissions), which no
// registry serves: when every permission is granted the handler runs; otherwise an activity asks the
// user for them, and the caller runs the work again after the answer.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class Permissions {

    public static final class Options {
        public Options setRationaleDialogTitle(String title) {
            return this;
        }

        public Options setCreateNewTask(boolean createNewTask) {
            return this;
        }
    }

    public static void check(Context context, String[] permissions, int rationaleId, Options options, PermissionHandler handler) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                if (context instanceof Activity) {
                    ActivityCompat.requestPermissions((Activity) context, permissions, rationaleId & 0xffff);
                }
                return;
            }
        }
        handler.onGranted();
    }
}
