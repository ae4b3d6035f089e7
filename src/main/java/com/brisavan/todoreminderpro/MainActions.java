/*
 * Collects the main screen's callbacks in one class: tag chips, Play update and review results,
 * popup dialog buttons, tag filter changes, purchases, and taps, checks and swipes on task rows.
 * Each instance serves one role, chosen by the actionTabType passed in, and several callbacks
 * branch on that number. Every method works on shared MainActivity fields such as taskStore,
 * tagFilter, the two task adapters and the pending-deletion state. Most methods end by asking the
 * activity to refresh its lists, empty views or task count.
 */
package com.brisavan.todoreminderpro;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.function.Consumer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.review.ReviewInfo;
import com.brisavan.todoreminderpro.helper.AlarmHelper;
import com.brisavan.todoreminderpro.helper.AnalyticsHelper;
import com.brisavan.todoreminderpro.helper.PremiumHelper;
import com.brisavan.todoreminderpro.model.Tag;

import java.util.ArrayList;

import tags.OnSelectListener;
import tags.TagSize;
import tags.TagView;
import ui.tasklist.ItemEventListener;
import ui.tasklist.ListEventListener;
import ui.tasklist.TaskAdapter;
import ui.tasklist.TaskViewHolder;
import util.PurchaseListener;

public final class MainActions implements TaskCallback, Consumer, OnCompleteListener, OnSelectListener, ListEventListener, ItemEventListener, SwipeActionHandler, OnSuccessListener, PurchaseListener {
    public final MainActivity mainActivity;

    public MainActions(MainActivity mainActivity, int actionTabType) {
        this.actionTabType = actionTabType;
        this.mainActivity = mainActivity;
    }

    @Override
    public final void accept(Object value) {
        // Called once per Tag. The chip shows the custom title, or the default title when the
        // custom one is empty. It gets a fresh instance of type 4 so that its selection changes
        // reach onSelect.
        Tag tag = (Tag) value;
        MainActivity mainActivity = this.mainActivity;
        TagView tagView = new TagView(mainActivity.getApplicationContext(),
                tag.getId(), tag.getHexBackgroundColor(), tag.getCustomTitle().isEmpty() ? tag.getDefaultTitle() : tag.getCustomTitle(),
                TagSize.NORMAL, false, true, true);
        tagView.setOnSelectListener(new MainActions(mainActivity, 4));
        mainActivity.tagLayout.addView(tagView);
    }

    @Override
    public final void onSuccess(Object result) {
        AppUpdateInfo updateInfo = (AppUpdateInfo) result;
        MainActivity mainActivity = this.mainActivity;
        // Only a finished download brings up the prompt; any other install state is left alone.
        if (updateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            mainActivity.updateHelper.popupSnackbarForCompleteUpdate();
        }
    }

