/*
 * Runs after a permission request in EditActivity, with actionType choosing the follow-up. Type 0
 * stores fresh storage and camera permission states on the activity before opening the attachment
 * picker, so the picker sees the latest answers. Any other type goes on to voice input.
 */
package com.brisavan.todoreminderpro;

import android.Manifest;

import androidx.core.content.ContextCompat;

import permissions.PermissionRequest;

public final class PermissionResultAction implements PermissionRequest.Callback {
    public final int actionType;
    public final EditActivity activity;

    public PermissionResultAction(EditActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public final void onPermissionResult() {
        switch (actionType) {
            case 0:
                activity.writeStoragePermission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                activity.cameraPermission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.CAMERA);
                activity.showAttachmentPicker();
                return;
            default:
                ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.RECORD_AUDIO);
                activity.startVoiceInput();
        }


    }
}
