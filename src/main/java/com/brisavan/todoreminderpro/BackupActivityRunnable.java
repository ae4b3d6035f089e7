/*
 * Runnable that defers one of two BackupActivity calls: action 0 loads the backup list, and any
 * other action opens the file picker. The action code is fixed at construction, so one class
 * serves both deferred calls.
 */
package com.brisavan.todoreminderpro;

public final class BackupActivityRunnable implements Runnable {
    public final int action;
    public final BackupActivity activity;

    public BackupActivityRunnable(BackupActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                activity.loadBackups();
                return;
            default:
                activity.openFilePicker();
        }
        return;
    }
}
