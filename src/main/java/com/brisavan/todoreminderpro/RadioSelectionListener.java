/*
 * Maps a checked radio button to a setting, by mode: 0 stores a task priority on EditActivity, and
 * any other value saves a sort order to MainActivity's preferences. The target must be an
 * EditActivity in mode 0 and a MainActivity otherwise, or the cast throws ClassCastException.
 */
package com.brisavan.todoreminderpro;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

public final class RadioSelectionListener implements RadioGroup.OnCheckedChangeListener {
  public final int mode;
  public final BaseActivity target;
  public RadioSelectionListener(BaseActivity activity, int mode) {
    this.mode = mode;
    this.target = activity;
  }
  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    BaseActivity activity = this.target;
    switch(mode) {
      case 0:
        EditActivity editActivity = (EditActivity) activity;
        // An id other than the three priority buttons leaves priority at 0.
        int priority = 0;
        switch (checkedId) {
          case R.id.priority1:
            priority = 1;
            break;
          case R.id.priority2:
            priority = 2;
            break;
          case R.id.priority3:
            priority = 3;
            break;
        }
        // The value is only kept on the activity; nothing here saves it.
        editActivity.priority = priority;
        break;
      default:
        MainActivity mainActivity = (MainActivity) activity;
        String sort;
        switch (checkedId) {
          case R.id.sortTitleAsc:
            sort = "title_asc";
            break;
          case R.id.sortTitleDesc:
            sort = "title_desc";
            break;
          case R.id.sortDescriptionAsc:
            sort = "description_asc";
            break;
          case R.id.sortDescriptionDesc:
            sort = "description_desc";
            break;
          case R.id.sortPriorityAsc:
            sort = "priority_asc";
            break;
          case R.id.sortPriorityDesc:
            sort = "priority_desc";
            break;
          case R.id.sortCreationDateAsc:
            sort = "creation_date_asc";
            break;
          case R.id.sortCreationDateDesc:
            sort = "creation_date_desc";
            break;
          case R.id.sortDueDateDesc:
            sort = "due_date_desc";
            break;
          // Any id not listed above falls back to "due_date_asc".
          default:
            sort = "due_date_asc";
            break;
        }
        SharedPreferences.Editor editor = mainActivity.prefs.edit();
        editor.putString("sort", sort);
        // apply writes to disk in the background, while reads through the same preferences see the
        // new value at once.
        editor.apply();
        break;
    }
  }
}
