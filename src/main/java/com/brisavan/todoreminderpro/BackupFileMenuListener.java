package com.brisavan.todoreminderpro;

import android.view.View;

import java.io.File;

/**
 * Every action code opens the same file menu. The codes 0, 1 and 2 only mark which row view (menu
 * icon, title, date) it is attached to.
 */
public final class BackupFileMenuListener implements View.OnClickListener {
    public final int action;
    public final BackupListAdapter adapter;
    public final File file;

    public BackupFileMenuListener(BackupListAdapter paramRowHolder, File paramFile, int paramId) {
        action = paramId;
        adapter = paramRowHolder;
        file = paramFile;
    }

    @Override
    public final void onClick(View paramView) {
        switch (action) {
            default:
                adapter.showFileMenu(paramView, file);
                return;
            case 0:
                adapter.showFileMenu(paramView, file);
                return;
            case 1:
                adapter.showFileMenu(paramView, file);
        }
    }
}