    // Launches the in-app review flow once the review info request succeeded
    @Override
    public final void onComplete(Task task) {
        MainActivity mainActivity = this.mainActivity;
        // A failed request skips the review prompt and shows nothing.
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
            mainActivity.reviewManager.launchReviewFlow(mainActivity, reviewInfo);
        }
    }

    @Override
    public final void handleDialog(AlertDialog popupDialog) {
        // Type 0 deletes every finished task row, then refreshes the lists and count. Type 1 only
        // refreshes and closes. Any other type opens the store page and logs the rating click.
        switch (actionTabType) {
            case 0:
                // The rows are deleted before the refresh so that the finished list and the count
                // are read from the table without them.
                mainActivity.taskStore.database.delete("task", "isFinished = 1", null);
                mainActivity.refreshTaskLists();
                mainActivity.updateTaskCountTitle();
                popupDialog.dismiss();
                return;
            case 1:
                popupDialog.dismiss();
                mainActivity.refreshTaskLists();
                return;
            default:
                mainActivity.openPlayStore();
                AnalyticsHelper.sendCustomBooleanAnalyticsEvent(mainActivity.getApplicationContext(), AnalyticsHelper.Event.CUSTOM_RATING_CLICKED);
                popupDialog.dismiss();
        }

    }

    @Override
    public final void onSelect(String id, boolean selected) {
        MainActivity mainActivity = this.mainActivity;
        // The filter holds tag ids. A deselect removes one matching entry, and the lists are
        // rebuilt from the new filter each time.
        ArrayList tagFilter = mainActivity.tagFilter;
        if (selected) {
            tagFilter.add(id);
        } else {
            tagFilter.remove(id);
        }
        mainActivity.refreshTaskLists();
    }

    @Override
    public final void onPurchased(String sku) {
        MainActivity mainActivity = this.mainActivity;
        Log.d("##", "purchased");
        // The upgrade sku stores premium status. The donation sku only thanks the user, posts
        // MainActivityPurchaseRunnable of type 1 after 3000 ms and returns early. Any other sku
        // skips both branches and shares the final steps with the upgrade.
        if (sku.equals("todo_reminder_pro_upgrade")) {
            PremiumHelper.getInstance().setPremium(mainActivity.getApplicationContext());
        } else if (sku.equals("donation")) {
            mainActivity.showSnackbar(mainActivity.getResources().getString(R.string.thanks));
            new Handler().postDelayed(new MainActivityPurchaseRunnable(mainActivity, 1), 3000);
            return;
        }
        // Every sku except the donation goes on to hide the Pro menu entry, show the thanks
        // message and send the purchase analytics event.
        mainActivity.navigationView.getMenu().findItem(R.id.nav_pro).setVisible(false);
        mainActivity.showSnackbar(mainActivity.getResources().getString(R.string.thanks));
        AnalyticsHelper.sendCustomBooleanAnalyticsEvent(mainActivity, AnalyticsHelper.Event.CUSTOM_PREMIUM_PURCHASE_PAYED);
    }




    /**
     * A tapped row opens its task in the editor (types 12 and 5, the scheduled and finished lists).
     */
    @Override
    public final void onTaskClick(TaskViewHolder holder) {
        int position = holder.getAdapterPosition();
        // While a row is being removed or rebound, its holder has no adapter position. Reading
        // items at NO_POSITION (-1) would throw, so the tap is dropped.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RowItem rowItem = (RowItem) holder.adapter.items.get(position);
        Intent intent = new Intent(mainActivity, EditActivity.class);
        // The id goes out as a long extra, with request code 1 for the result that comes back to
        // the activity.
        intent.putExtra("id", (long) rowItem.id);
        mainActivity.startActivityForResult(intent, 1);
        mainActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Checking a scheduled row (type 13) finishes its task, or deletes it with the "deleteFinished"
     * setting; unchecking a finished row (type 6) opens it again and re-arms a future reminder.
     * The row leaves its list. The other direction is the adapter binding the row, and is ignored.
     */
    @Override
    public final void onTaskChecked(TaskViewHolder holder, boolean checked) {
        boolean finish = actionTabType == 13;
        int position = holder.getAdapterPosition();
        // A scheduled list (type 13) acts only when checked is true, and a finished list only when
        // it is false. For example, type 6 with checked == true returns here.
        if (checked != finish || position == RecyclerView.NO_POSITION) {
            return;
        }
        MainActivity mainActivity = this.mainActivity;
        Context context = mainActivity.getApplicationContext();
        TaskDatabase taskStore = mainActivity.taskStore;
        RowItem rowItem = (RowItem) holder.adapter.items.get(position);
        if (finish) {
            // The alarm and notification are cleared before the row changes, so a finished or
            // deleted task stops reminding.
            AlarmHelper.cancelAlarm(context, mainActivity.alarmManager, rowItem.id);
            mainActivity.notificationManager.cancel(rowItem.id);
            if (mainActivity.prefs.getBoolean("deleteFinished", false)) {
                taskStore.deleteTask(context, "" + rowItem.id, mainActivity.notificationManager);
                mainActivity.showSnackbar(mainActivity.getString(R.string.taskDeleted));
            } else {
                // The finish time is stored as the current epoch millis in text form.
                taskStore.setTaskFinished(rowItem.id, "" + System.currentTimeMillis(), true);
                mainActivity.showSnackbar(mainActivity.getString(R.string.movedToFinished));
            }
        } else {
            // Reopening resets the finish time to an empty string.
            taskStore.setTaskFinished(rowItem.id, "", false);
            com.brisavan.todoreminderpro.model.Task task = taskStore.getTask(rowItem.id);
            // A reminder is re-armed only if the task wants a notification and its due date,
            // stored as epoch millis in text, is non-empty and still after now. A past due date
            // gets no alarm.
            if (task.isHasNotification() && !task.getDueDate().isEmpty() && Long.parseLong(task.getDueDate()) > System.currentTimeMillis()) {
                AlarmHelper.scheduleAlarm(context, mainActivity.alarmManager, task.getTitle(), task.getDescription(), task.getId(), Long.parseLong(task.getDueDate()));
            }
            mainActivity.showSnackbar(mainActivity.getString(R.string.movedToScheduled));
        }
        // The row is removed only after the database has changed; the empty views and the title
        // count then follow the new list.
        holder.adapter.removeItem(position);
        mainActivity.updateEmptyViews();
        mainActivity.updateTaskCountTitle();
    }

    /**
     * A swiped row (type 14 scheduled, 7 finished) leaves its list, with its header when it was the
     * last under it; the snackbar offers Undo and the task is deleted once the deletion is final.
     */
    @Override
    public final void onTaskSwiped(int position) {
        MainActivity mainActivity = this.mainActivity;
        // Type 14 uses the scheduled adapter; any other type uses the finished adapter.
        TaskAdapter adapter = actionTabType == 14 ? mainActivity.scheduledAdapter : mainActivity.finishedAdapter;
        ArrayList items = adapter.items;
        int headerIndex = position - 1;
        // Walks back from the swiped row to the nearest header. For items [header, A, B] and
        // position 2, index 1 is A, so the walk stops at index 0, the header. With no header
        // above, the index ends at -1 and header stays null.
        while (headerIndex >= 0 && !((RowItem) items.get(headerIndex)).isHeader) {
            headerIndex--;
        }
        RowItem header = headerIndex >= 0 ? (RowItem) items.get(headerIndex) : null;
        // The row and its position are saved on the activity as the pending deletion before the
        // row leaves the adapter.
        mainActivity.taskToDelete = (RowItem) items.get(position);
        mainActivity.deletedPosition = position;
        // When removeItem returns true, the header and its index are kept with the pending
        // deletion. Otherwise -1 marks that no header went with the row.
        if (adapter.removeItem(position)) {
            mainActivity.deletedHeader = header;
            mainActivity.deletedHeaderPosition = headerIndex;
        } else {
            mainActivity.deletedHeaderPosition = -1;
        }
        mainActivity.showDeleteUndoSnackbar();
        mainActivity.updateEmptyViews();
    }

    /**
     * Role number, fixed at construction. Values used: 0, 1 and others in handleDialog, 4 for tag
     * chips, 13 and 6 for checks, 14 and 7 for swipes, 12 and 5 for taps.
     */
    public final int actionTabType;
}
