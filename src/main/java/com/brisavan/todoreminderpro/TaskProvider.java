/*
 * Loads tasks from the Database singleton as Task objects. It returns either all tasks or only
 * scheduled ones, sorted by the saved preference.
 */
package com.brisavan.todoreminderpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.brisavan.todoreminderpro.model.Task;

import java.util.ArrayList;
import java.util.List;

public class TaskProvider {
  Context context;

  private Database db;
  private SharedPreferences preferences;

  /**
   * context must be set before this is called, as TaskProvider_ does.
   */
  public void init() {
    db = Database.getInstance(context);
    preferences = context.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
  }

  public List<Task> getAllTasks(boolean getOnlyScheduled) {
    Cursor data;

    if (getOnlyScheduled) {
      String sort = preferences.getString("sort", "due_date_asc");
      data = this.db.getScheduledTasks(sort);
    } else {
      data = this.db.getAllTasks();
    }

    ArrayList<Task> tasks = new ArrayList<>();

    while (data.moveToNext()) {
      Task task = this.db.getTaskObjectByCursor(data);
      tasks.add(task);
    }
    // The cursor is closed after it is drained, and an empty cursor yields an empty list.
    data.close();

    return tasks;
  }
}
