/*
 * Runnable that performs a deferred action on one backup file: action 0 deletes it through the
 * controller, and any other action shares it. The adapter hands it to runWithStoragePermission
 * when storage permission is still missing below API 33.
 */
package com.brisavan.todoreminderpro;

import java.io.File;

public final class BackupFileRunnable implements Runnable {
    public final int action;
    public final BackupManager controller;
    public final File file;

    public BackupFileRunnable(BackupRestoreManager controller, File file, int action) {
        this.action = action;
        this.controller = controller;
        this.file = file;
    }

    @Override
    public final void run() {
        switch (action) {
            default:
                controller.shareBackupFile(file);
                return;
            // Case 0 leaves the switch and reaches the delete call below it.
            case 0:
        }
        controller.deleteBackupFile(file);
    }
}
