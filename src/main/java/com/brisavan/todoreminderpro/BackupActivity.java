/*
 * Shows the backups that BackupRestoreManager lists, and drives its actions from three buttons and
 * three result launchers. onCreate registers the launchers, then checkPermissionsThenLoad either
 * lists at once or asks for storage permissions first, with BackupResultHandler taking the answer.
 * The import button passes the same permission check before opening the system file picker, whose
 * result arrives in importFile. Every import ends by rebuilding the list.
 */
package com.brisavan.todoreminderpro;

import android.Manifest;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brisavan.todoreminderpro.helper.DialogFactory;
import com.brisavan.todoreminderpro.model.DialogContent;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Lists the backup files and creates, imports, restores, deletes and shares them. Below API 33 the
 * list and the import first ask for the storage permissions.
 */
public class BackupActivity extends BaseActivity {
    /**
     * Both permission launchers request these together; from API 33 on they are never asked for.
     */
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public BackupRestoreManager backupManager;
    public ActivityResultLauncher<String[]> loadPermissionLauncher;
    public ActivityResultLauncher<String[]> importPermissionLauncher;
    public ActivityResultLauncher<String> filePickerLauncher;
    public RecyclerView recyclerView;
    public View noBackupsTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        backupManager = new BackupRestoreManager(this);
        // Launchers must be registered here, before the activity starts, or
        // registerForActivityResult throws. The permission launchers and the new-backup dialog
        // share BackupResultHandler, told apart by the number passed: 1 for listing, 0 for import,
        // 2 for the dialog.
        loadPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new BackupResultHandler(this, 1));
        importPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new BackupResultHandler(this, 0));
        filePickerLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), this::importFile);
        recyclerView = findViewById(R.id.backupRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        noBackupsTextView = findViewById(R.id.noBackupsTextView);
        findViewById(R.id.newBackupButton).setOnClickListener(view -> showNewBackupDialog());
        findViewById(R.id.importBackupButton).setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= 33 || BackupManager.hasStoragePermission(this)) {
                openFilePicker();
            } else {
                importPermissionLauncher.launch(STORAGE_PERMISSIONS);
            }
        });
        checkPermissionsThenLoad();
    }

    public final void checkPermissionsThenLoad() {
        // Below API 33 the list only loads once the permission is held; otherwise the answer to
        // the request goes to the handler built with 1.
        if (Build.VERSION.SDK_INT >= 33 || BackupManager.hasStoragePermission(this)) {
            loadBackups();
        } else {
            loadPermissionLauncher.launch(STORAGE_PERMISSIONS);
        }
    }

    public final void loadBackups() {
        // A new adapter is built on each call, so every reload shows the files as they are now;
        // the empty-state text shows only when it has no items.
        BackupListAdapter adapter = new BackupListAdapter(this, backupManager.listBackupFiles());
        recyclerView.setAdapter(adapter);
        noBackupsTextView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public final void openFilePicker() {
        // Any MIME type is accepted, so the picker filters nothing.
        filePickerLauncher.launch("*/*");
    }

    /**
     * Copies the picked file into the backup folder under its own name, and lists it.
     */
    public final void importFile(Uri uri) {
        // GetContent hands back null when the user leaves the picker without choosing.
        if (uri == null) {
            return;
        }
        // This name stays when the provider gives no display name.
        String name = "backup";
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0) {
                // Only a final ".tdb" is cut: "work.tdb" becomes "work", while "work.tdb.txt"
                // stays as it is.
                name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)).replaceFirst("\\.tdb$", "");
            }
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // The whole file is read into memory and decoded as UTF-8 before BackupRestoreManager
            // stores it under name.
            backupManager.importBackup(name, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any failure to open, read or store ends in a toast rather than a crash.
            backupManager.showToast(getString(R.string.backupImportError));
        }
        // Runs after both success and failure.
        loadBackups();
    }

    public final void showNewBackupDialog() {
        DialogContent dialogContent = DialogContent.builder()
                .activity(this)
                .iconId(R.drawable.info)
                .customViewId(R.layout.backup_dialog)
                .positiveId(R.string.ok)
                .onPositiveWithCustomView(new BackupResultHandler(this, 2))
                .negativeId(R.string.cancel)
                .onNegative(AlertDialog::dismiss)
                .build();
        new DialogFactory(dialogContent).getDialog().show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the toolbar that the up action was handled.
        onBackPressed();
        return true;
    }
}
