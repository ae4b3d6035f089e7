/*
 * Runnable for BackupManager follow-ups: action 0 lists the backup files, 1 shows the load-success
 * toast, and any other value shows the load-error toast.
 */
package com.brisavan.todoreminderpro;

public final class BackupLoaderRunnable implements Runnable {
    public final int action;
    public final BackupManager controller;


    public BackupLoaderRunnable(BackupManager controller, int action) {
        this.action = action;
        this.controller = controller;
    }

    @Override
    public final void run() {
        switch (action) {
            default:
                controller.showToast(controller.context.getResources().getString(R.string.backupLoadError));
                return;
            case 1:
                controller.showToast(controller.context.getResources().getString(R.string.backupLoadedSuccessful));
                return;
            // Case 0 falls through to listBackupFiles below the switch.
            case 0:
        }
        controller.listBackupFiles();
    }
}
