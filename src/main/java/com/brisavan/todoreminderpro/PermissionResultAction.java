package com.brisavan.todoreminderpro;

import android.Manifest;

import androidx.core.content.ContextCompat;

import permissions.PermissionRequest;

/**
 * Runs after a permission result in EditActivity. Type 0 continues to the attachment picker, and
 * any other type continues to voice input.
 */
public final class PermissionResultAction implements PermissionRequest.Callback {
    public final int actionType;
    public final EditActivity activity;

    public PermissionResultAction(EditActivity editActivity, int i) {
        this.actionType = i;
        this.activity = editActivity;
    }

    @Override
    public final void onPermissionResult() {
        final int i = this.actionType;
        final EditActivity editActivity = this.activity;
        switch (i) {
            case 0:
                // The storage and camera values are stored on the activity before the picker
                // opens, so the picker can read them.
                int selfPermission1 = ContextCompat.checkSelfPermission(editActivity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                editActivity.writeStoragePermission = selfPermission1;
                int selfPermission2 = ContextCompat.checkSelfPermission(editActivity.getApplicationContext(), Manifest.permission.CAMERA);
                editActivity.cameraPermission = selfPermission2;
                editActivity.showAttachmentPicker();
                return;
            default:
                // The returned value is discarded, and voice input starts whatever it is.
                ContextCompat.checkSelfPermission(editActivity.getApplicationContext(), Manifest.permission.RECORD_AUDIO);
                editActivity.startVoiceInput();
        }


    }
}
