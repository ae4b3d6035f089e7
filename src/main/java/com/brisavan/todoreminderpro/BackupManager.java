/*
 * Holds the shared state and steps of the task backup feature: writing tasks as JSON to ".tdb"
 * files in backupDirectory, listing, deleting and sharing those files, and turning decoded tasks
 * back into saved rows with alarms. A subclass must fill the public fields (storage, context,
 * backupDirectory, database, alarmManager, repository) before any method runs, because every
 * method reads them without checks. createBackup reads rows through the repository's database,
 * serializes them with the shared Gson instance and writes the result through storage.
 * restoreTasks and then rescheduleNotifications take an already decoded list, save each task under
 * a new id and arm alarms. Results are shown as long toasts, not returned.
 */
package com.brisavan.todoreminderpro;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.annimon.stream.Stream;
import com.brisavan.todoreminderpro.helper.AlarmHelper;
import com.brisavan.todoreminderpro.helper.AnalyticsHelper;
import com.brisavan.todoreminderpro.model.Task;
import com.google.gson.Gson;
import com.snatik.storage.Storage;

import data.TaskRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.joda.time.LocalDateTime;

public abstract class BackupManager {
	public Storage storage;
	public Context context;
	public String backupDirectory;
	public TaskDatabase database;
	public AlarmManager alarmManager;
	/**
	 * This one Gson instance writes backups here and reads them back in the restore path, so the
	 * JSON shape is the same both ways.
	 */
	public final Gson serializer = new Gson();
	public TaskRepository repository;

	/**
	 * Both read and write external storage must be granted; if either is missing the result is
	 * false.
	 */
	public static boolean hasStoragePermission(Context context) {
		int hasReadPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE);
		int hasWritePermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return hasReadPermission == PackageManager.PERMISSION_GRANTED && hasWritePermission == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Shows a dialog explaining the need and requests both storage permissions; runnable is passed
	 * to PermissionAsker, which decides when it runs.
	 */
	public final void runWithStoragePermission(Runnable runnable) {
		PermissionAsker.askForPermissionWithDialog(context, R.string.permissions, R.string.backupPermission, runnable,
			android.Manifest.permission.READ_EXTERNAL_STORAGE,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Writes the given text unchanged as the named backup, at the same ".tdb" path createBackup
	 * would use; the text is not checked as JSON here.
	 */
	public final void importBackup(final String backupFilename, final String text) {
		final String path = backupFilePath(backupFilename);
		if (this.storage.writeStringToFile(path, text)) {
			this.showToast(this.context.getString(R.string.backupImportSuccessful));
		} else {
			this.showToast(this.context.getString(R.string.backupImportError));
		}
	}

	public final void createBackup(final String backupFilename, final boolean includeAll) {
		Cursor cursor;
		// Without includeAll only unfinished tasks are saved, ordered by the "sort" preference
		// ("due_date_asc" if unset); with it every row of the task table is read.
		if (!includeAll) {
			cursor = repository.database.getUnfinishedTasks(repository.preferences.getString("sort", "due_date_asc"));
		} else {
			final TaskDatabase taskDatabase = repository.database;
			// The raw cursor is also stored as the database's currentCursor before it is read.
			cursor = taskDatabase.currentCursor = taskDatabase.database.rawQuery("select * from task", null);
		}
		final ArrayList<Task> tasks = new ArrayList<>();
		while (cursor.moveToNext()) {
			tasks.add(TaskDatabase.readTask(cursor));
		}
		// The cursor is closed once all rows are read, before any file write, so a failed write
		// leaves no cursor open.
		cursor.close();
		// An empty result writes no file, so an existing backup with this name keeps its content.
		if (tasks.isEmpty()) {
			this.showToast(this.context.getString(R.string.noBackupDataFound));
			return;
		}
		// The list's runtime class (ArrayList) is used as the type, which gives a plain JSON array
		// of task objects.
		final String json = this.serializer.toJson(tasks, tasks.getClass());
		final String path = this.backupFilePath(backupFilename);
		if (this.storage.writeStringToFile(path, json)) {
			this.showToast(this.context.getString(R.string.backupCreatedSuccessful));
			AnalyticsHelper.sendCustomBooleanAnalyticsEvent(this.context, AnalyticsHelper.Event.CUSTOM_BACKUP_CREATED);
		} else {
			this.showToast(this.context.getString(R.string.backupCreateError));
		}
	}

	public final String backupFilePath(String name) {
		return this.backupDirectory.concat("/" + name).concat(".").concat("tdb");
	}

	/**
	 * A toast reports failure both when delete returns false and when it throws; success shows
	 * nothing.
	 */
	public final void deleteBackupFile(File fileToDelete) {
		try {
			if (!new File(fileToDelete.getPath()).delete()) {
				this.showToast(this.context.getResources().getString(R.string.backupDeleteError));
			}
		} catch (Exception ignored) {
			this.showToast(this.context.getResources().getString(R.string.backupDeleteError));
		}
	}

	public final void restoreTasks(final ArrayList<Task> tasks) {
		for (Task task : tasks) {
			// The id from the backup is dropped; the real id is assigned from saveTask below.
			task.setId(-1L);
			// dueDate is a millisecond timestamp held as a string; an empty string means no due
			// date, and such tasks, like non-recurring ones, are saved as read.
			if (task.getDueDate().length() > 0) {
				if (TaskDatabase.isRecurring(task)) {
					// A missing creation time takes the due date as stored in the backup.
					if (task.getCreationTime() == null) task.setCreationTime(task.getDueDate());
					final long time = Long.parseLong(task.getDueDate());
					final Calendar oldCalendar = Calendar.getInstance();
					oldCalendar.setTimeInMillis(time);

					// Keep the time of day, moved to today
					final Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.HOUR_OF_DAY, oldCalendar.get(Calendar.HOUR_OF_DAY));
					calendar.set(Calendar.MINUTE, oldCalendar.get(Calendar.MINUTE));
					// Seconds and milliseconds are zeroed, so an old due date of 08:30:45 becomes
					// today at 08:30:00.000.
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);

					task.setDueDate(calendar.getTimeInMillis() + "");
					// The next occurrence is computed from the due date just moved to today, not
					// from the old date.
					final LocalDateTime nextDueDate = AlarmHelper.getNextTargetDate(task);

					// A missing update time takes the due date as moved to today, not the one from
					// the backup.
					if (task.getUpdateTime() == null) task.setUpdateTime(task.getDueDate());
					final long nextRepeatingTimeMillis = nextDueDate.toDate().getTime();
					task.setDueDate(nextRepeatingTimeMillis + "");
				}
			}
			// saveTask returns the new row id, which is written back into the task so the alarm
			// below and later rescheduleNotifications use it.
			final long taskId = this.database.saveTask(task);
			task.setId(taskId);
			// The repeating alarm is set once the task has its saved id.
			if (task.getDueDate().length() > 0 && TaskDatabase.isRecurring(task)) {
				AlarmHelper.scheduleAlarm(this.context, this.alarmManager, task.getTitle(), task.getDescription(), task.getId(), Long.parseLong(task.getDueDate()));
			}
		}
	}

