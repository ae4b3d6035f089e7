package com.brisavan.todoreminderpro;

/**
 * Action 0 reloads the backup list. Any other value opens the file picker.
 */
public final class BackupActivityRunnable implements Runnable {
    public final int action;
    public final BackupActivity activity;

    public BackupActivityRunnable(BackupActivity paramRunnableController, int paramId) {
        action = paramId;
        activity = paramRunnableController;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                int i = BackupActivity.ZERO;
                activity.loadBackups();
                return;
            default:
                int j = BackupActivity.ZERO;
                activity.openFilePicker();
        }
        return;
    }
}
