package com.brisavan.todoreminderpro;

import java.io.File;

/**
 * Action 0 deletes the file. Any other value shares it.
 */
public final class BackupFileRunnable implements Runnable {
    public final int action;
    public final BackupManager controller;
    public final File file;

    public BackupFileRunnable(BackupRestoreManager paramRunnableController, File paramFile, int paramId) {
        action = paramId;
        controller = paramRunnableController;
        file = paramFile;
    }

    @Override
    public final void run() {
        switch (action) {
            default:
                controller.shareBackupFile(file);
                return;
            case 0:
        }
        controller.deleteBackupFile(file);
    }
}