	/**
	 * listFiles gives null when the directory is missing or unreadable; an empty list is returned
	 * then, so callers never get null.
	 */
	public final ArrayList<File> listBackupFiles() {
		final File[] fileArray = new File(this.backupDirectory).listFiles();
		final List<File> files = fileArray != null ? Arrays.asList(fileArray) : null;
		if (files == null) return new ArrayList<>();
		// Only backup files (".tdb") are listed.
		return new ArrayList<>(Stream.of(files).filter(file -> file.isFile() && file.getName().endsWith(".tdb")).toList());
	}

	/**
	 * Arms an alarm for each task with notifications on whose due time is still after now; past
	 * times are skipped. Tasks need their saved ids, so this runs after restoreTasks.
	 */
	public final void rescheduleNotifications(final ArrayList<Task> tasks) {
		for (final Task task : tasks) {
			if (task.isHasNotification()) {
				final Calendar calendar = Calendar.getInstance();
				final String dueDate = task.getDueDate();
				if (calendar.getTimeInMillis() < Long.parseLong(dueDate)) {
					AlarmHelper.scheduleAlarm(this.context, this.alarmManager, task.getTitle(), task.getDescription(), task.getId(), Long.parseLong(dueDate));
				}
			}
		}
	}

	/**
	 * Shares through a content URI from the "<package>.fileprovider" FileProvider; a missing file
	 * does nothing, and any exception is shown in a toast with its text appended.
	 */
	public final void shareBackupFile(final File backupFile) {
		try {
			final Intent shareIntent = new Intent(Intent.ACTION_SEND);
			if (backupFile.exists()) {
				shareIntent.setType("application/*");
				final Uri fileUri = FileProvider.getUriForFile(this.context, this.context.getPackageName() + ".fileprovider", backupFile);
				shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
				this.context.startActivity(Intent.createChooser(shareIntent, this.context.getString(R.string.share)));
			}
		} catch (Exception e) {
			this.showToast(this.context.getString(R.string.backupShareError) + e);
		}
	}

	public final void showToast(final String label) {
		Toast.makeText(this.context, label, Toast.LENGTH_LONG).show();
	}
}
