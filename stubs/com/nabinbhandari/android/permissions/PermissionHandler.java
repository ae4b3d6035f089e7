// Stand-in for nabinbhandari's permission library (com.nabinbhandari.android:permissions), which no
// registry serves: see Permissions.
package com.nabinbhandari.android.permissions;

public abstract class PermissionHandler {
    public abstract void onGranted();
}
