package com.brisavan.todoreminderpro;

import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;

import java.util.Map;

/**
 * Reacts to a result map whose values are read as Booleans, and handles the confirm button of the
 * backup dialog.
 */
public final class BackupResultHandler implements Host, ActivityResultCallback {
    public final int action;
    public final BackupActivity activity;


    public BackupResultHandler(BackupActivity paramActivity, int paramId) {
        action = paramId;
        activity = paramActivity;
    }

    @Override
    public final void onActivityResult(Object paramObject) {
        switch (action) {
            default:
                Map localMap1 = (Map) paramObject;
                int i = BackupActivity.ZERO;
                // Runs only when every value is true. allMatch is true on an empty stream, so an
                // empty map also opens the picker.
                if (localMap1.values().stream().allMatch(new ModePredicate(0))) {
                    activity.openFilePicker();
                }
                return;
            case 1:
        }
        // Action 1 falls out of the switch to here and reloads backups under the same all-true
        // rule.
        Map localMap2 = (Map) paramObject;
        int j = BackupActivity.ZERO;
        if (localMap2.values().stream().allMatch(new ModePredicate(1))) {
            activity.loadBackups();
        }
    }


    @Override
    public final void handleDialog(AlertDialog paramDialog, View paramView) {
        int i = BackupActivity.ZERO;
        BackupActivity localBackupActivity = activity;
        boolean bool = ((CheckBox) paramView.findViewById(R.id.includeFinishedTasks)).isChecked();
        String str = ((EditText) paramView.findViewById(R.id.editText)).getText().toString();
        // Empty text skips everything except dismissing the dialog.
        if (!str.isEmpty()) {
            BackupRestoreManager localBackupRestoreManager = localBackupActivity.backupManager;
            // Below API 33 without storage permission, the backup is wrapped and handed to
            // runWithStoragePermission. From 33 on it runs directly.
            if ((!BackupManager.hasStoragePermission(localBackupRestoreManager.context) && Build.VERSION.SDK_INT < 33)) {
                localBackupRestoreManager.runWithStoragePermission(() -> localBackupRestoreManager.createBackup(str, bool));
            }else {
                        localBackupRestoreManager.createBackup(str, bool);
            }
            // The reload is requested in both branches, right after the call returns.
            localBackupActivity.checkPermissionsThenLoad();
        }
        paramDialog.dismiss();
    }
}
