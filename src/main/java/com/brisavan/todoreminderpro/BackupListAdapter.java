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

/**
 * Adapter over backup files. It keeps the list it was given, so changes to that list show up here
 * only after a notify call.
 */
public final class BackupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final List files;
        public final BackupActivity backupActivity;
        public final BackupRestoreManager backupManager;

        public BackupListAdapter(BackupActivity paramBackupActivity, ArrayList paramArrayList) {
            backupActivity = paramBackupActivity;
            files = paramArrayList;
            backupManager = new BackupRestoreManager(paramBackupActivity);
        }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt) {
            View localView = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.backup_list_row, paramViewGroup, false);
            return new BackupRowHolder(localView);
        }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt) {
            BackupRowHolder localRowHolder = (BackupRowHolder) paramViewHolder;
        File localFile = (File) files.get(paramInt);
        localRowHolder.titleView.setText(localFile.getName());
        long l = localFile.lastModified();
        String str = String.format("%s %s", new Object[]{backupActivity.getResources().getString(R.string.created), DateAndTimeUtils.getFormattedDateAndTime(backupActivity, new Date(l))});
        localRowHolder.createdView.setText(str);
        // New listeners on every bind, because a recycled holder may now show a different file.
        BackupFileMenuListener analyticsOnClickListener1 = new BackupFileMenuListener(this, localFile, 0);
        localRowHolder.menuView.setOnClickListener(analyticsOnClickListener1);
        BackupFileMenuListener analyticsOnClickListener2 = new BackupFileMenuListener(this, localFile, 1);
        localRowHolder.titleView.setOnClickListener(analyticsOnClickListener2);
        BackupFileMenuListener analyticsOnClickListener3 = new BackupFileMenuListener(this, localFile, 2);
        localRowHolder.createdView.setOnClickListener(analyticsOnClickListener3);
        }

    @Override
    public final int getItemCount() {
            // A null list counts as empty.
            return files != null ? files.size() : 0;
        }

    @Override
    public final long getItemId(int paramInt) {
            // The id is the position, so an id refers to a different file after a removal.
            return paramInt;
        }


    public final void showFileMenu(View paramView, File paramFile) {
            // The theme key must exist in dialogThemes. A missing key unboxes null and throws
            // NullPointerException.
            int themeResId = (Integer) ThemeHelper.dialogThemes.get(ThemeHelper.getThemeKey(backupActivity));
            PopupMenu localPopupMenu = new PopupMenu(new ContextThemeWrapper(backupActivity, themeResId), paramView);
            localPopupMenu.getMenuInflater().inflate(R.menu.backup_popup, localPopupMenu.getMenu());
            localPopupMenu.show();

            // The item listener is set after the popup is shown. It carries the file of this row.
            localPopupMenu.setOnMenuItemClickListener(item -> onFileMenuItem(item, paramFile));
        }

    /**
     * Restores, deletes or shares the backup file of a row, as its popup item says.
     */
    public final boolean onFileMenuItem(MenuItem item, File backupFile) {
        BackupListAdapter adapter = this;
        int itemId = item.getItemId();
        BackupRestoreManager backupManager = adapter.backupManager;
        BackupActivity backupActivity = adapter.backupActivity;
        if (itemId == R.id.apply) {
            String backupFileName = backupFile.getName();
            // From API 33 the storage permission is not checked. Below that, the
            // action runs directly only with the permission, otherwise through
            // runWithStoragePermission.
            if (BackupManager.hasStoragePermission(backupManager.context) || Build.VERSION.SDK_INT >= 33) {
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
            // Runs after both delete paths, including when the delete waits on the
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
            return false;
        }
        return true;
        }
    }
