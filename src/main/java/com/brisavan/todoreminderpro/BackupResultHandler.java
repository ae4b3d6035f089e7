/*
 * Handles two things for the backup screen: permission-request results and the create-backup
 * dialog. As an activity-result callback, action 1 loads the backups and any other action opens
 * the file picker, each only if every permission in the result map was granted. As a dialog
 * handler it reads the backup name and the finished-tasks checkbox, creates the backup when the
 * name is not empty, asks the activity to reload, and dismisses the dialog whether or not a name
 * was given.
 */
package com.brisavan.todoreminderpro;

import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;

import java.util.Map;

public final class BackupResultHandler implements Host, ActivityResultCallback {
    public final int action;
    public final BackupActivity activity;


    public BackupResultHandler(BackupActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (action) {
            default:
                Map grants = (Map) result;
                // allMatch is true on an empty stream, so an empty result map still counts as all
                // granted and opens the picker.
                if (grants.values().stream().allMatch(new ModePredicate(0))) {
                    activity.openFilePicker();
                }
                return;
            case 1:
        }
        Map grants = (Map) result;
        if (grants.values().stream().allMatch(new ModePredicate(1))) {
            activity.loadBackups();
        }
    }


    @Override
    public final void handleDialog(AlertDialog dialog, View view) {
        boolean includeFinished = ((CheckBox) view.findViewById(R.id.includeFinishedTasks)).isChecked();
        String backupName = ((EditText) view.findViewById(R.id.editText)).getText().toString();
        if (!backupName.isEmpty()) {
            BackupRestoreManager backupManager = activity.backupManager;
            // Below API 33 without storage permission, the backup is wrapped and handed to
            // runWithStoragePermission. From 33 on it runs directly.
            if ((!BackupManager.hasStoragePermission(backupManager.context) && Build.VERSION.SDK_INT < 33)) {
                backupManager.runWithStoragePermission(() -> backupManager.createBackup(backupName, includeFinished));
            }else {
                backupManager.createBackup(backupName, includeFinished);
            }
            activity.checkPermissionsThenLoad();
        }
        dialog.dismiss();
    }
}
