/*
 * Handles a long press on a task row by sharing that task as plain text through an ACTION_SEND
 * intent. The message starts with a heading line, then adds title, description and formatted due
 * date lines, each only when that field is non-empty. Users who are not premium also get a
 * "created with" footer and a download line. The press is consumed whether or not an app is
 * available to receive the intent.
 */
package ui.tasklist;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.brisavan.todoreminderpro.BaseActivity;
import com.brisavan.todoreminderpro.DateAndTimeUtils;
import com.brisavan.todoreminderpro.R;
import com.brisavan.todoreminderpro.RowItem;

import com.brisavan.todoreminderpro.helper.PremiumHelper;

import java.util.Date;

public final class TaskShareListener implements View.OnLongClickListener {
    public final TaskViewHolder viewHolder;

    public TaskShareListener(TaskViewHolder taskViewHolder) {
        this.viewHolder = taskViewHolder;
    }

    @Override
    public boolean onLongClick(View view) {
        TaskViewHolder viewHolder = this.viewHolder;
        // The holder's current adapter position indexes the adapter's items directly, so the press
        // must arrive while the holder is bound to a row.
        int tempPos = viewHolder.getAdapterPosition();
        RowItem rowItem = (RowItem) viewHolder.adapter.items.get(tempPos);
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        String title = rowItem.title;
        String description = rowItem.description;
        String dueDate = rowItem.dueDate;
        BaseActivity baseActivity = viewHolder.adapter.activity;
        // Each field is added as a new line under the heading with a blank line between, for
        // example "Title: Buy milk".
        String str = baseActivity.getResources().getString(R.string.shareTaskText) + "\n";
        if (!title.isEmpty()) {
            str = str + "\n" + baseActivity.getResources().getString(R.string.title) + ": " + title;
        }
        if (!description.isEmpty()) {
            str = str + "\n" + baseActivity.getResources().getString(R.string.description) + ": " + description;
        }
        if (!dueDate.isEmpty()) {
            // dueDate is read as epoch milliseconds, the same format TaskAdapter uses when
            // displaying it.
            String convertMillisecondToDate = DateAndTimeUtils.getFormattedDateAndTime(baseActivity, new Date(Long.parseLong(dueDate)));
            str = str + "\n" + baseActivity.getResources().getString(R.string.dueDate) + ": " + convertMillisecondToDate;
        }
        // The footer depends on PremiumHelper's current answer for this activity at the moment of
        // each press.
        if (!PremiumHelper.getInstance().isPremium(baseActivity)) {
            str = str + "\n\n\n\n" + baseActivity.getResources().getString(R.string.createdWith) + " Todo Reminder " + baseActivity.getResources().getString(R.string.forWord) + " Android.\nDownload: http://play.google.com/store/apps/details?id=com.brisavan.todoreminderpro";
        }
        intent.putExtra("android.intent.extra.TEXT", str);
        try {
            baseActivity.startActivityWithFade(intent);
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            return true;
        } catch (ActivityNotFoundException e) {
            // no app available to share with
            return true;
        }
    }
}
