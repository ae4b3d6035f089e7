/*
 * Turns a tap on one option of the attachment dialog into an external request, chosen by mode: 0
 * picks an image from the gallery, 1 captures a photo with the camera, and any other value picks a
 * PDF. Results come back to EditActivity through startActivityForResult, told apart by the request
 * code each branch passes.
 */
package com.brisavan.todoreminderpro;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;

public final class AttachmentOptionClickListener implements View.OnClickListener {
  public final int mode;
  public final EditActivity activity;
  public final AlertDialog dialog;

  public AttachmentOptionClickListener(EditActivity activity, AlertDialog dialog, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    AlertDialog popupDialog = this.dialog;
    EditActivity editActivity = this.activity;
    switch(mode) {
      case 0:
        editActivity.startActivityForResult(
            new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
            9298);
        // Every branch dismisses the dialog after sending its request.
        popupDialog.dismiss();
        break;
      case 1:
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        // Checks if there is a camera app on the device
        if (intent.resolveActivity(editActivity.getPackageManager()) != null) {
          // Creates the temporary File for the image
          try {
            photoFile = editActivity.createImageFile();
          } catch (IOException ex) {
            Log.e("Camera", "Error creating image file", ex);
          }
          // File was successfully created, starts the capture
          if (photoFile != null) {
            // The authority is the package name plus ".fileprovider", so it must match the
            // FileProvider declared for this app, or getUriForFile throws.
            Uri photoUri = FileProvider.getUriForFile(editActivity,
                    editActivity.getApplicationContext().getPackageName()
                   + ".fileprovider", photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // The camera writes into the file behind photoUri, so the path is kept on the activity
            // for use when the result comes back.
            editActivity.cameraImagePath = photoFile.getAbsolutePath();
            editActivity.startActivityForResult(intent,
                    9299);
          }
        }
        // Reached even when no camera app exists or the file could not be made; the dialog then
        // closes and no request is sent.
        popupDialog.dismiss();
        break;
      default:
        Intent filePickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        filePickerIntent.setType("application/pdf");
        editActivity.startActivityForResult(
            filePickerIntent, 3399);
        popupDialog.dismiss();
        break;
    }
  }
}
