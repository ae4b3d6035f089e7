/*
 * RecyclerView adapter that lists backup files, one row per File, showing its name and a created
 * line built from the file's last-modified time. Tapping a row's menu icon, title or date opens a
 * popup whose items restore, delete or share that file through a BackupRestoreManager the adapter
 * builds from the activity. Each item checks storage permission first; below API 33 without it,
 * the work is wrapped in a runnable and given to runWithStoragePermission. After a delete the
 * activity reloads through checkPermissionsThenLoad.
 */
package com.brisavan.todoreminderpro;

import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class BackupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Backing list of File objects, held by reference as passed in; a null list shows no rows.
         */
        public final List files;
        public final BackupActivity backupActivity;
        public final BackupRestoreManager backupManager;

        public BackupListAdapter(BackupActivity backupActivity, ArrayList files) {
            this.backupActivity = backupActivity;
            this.files = files;
            // One manager per adapter; its context is the activity, which the permission checks
            // below read.
            backupManager = new BackupRestoreManager(backupActivity);
        }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.backup_list_row, parent, false);
            return new BackupRowHolder(rowView);
        }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BackupRowHolder rowHolder = (BackupRowHolder) holder;
        File file = (File) files.get(position);
        rowHolder.titleView.setText(file.getName());
        // The date comes from File.lastModified(), which returns 0 for a missing file, so such a
        // row would show the epoch time.
        rowHolder.createdView.setText(String.format("%s %s", backupActivity.getResources().getString(R.string.created), DateAndTimeUtils.getFormattedDateAndTime(backupActivity, new Date(file.lastModified()))));
        // Three listeners per bind, one per tappable view; their action codes differ but all open
        // the same menu.
        rowHolder.menuView.setOnClickListener(new BackupFileMenuListener(this, file, 0));
        rowHolder.titleView.setOnClickListener(new BackupFileMenuListener(this, file, 1));
        rowHolder.createdView.setOnClickListener(new BackupFileMenuListener(this, file, 2));
        }

    @Override
    public final int getItemCount() {
            // A null list counts as empty instead of throwing.
            return files != null ? files.size() : 0;
        }

    @Override
    public final long getItemId(int position) {
            return position;
        }


    public final void showFileMenu(View anchor, File file) {
            // The theme key must have an entry in dialogThemes, since a null lookup cannot be
            // unboxed to int.
            int themeResId = (Integer) ThemeHelper.dialogThemes.get(ThemeHelper.getThemeKey(backupActivity));
            PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(backupActivity, themeResId), anchor);
            popupMenu.getMenuInflater().inflate(R.menu.backup_popup, popupMenu.getMenu());
            popupMenu.show();

            // Setting the listener after show() still works, because item taps arrive later on the
            // same UI thread.
            popupMenu.setOnMenuItemClickListener(item -> onFileMenuItem(item, file));
        }

    /**
     * Restores, deletes or shares the backup file of a row, as its popup item says.
     */
    public final boolean onFileMenuItem(MenuItem item, File backupFile) {
        int itemId = item.getItemId();
        if (itemId == R.id.apply) {
            String backupFileName = backupFile.getName();
            if (BackupManager.hasStoragePermission(backupManager.context) || Build.VERSION.SDK_INT >= 33) {
                // Restore runs off the UI thread on the AsyncTask pool and is keyed by the file
                // name, not the File.
                AsyncTask.execute(new RestoreRunnable(backupManager, backupFileName, backupActivity));
            } else {
                backupManager.runWithStoragePermission(new RestoreRunnable(backupManager, backupFileName, backupActivity));
            }
        } else if (itemId == R.id.delete) {
            if (BackupManager.hasStoragePermission(backupManager.context) || Build.VERSION.SDK_INT >= 33) {
                backupManager.deleteBackupFile(backupFile);
            } else {
                backupManager.runWithStoragePermission(new BackupFileRunnable(backupManager, backupFile, 0));
            }
            // The reload is requested right away, also when the delete was only deferred to the
            // permission request.
            backupActivity.checkPermissionsThenLoad();
        } else if (itemId == R.id.share) {
            if (BackupManager.hasStoragePermission(backupManager.context) || Build.VERSION.SDK_INT >= 33) {
                backupManager.shareBackupFile(backupFile);
            } else {
                BackupFileRunnable permissionRunnable = new BackupFileRunnable(backupManager, backupFile, 1);
                backupManager.runWithStoragePermission(permissionRunnable);
            }
        } else {
            // Unknown items return false so the click is not consumed here.
            return false;
        }
        return true;
        }
    }
