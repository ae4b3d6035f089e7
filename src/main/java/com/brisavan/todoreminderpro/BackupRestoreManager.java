/*
 * Concrete backup manager: the constructor sets every field BackupManager relies on, and
 * restoreBackup reads a named file, decodes it and restores its tasks. The shared
 * TaskRepository.instance is created here on first use. Restore results go to the given activity's
 * UI thread as a BackupLoaderRunnable, with code 1 for success and 2 for any failure.
 * RestoreRunnable calls restoreBackup.
 */
package com.brisavan.todoreminderpro;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.brisavan.todoreminderpro.helper.AnalyticsHelper;
import com.brisavan.todoreminderpro.model.Task;
import com.google.gson.reflect.TypeToken;
import com.snatik.storage.Storage;

import data.TaskRepository;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public final class BackupRestoreManager extends BackupManager {
	public BackupRestoreManager(final Context context) {
		// The shared repository is created and filled only when none exists yet, using the
		// application context instead of this context.
		if (TaskRepository.instance == null) {
			final TaskRepository repository = new TaskRepository(context.getApplicationContext());
			TaskRepository.instance = repository;
			final Context appContext = repository.appContext;
			repository.context = appContext;
			repository.database = TaskDatabase.getInstance(appContext);
			repository.preferences = repository.context.getSharedPreferences("myAppPrefs", 0);
		}
		this.repository = TaskRepository.instance;
		this.context = context;
		this.storage = new Storage(context);
		final String storageRoot;
		// From Android 10 (Q) the app's own external files directory is used; earlier versions use
		// the root of shared external storage, which needs the storage permissions checked in
		// BackupManager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			storageRoot = context.getExternalFilesDir(null).toString();
		} else {
			storageRoot = Environment.getExternalStorageDirectory().toString();
		}
		this.backupDirectory = storageRoot + "/" + "Todo Backups";
		final String directory = this.backupDirectory;
		// Creates the backup directory and any missing parents; an existing directory is only
		// logged.
		final File file = new File(directory);
		if (file.exists()) {
			Log.w("Storage", "Directory '" + directory + "' already exists");
		} else {
			file.mkdirs();
		}
		this.database = TaskDatabase.getInstance(this.context);
		this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
	}

	public static void restoreBackup(BackupRestoreManager manager, String backupName, Activity activity) {
		final String content;
		try {
			// backupName is joined as given, so it must already end in ".tdb", like names from
			// listBackupFiles.
			final String path = manager.backupDirectory.concat("/").concat(backupName);
			content = manager.storage.readFileToString(path);
			// The TypeToken carries the generic list type so Gson builds Task objects instead of
			// maps.
			final Type collectionType = new TypeToken<ArrayList<Task>>() {
			}.getType();
			final ArrayList<Task> tasks = (ArrayList<Task>) manager.serializer.fromJson(content, collectionType);
			// Order matters: restoreTasks saves the tasks and sets their new ids before
			// rescheduleNotifications arms alarms with those ids.
			manager.restoreTasks(tasks);
			manager.rescheduleNotifications(tasks);
			activity.runOnUiThread(new BackupLoaderRunnable(manager, 1));
			AnalyticsHelper.sendCustomBooleanAnalyticsEvent(manager.context, AnalyticsHelper.Event.CUSTOM_BACKUP_LOADED);
		} catch (final Exception e) {
			// Any failure in reading, parsing or restoring reports code 2.
			activity.runOnUiThread(new BackupLoaderRunnable(manager, 2));
		}
	}
}
