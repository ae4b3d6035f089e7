/*
 * Holds the application context for task reads. Only appContext is set by the constructor; the
 * other fields start null.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

import com.brisavan.todoreminderpro.TaskDatabase;

/**
 * What backups read the tasks with: the task store and the "myAppPrefs" settings (the sort order).
 */
public final class TaskRepository {
    public static TaskRepository instance;
    public final Context appContext;
    public Context context;
    public TaskDatabase database;
    public SharedPreferences preferences;

    public TaskRepository(Context appContext) {
        this.appContext = appContext;
    }
}
