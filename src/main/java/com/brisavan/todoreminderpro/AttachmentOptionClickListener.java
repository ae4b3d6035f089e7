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

/**
 * Handles the three attachment choices; mode 0 picks a gallery image, 1 takes a photo, any other
 * value picks a PDF.
 */
public final class AttachmentOptionClickListener implements View.OnClickListener {
  public final int mode;
  public final EditActivity activity;
  public final AlertDialog dialog;

  public AttachmentOptionClickListener(EditActivity editActivity, AlertDialog popupDialog, int i) {
    this.mode = i;
    this.activity = editActivity;
    this.dialog = popupDialog;
  }

  @Override
  public final void onClick(View view) {
    int mode = this.mode;
    AlertDialog popupDialog = this.dialog;
    EditActivity edateditActivityitTaskActivity = this.activity;
    switch(mode) {
      case 0:
        int unsetPick = EditActivity.UNSET;
        edateditActivityitTaskActivity.getClass();
        // The request code comes back with the result, so 9298, 9299 and 3399 must stay distinct
        // and match what the activity checks.
        edateditActivityitTaskActivity.startActivityForResult(
            new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
            9298);
        // The dialog closes right after launching, so backing out of the picker does not reopen
        // it.
        popupDialog.dismiss();
        break;
      case 1:
        int unsetCapture = EditActivity.UNSET;
        edateditActivityitTaskActivity.getClass();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File ii = null;
        // Checks if there is a camera app on the device
        if (intent.resolveActivity(edateditActivityitTaskActivity.getPackageManager()) != null) {
          // Creates the temporary File for the image
          try {
            ii = edateditActivityitTaskActivity.createImageFile();
          } catch (IOException ex) {
            Log.e("Camera", "Error creating image file", ex);
          }
          // File was successfully created, starts the capture
          if (ii != null) {
            // The authority must equal the FileProvider authority declared for the app, or
            // getUriForFile throws IllegalArgumentException.
            Uri ai = FileProvider.getUriForFile(edateditActivityitTaskActivity,
                    edateditActivityitTaskActivity.getApplicationContext().getPackageName()
                   + ".fileprovider", ii);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, ai);
            // The path is kept before launching because, with EXTRA_OUTPUT set, the camera writes
            // the photo to that file.
            edateditActivityitTaskActivity.cameraImagePath = ii.getAbsolutePath();
            edateditActivityitTaskActivity.startActivityForResult(intent,
                    9299);
          }
        }
        // Dismissed even when no camera app exists or the file could not be made, so the tap then
        // does nothing.
        popupDialog.dismiss();
        break;
      default:
        int unsetPdf = EditActivity.UNSET;
        edateditActivityitTaskActivity.getClass();
        // Any mode other than 0 or 1 ends up here.
        Intent filePickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        filePickerIntent.setType("application/pdf");
        edateditActivityitTaskActivity.startActivityForResult(
            filePickerIntent, 3399);
        popupDialog.dismiss();
        break;
    }
  }
}
