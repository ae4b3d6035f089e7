/*
 * Click listener that opens a backup row's popup menu for its file, anchored at the clicked view.
 * The adapter sets it on a row's menu icon, title and created text with actions 0, 1 and 2, but
 * every action code, unlisted ones included, leads to the same showFileMenu call.
 */
package com.brisavan.todoreminderpro;

import android.view.View;

import java.io.File;

public final class BackupFileMenuListener implements View.OnClickListener {
    public final int action;
    public final BackupListAdapter adapter;
    public final File file;

    public BackupFileMenuListener(BackupListAdapter adapter, File file, int action) {
        this.action = action;
        this.adapter = adapter;
        this.file = file;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            default:
                adapter.showFileMenu(view, file);
                return;
            case 0:
                adapter.showFileMenu(view, file);
                return;
            case 1:
                adapter.showFileMenu(view, file);
        }
    }
}
