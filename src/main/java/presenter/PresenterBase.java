/*
 * Loads the task rows for the main lists from TaskDatabase, and drives Play in-app updates. The
 * first constructor serves loadTasks, which needs prefs and database. The second serves
 * startUpdate and the snackbar, which need client and snackbarAnchor. Each object works only for
 * the side its constructor set up, since the other fields stay null. loadTasks builds RowItems in
 * query order and, when headers apply, inserts a header the first time each day group appears.
 */
package presenter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;

import com.annimon.stream.Stream;
import com.brisavan.todoreminderpro.R;
import com.brisavan.todoreminderpro.RowItem;
import com.brisavan.todoreminderpro.TaskDatabase;
import com.brisavan.todoreminderpro.ThemeAttributes;
import com.brisavan.todoreminderpro.model.Tag;
import com.brisavan.todoreminderpro.model.Task;
import com.brisavan.todoreminderpro.utils.SortUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Two helpers of the main screen under one name: the loader of the scheduled and finished task
 * lists, and the in-app update helper.
 */
public class PresenterBase {
    private TaskDatabase database;
    private SharedPreferences prefs;
    private Activity activity;
    private View snackbarAnchor;
    public AppUpdateManager client;

    public PresenterBase(TaskDatabase database, SharedPreferences prefs, Activity activity) {
        this.database = database;
        this.prefs = prefs;
        this.activity = activity;
    }

    public PresenterBase(Activity activity, View snackbarAnchor) {
        this.activity = activity;
        this.snackbarAnchor = snackbarAnchor;
        this.client = AppUpdateManagerFactory.create(activity);
    }

    /**
     * The open (scheduled) or finished tasks that carry one of the tags in tagFilter (all tasks
     * when it is empty), in the stored sort. Open tasks sorted by due date get a header row above
     * each group of days: past or no due date, today, tomorrow, the day after, 3, 5 and 7 days on.
     */
    public ArrayList loadTasks(List tagFilter, boolean scheduled) {
        // The stored sort applies only to open tasks; finished ones always come with the newest
        // finish first.
        String sort = prefs.getString("sort", "due_date_asc");
        // finishTime * 1 makes SQLite compare the stored text as a number, so "10" ranks above
        // "9".
        String order = scheduled ? TaskDatabase.toSqlOrder(sort) : "finishTime * 1 desc";
        // A header is only correct if each day group is contiguous. Headers are therefore only
        // built for open tasks, with the header setting on and a sort that SortUtils accepts.
        boolean headers = scheduled && prefs.getBoolean("header", true) && SortUtils.headersCompatibleWithSort(prefs);
        ArrayList rows = new ArrayList();
        // Holds the keys that already have a header, so each group gets exactly one header, placed
        // above its first task.
        ArrayList<Integer> headerKeys = new ArrayList<>();
        try (Cursor cursor = database.database.rawQuery("select * from task where isFinished = ? order by " + order,
                new String[]{scheduled ? "0" : "1"})) {
            while (cursor.moveToNext()) {
                Task task = TaskDatabase.readTask(cursor);
                ArrayList<Tag> tags = database.loadTags(task);
                // A task passes when any of its tag ids is in tagFilter; an untagged task fails
                // any non-empty filter.
                if (!tagFilter.isEmpty() && Stream.of(tags).noneMatch(tag -> tagFilter.contains(tag.getId()))) {
                    continue;
                }
                RowItem rowItem = new RowItem();
                rowItem.id = (int) task.getId();
                // Empty strings replace nulls, so the filter and headerKey can rely on non-null
                // text.
                rowItem.title = task.getTitle() != null ? task.getTitle() : "";
                rowItem.description = task.getDescription() != null ? task.getDescription() : "";
                rowItem.dueDate = task.getDueDate() != null ? task.getDueDate() : "";
                rowItem.imagePath = task.getImagePath();
                rowItem.isFinished = task.isFinished();
                rowItem.hasNotification = task.isHasNotification();
                rowItem.priority = task.getPriority();
                rowItem.isRepeating = TaskDatabase.isRecurring(task);
                rowItem.tags = tags;
                if (headers) {
                    int key = headerKey(rowItem.dueDate);
                    if (!headerKeys.contains(key)) {
                        headerKeys.add(key);
                        rows.add(header(key));
                    }
                }
                rows.add(rowItem);
            }
        }
        return rows;
    }

    /** -1 for past or no due date, else the group of whole days from today: 0, 1, 2, 3 (3-4), 5 (5-6) or 7. */
    private static int headerKey(String dueDate) {
        if (dueDate.isEmpty()) {
            return -1;
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // dueDate holds epoch milliseconds as text.
        long due = Long.parseLong(dueDate);
        if (due < today.getTimeInMillis()) {
            return -1;
        }
        int days = 0;
        // Counts the midnights after today that are not later than the due time, stopping at 7. A
        // task due today at 15:00 gives 0. One due tomorrow at 09:00 passes one midnight and gives
        // 1. One due four days on gives 4, which is grouped as 3.
        for (today.add(Calendar.DATE, 1); today.getTimeInMillis() <= due && days < 7; today.add(Calendar.DATE, 1)) {
            days++;
        }
        return days >= 7 ? 7 : days >= 5 ? 5 : days >= 3 ? 3 : days;
    }

    private RowItem header(int key) {
        RowItem header = new RowItem();
        header.isHeader = true;
        switch (key) {
            case -1:
                header.headerText = activity.getString(R.string.pastOrNoDueDate);
                header.textColor = ThemeAttributes.resolveThemeValue(activity, R.attr.customTextColor);
                return header;
            case 0:
                header.headerText = activity.getString(R.string.today);
                header.textColor = Color.RED;
                return header;
            case 1:
                header.headerText = activity.getString(R.string.tomorrow);
                header.textColor = Color.parseColor("#FFA500");
                return header;
            default:
                // Indexed by key - 2: 2 gives overmorrow, 3 gives threeDaysAndMore, and 5 and 7
                // their own texts. The zeros fill the slots of keys 4 and 6, which headerKey never
                // returns.
                int[] texts = {R.string.overmorrow, R.string.threeDaysAndMore, 0, R.string.fiveDaysAndMore, 0, R.string.sevenDaysAndMore};
                header.headerText = activity.getString(texts[key - 2]);
                header.textColor = Color.parseColor("#00b100");
                return header;
        }
    }

    /**
     * On the update information: a waiting flexible update starts downloading (result to request
     * 123); one already downloaded offers the restart.
     */
    public void startUpdate(AppUpdateInfo info) {
        try {
            // A finished download is offered for install before any new update is started.
            if (info.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate();
            } else if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                // The result of the update flow comes back to the activity with request code 123.
                client.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, 123);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers to restart into the downloaded update.
     */
    public void popupSnackbarForCompleteUpdate() {
        // LENGTH_INDEFINITE keeps the offer visible until the action is taken or the snackbar is
        // dismissed.
        Snackbar snackbar = Snackbar.make(snackbarAnchor, R.string.updateDownloaded, Snackbar.LENGTH_INDEFINITE);
        // completeUpdate installs the download and restarts the app.
        snackbar.setAction(R.string.restart, view -> client.completeUpdate());
        snackbar.show();
    }
}
