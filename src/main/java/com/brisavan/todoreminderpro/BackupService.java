/*
 * Saves, lists, shares, deletes and restores task backups as JSON files in a backup directory on
 * external storage. Each public operation first checks both storage permissions. If either is
 * missing, it hands the real work to a permission dialog as a callback; otherwise it runs the work
 * directly. A backup is a Gson-serialized task list written through the storage helper, and
 * restoring parses that file, inserts each task as a new database row and schedules reminder
 * alarms. The context and task provider must be set before init(), which builds the storage, path,
 * database and alarm manager that every other method relies on.
 */
package com.brisavan.todoreminderpro;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brisavan.todoreminderpro.helper.AlarmHelper;
import com.brisavan.todoreminderpro.helper.AnalyticsHelper;
import com.brisavan.todoreminderpro.model.Task;
import com.snatik.storage.EncryptConfiguration;
import com.snatik.storage.Storage;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BackupService {
    private final Gson gson;
    /**
     * Set by BackupService_ before init(); supplies the tasks that go into a backup.
     */
    TaskProvider taskProvider;
    /**
     * Must be non-null before init(), which reads it to build every other dependency.
     */
    Context context;
    private Storage storage;
    private Database db;
    private AlarmManager alarmManager;
    /**
     * Absolute backup directory: the external storage root, then "/", then Defaults.BACKUP_DIR,
     * with no trailing slash.
     */
    private String backupPath;

    public BackupService() {
        this.gson = new Gson();
    }

    /**
     * Must run after context is assigned, and the directory is created here so that later writes
     * and listings can find it.
     */
    public void init() {
        storage = new Storage(context);
        backupPath = storage.getExternalStorageDirectory().concat("/").concat(Defaults.BACKUP_DIR);
        storage.createDirectory(backupPath, false);
        db = Database.getInstance(context);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * When the dialog path is taken, the backup runs from the callback, so this method returns
     * before any file is written.
     */
    public void createBackup(String name, boolean includeCompleted) {
        if (!isPermissionGranted(context)) {
            askPermission(() -> createBackupWithoutPermissionAsking(name, includeCompleted));
        } else {
            createBackupWithoutPermissionAsking(name, includeCompleted);
        }
    }

    private void createBackupWithoutPermissionAsking(String fileName, boolean includeCompleted) {
        // The provider receives the negation of includeCompleted.
        List<Task> tasks = taskProvider.getAllTasks(!includeCompleted);
        // An empty selection writes no file and only shows a toast.
        if (tasks.isEmpty()) {
            showToast(context.getString(R.string.noBackupDataFound));
        } else {
            String json = gson.toJson(tasks);
            // For the name "weekly", this yields backupPath + "/weekly." +
            // Defaults.BACKUP_EXTENSION.
            String filepath = createWriteFilepath(fileName);
            boolean fileCreated = storage.createFile(filepath, json);
            if (fileCreated) {
                showToast(context.getString(R.string.backupCreatedSuccessful));
                AnalyticsHelper.sendCustomBooleanAnalyticsEvent(context, AnalyticsHelper.Event.CUSTOM_BACKUP_CREATED);
            } else {
                showToast(context.getString(R.string.backupCreateError));
            }
        }
    }

    public void shareBackup(File file) {
        if (!isPermissionGranted(context)) {
            askPermission(() -> shareBackupWithoutPermissionAsking(file));
        } else {
            shareBackupWithoutPermissionAsking(file);
        }
    }

    private void shareBackupWithoutPermissionAsking(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);

            // A missing file ends silently, with no chooser and no toast.
            if (file.exists()) {
                intent.setType("application/*");
                intent.putExtra(Intent.EXTRA_STREAM, getShareUri(file));
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
            }
        } catch (Exception e) {
            // Failures, such as the URI lookup rejecting a file outside the provider's configured
            // paths, show a toast with the exception text appended.
            showToast(context.getString(R.string.backupShareError) + e);
        }
    }

    /**
     * The authority is the package name plus ".provider", and it must equal the authority of the
     * FileProvider declared for the app.
     */
    private Uri getShareUri(File file) {
        return FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".provider",
                file);
    }

    public void createBackupFromContent(String fileName, String content) {
        if (!isPermissionGranted(context)) {
            askPermission(() -> createBackupFromContentWithoutPermissionAsking(fileName, content));
        } else {
            createBackupFromContentWithoutPermissionAsking(fileName, content);
        }
    }

    private void createBackupFromContentWithoutPermissionAsking(String fileName, String content) {
        // The content is written as given, without parsing, under the same naming as created
        // backups, so it passes the extension filter in listBackups.
        String filepath = createWriteFilepath(fileName);
        boolean fileCreated = storage.createFile(filepath, content);
        if (fileCreated) {
            showToast(context.getString(R.string.backupImportSuccessful));
        } else {
            showToast(context.getString(R.string.backupImportError));
        }
    }

    public void loadBackup(String fileName) {
        if (!isPermissionGranted(context)) {
            askPermission(() -> loadBackupWithoutPermissionAsking(fileName));
        } else {
            loadBackupWithoutPermissionAsking(fileName);
        }
    }

    private void loadBackupWithoutPermissionAsking(String fileName) {
        try {
            // Unlike the write path, no extension is added here, so fileName must already include
            // it.
            String filepath = createReadFilepath(fileName);
            String content = storage.readTextFile(filepath);
            Type listType = new TypeToken<List<Task>>() {
            }.getType();
            // Gson builds the Task objects from a JSON array, and malformed content throws into
            // the catch below.
            ArrayList<Task> taskList = gson.fromJson(content, listType);
            // Order matters: the inserts give the tasks their new ids before setAlarm schedules
            // alarms with those ids.
            taskList = importBackupToDatabase(taskList);
            setAlarm(taskList);
            showToast(context.getResources().getString(R.string.backupLoadedSuccessful));
            AnalyticsHelper.sendCustomBooleanAnalyticsEvent(context, AnalyticsHelper.Event.CUSTOM_BACKUP_LOADED);
        } catch (Exception e) {
            showToast(context.getResources().getString(R.string.backupLoadError));
        }
    }

    public void deleteBackup(File file) {
        if (!isPermissionGranted(context)) {
            askPermission(() -> deleteBackupWithoutPermissionAsking(file));
        } else {
            deleteBackupWithoutPermissionAsking(file);
        }
    }

    /**
     * A successful delete shows no toast; only an exception does.
     */
    private void deleteBackupWithoutPermissionAsking(File file) {
        try {
            storage.deleteFile(file.getPath());
        } catch (Exception e) {
            showToast(context.getResources().getString(R.string.backupDeleteError));
        }
    }

    public List<File> listBackups() {
        if (!isPermissionGranted(context)) {
            // When permission has to be requested, the caller gets an empty list immediately.
            askPermission(this::listBackupsWithoutPermissionAsking);
            return Lists.newArrayList();
        } else {
            return listBackupsWithoutPermissionAsking();
        }
    }

    private List<File> listBackupsWithoutPermissionAsking() {
        List<File> files = storage.getFiles(backupPath);
        // A null listing from storage becomes an empty list rather than null.
        if (files == null) {
            return Lists.newArrayList();
        } else {
            return Stream.of(files).filter(new Predicate<File>() {
                @Override
                public boolean test(File file) {
                    return getFileExtension(file).equals(Defaults.BACKUP_EXTENSION);
                }

                // MimeTypeMap returns the text after the last dot of the file URI, without the
                // dot, so "weekly.<ext>" is compared by its <ext> part, and a name with no dot
                // gives an empty string and is dropped.
                private String getFileExtension(File file) {
                    File fileForExtension = new File(file.getPath());
                    Uri uri = Uri.fromFile(fileForExtension);
                    return MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                }
            }).toList();
        }
    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Only tasks that have notifications and a due time still in the future get an alarm. A
     * notifying task with an empty due date makes parseLong throw, which ends the restore in
     * loadBackup's catch.
     */
    private void setAlarm(ArrayList<Task> taskList) {
        for (Task task : taskList) {
            if (task.isHasNotification()) {
                Calendar calendar = Calendar.getInstance();
                String dueDate = task.getDueDate();
                if (calendar.getTimeInMillis() < Long.parseLong(dueDate)) {
                    AlarmHelper.scheduleAlarm(context, alarmManager, task.getTitle(), task.getDescription(), task.getId(), Long.parseLong(dueDate));
                }
            }
        }
    }

    /**
     * Turns each task into a new row. Repeating tasks with a due date are first moved to their
     * next occurrence and scheduled here.
     */
    private ArrayList<Task> importBackupToDatabase(ArrayList<Task> taskList) {
        for (Task task : taskList) {
            // insert new task (do not overwrite with id)
            task.setId(-1L);
            if (!task.getDueDate().isEmpty() && db.isTaskRepeating(task)) {
                // Creation time defaults to the backed-up due date, which is captured before the
                // due date is rewritten below.
                if (task.getCreationTime() == null) {
                    task.setCreationTime(task.getDueDate());
                }

                // The backed-up due date contributes only its hour and minute: a task due at 08:30
                // on an old day becomes today at 08:30:00.000.
                Calendar uiDate = DateAndTimeUtils.getCalendar(Long.parseLong(task.getDueDate()));
                Calendar newDateTime = Calendar.getInstance();
                newDateTime.set(Calendar.HOUR_OF_DAY, uiDate.get(Calendar.HOUR_OF_DAY));
                newDateTime.set(Calendar.MINUTE, uiDate.get(Calendar.MINUTE));
                newDateTime.set(Calendar.SECOND, 0);
                newDateTime.set(Calendar.MILLISECOND, 0);
                task.setDueDate(newDateTime.getTimeInMillis() + "");

                // AlarmHelper picks the next target date from that base, and the result becomes
                // the stored due date.
                long taskTimeMillis = AlarmHelper.getNextTargetDate(task).toDate().getTime();
                task.setDueDate(taskTimeMillis + "");
            }
            // The id returned by the insert replaces -1, so the alarm below and setAlarm both use
            // the real row id.
            task.setId(db.insertOrUpdateTask(task));
            // start an repeating alarm, once the task has its new id
            if (!task.getDueDate().isEmpty() && db.isTaskRepeating(task)) {
                AlarmHelper.scheduleAlarm(context, alarmManager, task.getTitle(), task.getDescription(), task.getId(), Long.parseLong(task.getDueDate()));
            }
        }

        return taskList;
    }

    private String createReadFilepath(String fileName) {
        return backupPath.concat("/").concat(fileName);
    }

    /**
     * Appends "." and Defaults.BACKUP_EXTENSION, so callers pass a bare name.
     */
    public String createWriteFilepath(String fileName) {
        return backupPath.concat("/" + fileName).concat(".").concat(Defaults.BACKUP_EXTENSION);
    }

    /**
     * Builds a content encryption configuration from the Defaults constants.
     */
    private EncryptConfiguration getEncryptConfiguration() {
        return new EncryptConfiguration.Builder().
                setEncryptContent(Defaults.ENCRYPT_IVX, Defaults.ENCRYPT_SECRET, Defaults.ENCRYPT_SALT).build();
    }

    /**
     * Requests read and write external storage together, and the callback carries the deferred
     * operation.
     */
    void askPermission(Runnable callBack) {
        PermissionAsker.askForPermissionWithDialog(context, R.string.permissions, R.string.backupPermission, callBack, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * True only when both storage permissions are granted; if either is missing, the public
     * methods take the dialog path.
     */
    boolean isPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
