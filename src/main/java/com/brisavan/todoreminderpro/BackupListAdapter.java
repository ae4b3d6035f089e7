package com.brisavan.todoreminderpro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.m1_2;

import com.google.android.gms.internal.measurement.n4_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import k1.ChipCloseListener;

/**
 * Adapter over backup files. It keeps the list it was given, so changes to that list show up here
 * only after a notify call.
 */
public final class BackupListAdapter extends androidx.recyclerview.widget.o0_2 {
        public final List files;
        public final BackupActivity backupActivity;
        public final BackupRestoreManager backupManager;

        public BackupListAdapter(BackupActivity paramBackupActivity, ArrayList paramArrayList) {
            backupActivity = paramBackupActivity;
            files = paramArrayList;
            backupManager = new BackupRestoreManager(paramBackupActivity);
        }

    @Override
    public final m1_2 f(RecyclerView paramViewGroup, int paramInt) {
            View localView = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.backup_list_row, paramViewGroup, false);
            return new BackupRowHolder(localView);
        }

    @Override
    public final void e(m1_2 paramViewHolder, int paramInt) {
            BackupRowHolder localRowHolder = (BackupRowHolder) paramViewHolder;
        File localFile = (File) files.get(paramInt);
        localRowHolder.titleView.setText(localFile.getName());
        long l = localFile.lastModified();
        String str = String.format("%s %s", new Object[]{backupActivity.getResources().getString(R.string.created), n4_2.o(backupActivity, new Date(l))});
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
    public final int a() {
            // A null list counts as empty.
            return files != null ? files.size() : 0;
        }

    @Override
    public final long b(int paramInt) {
            // The id is the position, so an id refers to a different file after a removal.
            return paramInt;
        }


    public final void showFileMenu(View paramView, File paramFile) {
            // The theme key must exist in dialogThemes. A missing key unboxes null and throws
            // NullPointerException.
            int themeResId = (Integer) ThemeHelper.dialogThemes.get(ThemeHelper.getThemeKey(backupActivity));
            f7.b_2 localPopupMenu = new f7.b_2(new j.e_2(backupActivity, themeResId), paramView);
            new j.j_2((Context) localPopupMenu.a).inflate(R.menu.backup_popup, (k.o_2) localPopupMenu.b);
            k.a0_2 localPopupHelper = (k.a0_2) localPopupMenu.d;
            // Shows the popup unless it is already showing; it needs an anchor view
            boolean bool = false;
            if (!localPopupHelper.b()) {
                if (localPopupHelper.f != null) {
                    localPopupHelper.d(0, 0, false, false);
                    bool = true;
                }
            } else {
                bool = true;
            }
            if (!bool) {
                throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
            }

            // The item listener is set after the popup is shown. It carries the file of this row.
            localPopupMenu.e = new ChipCloseListener(this, 8, paramFile);
        }
    }
