package com.brisavan.todoreminderpro;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.brisavan.todoreminderpro.helper.AnalyticsHelper;

/**
 * One listener class serves several buttons. The action code fixed in the constructor picks the
 * branch in onClick; 0 to 3 are explicit and any other value undoes a removal.
 */
public final class MainActivityClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity paramActivity, int paramId) {
        action = paramId;
        activity = paramActivity;
    }

    @Override
    public final void onClick(View paramView) {
        int i = action;
        MainActivity localMainActivity = activity;
        switch (i) {
            case 3:
                int i9 = MainActivity.DEFAULT_TAB_INDEX;
                String str3 = localMainActivity.getResources().getString(R.string.premiumRecommendMessage) + "\n http://play.google.com/store/apps/details?id=com.brisavan.todoreminderpro";
                String str4 = localMainActivity.getResources().getString(R.string.premiumRecommendMessage) + String.format("\n<a href=\"%s\">http://play.google.com/store/apps/details?id=com.brisavan.todoreminderpro</a>!", "http://play.google.com/store/apps/details?id=com.brisavan.todoreminderpro");
                // Plain text goes in EXTRA_TEXT and the markup variant in EXTRA_HTML_TEXT, so
                // targets that read only plain text still get the link.
                Intent localIntent = new Intent("android.intent.action.SEND");
                localIntent.putExtra("android.intent.extra.SUBJECT", "Todo Reminder App");
                localIntent.putExtra("android.intent.extra.TEXT", str3);
                localIntent.setType("text/plain");
                localIntent.putExtra("android.intent.extra.HTML_TEXT", str4);
                localMainActivity.startActivityWithFade(Intent.createChooser(localIntent, "Todo Reminder"));
                AnalyticsHelper.sendCustomBooleanAnalyticsEvent(localMainActivity.getApplicationContext(), AnalyticsHelper.Event.CUSTOM_RECOMMEND_SHARE);
                return;
            case 2:
                int i7 = MainActivity.DEFAULT_TAB_INDEX;
                ((ClipboardManager) localMainActivity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("recommendationLink", "http://play.google.com/store/apps/details?id=com.brisavan.todoreminderpro"));
                String str2 = localMainActivity.getResources().getString(R.string.copied);
                // Cancel a toast still on screen so repeated taps replace the "copied" message
                // instead of queueing more.
                if (localMainActivity.toast != null) {
                    localMainActivity.toast.cancel();
                }
                MainActivity localMainActivity2 = localMainActivity;
                localMainActivity2.toast = Toast.makeText(localMainActivity2, str2, 1);
                localMainActivity.toast.show();
                AnalyticsHelper.sendCustomBooleanAnalyticsEvent(localMainActivity.getApplicationContext(), AnalyticsHelper.Event.CUSTOM_RECOMMEND_COPY);
                return;
            case 1:
                // 8 is View.GONE. The tip is hidden and hasSeenThemeTip is stored; apply() writes
                // in the background. Action 0 does the same before opening settings.
                localMainActivity.themeTipLayout.setVisibility(8);
                SharedPreferences.Editor localEditor2 = localMainActivity.prefs.edit();
                localEditor2.putBoolean("hasSeenThemeTip", true);
                localEditor2.apply();
                return;
            case 0:
                localMainActivity.themeTipLayout.setVisibility(8);
                SharedPreferences.Editor localEditor1 = localMainActivity.prefs.edit();
                localEditor1.putBoolean("hasSeenThemeTip", true);
                localEditor1.apply();
                localMainActivity.startActivityWithFade(new Intent(localMainActivity.getApplicationContext(), SettingsActivity.class));
                return;
            default:
                // Undo: put the removed task back at its previous position
                if (activity.currentTab == 0) {
                    // Order matters: each add shifts later entries, so pendingTask goes back at
                    // unusedId before taskToDelete is inserted at unusedCounter.
                    if (localMainActivity.unusedId > -1) {
                        localMainActivity.scheduledTasks.add(localMainActivity.unusedId, localMainActivity.pendingTask);
                        localMainActivity.scheduledAdapter.notifyItemInserted(localMainActivity.unusedId);
                    }
                    localMainActivity.scheduledTasks.add(localMainActivity.unusedCounter,  localMainActivity.taskToDelete);
                    localMainActivity.scheduledAdapter.notifyItemInserted(localMainActivity.unusedCounter);
                    localMainActivity.deletedTaskId = -1;
                } else {
                    // Any tab other than 0 restores into the finished list, which has no pending
                    // task to put back.
                    localMainActivity.finishedTasks.add(localMainActivity.unusedCounter, localMainActivity.taskToDelete);
                    localMainActivity.finishedAdapter.notifyItemInserted(localMainActivity.unusedCounter);
                    localMainActivity.deletedTaskId = -1;
                }
        }
    }
}
