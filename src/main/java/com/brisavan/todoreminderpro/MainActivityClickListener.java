/*
 * Click listener for several main-screen buttons, picking its work from the action code set at
 * construction. Action 3 shares a recommendation message with the store link through a chooser, 2
 * copies the link to the clipboard and shows a toast, 1 hides the theme tip, 0 hides it and opens
 * settings, and any other value undoes the last task deletion. The share and copy paths also send
 * an analytics event, and the undo path reads MainActivity's deleted-task fields, which must still
 * describe the removed task.
 */
package com.brisavan.todoreminderpro;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.brisavan.todoreminderpro.helper.AnalyticsHelper;

public final class MainActivityClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 3:
                // Plain text is the message plus the link on a new line; the HTML variant wraps
                // the same link in an anchor for apps that read EXTRA_HTML_TEXT.
                String plainText = activity.getResources().getString(R.string.premiumRecommendMessage) + "\n http://play.google.com/store/apps/details?id=com.brisavan.todoreminderpro";
                String htmlText = activity.getResources().getString(R.string.premiumRecommendMessage) + String.format("\n<a href=\"%s\">http://play.google.com/store/apps/details?id=com.brisavan.todoreminderpro</a>!", "http://play.google.com/store/apps/details?id=com.brisavan.todoreminderpro");
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Todo Reminder App");
                shareIntent.putExtra(Intent.EXTRA_TEXT, plainText);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_HTML_TEXT, htmlText);
                // The chooser lets the user pick the target app each time instead of using a
                // remembered default.
                activity.startActivityWithFade(Intent.createChooser(shareIntent, "Todo Reminder"));
                AnalyticsHelper.sendCustomBooleanAnalyticsEvent(activity.getApplicationContext(), AnalyticsHelper.Event.CUSTOM_RECOMMEND_SHARE);
                return;
            case 2:
                ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("recommendationLink", "http://play.google.com/store/apps/details?id=com.brisavan.todoreminderpro"));
                String copiedText = activity.getResources().getString(R.string.copied);
                // Any earlier toast is cancelled first so repeated taps don't stack toasts; the
                // new one is stored so the next tap can cancel it.
                if (activity.toast != null) {
                    activity.toast.cancel();
                }
                activity.toast = Toast.makeText(activity, copiedText, Toast.LENGTH_LONG);
                activity.toast.show();
                AnalyticsHelper.sendCustomBooleanAnalyticsEvent(activity.getApplicationContext(), AnalyticsHelper.Event.CUSTOM_RECOMMEND_COPY);
                return;
            case 1:
                // The tip is hidden and hasSeenThemeTip is stored; apply() writes in the background.
                // Action 0 does the same before opening settings.
                activity.themeTipLayout.setVisibility(View.GONE);
                SharedPreferences.Editor editor = activity.prefs.edit();
                editor.putBoolean("hasSeenThemeTip", true);
                editor.apply();
                return;
            case 0:
                activity.themeTipLayout.setVisibility(View.GONE);
                SharedPreferences.Editor seenTipEditor = activity.prefs.edit();
                seenTipEditor.putBoolean("hasSeenThemeTip", true);
                seenTipEditor.apply();
                activity.startActivityWithFade(new Intent(activity.getApplicationContext(), SettingsActivity.class));
                return;
            default:
                // Undo: put the removed task back at its previous position
                if (activity.currentTab == 0) {
                    // Order matters: each add shifts later entries, so deletedHeader goes back at
                    // deletedHeaderPosition before taskToDelete is inserted at deletedPosition.
                    if (activity.deletedHeaderPosition > -1) {
                        activity.scheduledTasks.add(activity.deletedHeaderPosition, activity.deletedHeader);
                        // The header is inserted before the task, so deletedPosition below already
                        // counts the restored header.
                        activity.scheduledAdapter.notifyItemInserted(activity.deletedHeaderPosition);
                    }
                    activity.scheduledTasks.add(activity.deletedPosition,  activity.taskToDelete);
                    activity.scheduledAdapter.notifyItemInserted(activity.deletedPosition);
                    // Setting deletedTaskId to -1 clears the record of a pending deletion now that
                    // the task is back in the list.
                    activity.deletedTaskId = -1;
                } else {
                    // The finished tab has no header to restore, only the task itself at its old
                    // position.
                    activity.finishedTasks.add(activity.deletedPosition, activity.taskToDelete);
                    activity.finishedAdapter.notifyItemInserted(activity.deletedPosition);
                    activity.deletedTaskId = -1;
                }
        }
    }
}
