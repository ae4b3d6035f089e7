/*
 * Wraps a backup restore as a Runnable. The started flag lets only the first call of run or
 * runOnce do work; later calls return at once. Errors from the restore go to the default uncaught
 * exception handler instead of propagating, and onFinished runs afterwards either way.
 */
package com.brisavan.todoreminderpro;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Restores the named backup at most once.
 */
public final class RestoreRunnable implements Runnable {
	public final BackupRestoreManager manager;
	public final String fileName;
	public final Activity activity;
	public final AtomicBoolean started;

	public RestoreRunnable(final BackupRestoreManager manager, final String fileName, final Activity activity) {
		this.manager = manager;
		this.fileName = fileName;
		this.activity = activity;
		started = new AtomicBoolean();
	}

	public final void runOnce() {
		if (started.getAndSet(true)) return;
		try {
			try {
				BackupRestoreManager.restoreBackup(this.manager, this.fileName, this.activity);
			} catch (final Throwable thr) {
				Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), thr);
			}
		} finally {
			onFinished();
		}
	}

	public final void onFinished() {
	}

	@Override
	public final void run() {
		this.runOnce();
	}
}
