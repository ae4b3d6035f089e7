/*
 * Requests a set of runtime permissions through the Permissions library and runs a callback once
 * they are granted, titling any rationale dialog from a string resource id.
 */
package com.brisavan.todoreminderpro;

import android.content.Context;

import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

public class PermissionAsker {

  public static void askForPermissionWithDialog(Context context, final int permissionTitle, final int requestCode, final Runnable onGranted, final String ...  permissionsList) {
    Permissions.check(
        context,
        permissionsList,
        requestCode,
        new Permissions.Options()
            .setRationaleDialogTitle(context.getResources().getString(permissionTitle))
            .setCreateNewTask(true),
        new PermissionHandler() {
          // Only the grant case is handled here; other outcomes keep PermissionHandler's own
          // behavior.
          @Override
          public void onGranted() {
            onGranted.run();
          }
        });
      }
  }
