/*
 * Callbacks for the settings screen. handleDialog either shows a rewarded ad (action 7 and any
 * unlisted value) or starts the Pro purchase (0 and 6), logging the click and dismissing the
 * dialog. onToggled schedules or cancels the daily alarm, applyTagTitle fills in or saves a tag's
 * custom title, onPurchased marks the app premium, and onClick applies a theme colour or, while
 * themes are locked, opens a dialog whose two buttons are new instances of this class with actions
 * 7 and 6.
 */
package com.brisavan.todoreminderpro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.annimon.stream.Stream;
import com.brisavan.todoreminderpro.bindings.CircleButton;
import com.brisavan.todoreminderpro.bindings.OnCircleButtonClick;
import com.brisavan.todoreminderpro.helper.AlarmHelper;
import com.brisavan.todoreminderpro.helper.AnalyticsHelper;
import com.brisavan.todoreminderpro.helper.DialogFactory;
import com.brisavan.todoreminderpro.helper.PremiumHelper;
import com.brisavan.todoreminderpro.model.DialogContent;
import com.brisavan.todoreminderpro.model.Tag;
import tags.BooleanCallback;
import util.PurchaseListener;

/**
 * Serves several callback interfaces. The action code picks the branch only in handleDialog
 * and applyTagTitle; onToggled, onClick and onPurchased ignore it.
 */
public final class SettingsActivityCallbacks implements TaskCallback, OnCircleButtonClick, BooleanCallback, PurchaseListener {
    public final int action;
    public final SettingsActivity activity;

    public SettingsActivityCallbacks(SettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void handleDialog(AlertDialog dialog) {
        switch (action) {
            default:
                SettingsActionRunnable onRewardEarned = new SettingsActionRunnable(activity, 2);
                // With no rewarded ad loaded, only a snackbar shows. Exceptions also end in a
                // snackbar. In every path the event is logged and the dialog dismissed.
                activity.adManager.showRewardedAd(activity::showSnackbar, onRewardEarned, activity);
                AnalyticsHelper.sendCustomBooleanAnalyticsEvent(activity, AnalyticsHelper.Event.CUSTOM_THEME_REWARD_CLICKED);
                dialog.dismiss();
                return;
            case 0:
            // 0 and 6 share the purchase path; the locked-themes dialog built in onClick uses 6
            // for its buy-Pro button.
            case 6:
                activity.billingHelper.purchase();
                AnalyticsHelper.sendCustomBooleanAnalyticsEvent(activity, AnalyticsHelper.Event.CUSTOM_PREMIUM_PURCHASE_CLICKED);
                dialog.dismiss();
        }
    }

    @Override
    public final void onToggled(boolean enabled) {
        if (enabled) {
            // Enabling schedules through AlarmHelper with the application context and the
            // activity's AlarmManager.
            AlarmHelper.scheduleDailyAlarm(activity.getApplicationContext(), activity.alarmManager);
        } else {
            // Cancel the scheduled alarm broadcast
            Context applicationContext = activity.getApplicationContext();
            AlarmManager alarmManager = activity.alarmManager;
            // Cancel finds the alarm only if the request code, Receiver intent and flags match the
            // PendingIntent used when scheduling. With none pending there is nothing to cancel.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(applicationContext, 897129841, new Intent(applicationContext, Receiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
            // FLAG_NO_CREATE is what makes getBroadcast return null when nothing matches, so this
            // check must come before cancel.
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    /**
     * Default action copies a tag's title into its matching EditText; action 1 saves the text of
     * that EditText as the tag's custom title. The EditText is found through TagMatcher, and if
     * none matches, nothing happens.
     */
    public final void applyTagTitle(Object value) {
        EditText tagEditText;
        switch (action) {
            default:
                Tag tag = (Tag) value;
                tagEditText = (EditText) Stream.of(activity.tagEditTexts).filter(new TagMatcher(tag, 2)).findFirst().orElse(null);
                if (tagEditText != null) {
                    // An empty custom title falls back to the default. Example: custom "" and
                    // default "Work" shows "Work"; custom "Job" shows "Job".
                    tagEditText.setText(tag.getCustomTitle().isEmpty() ? tag.getDefaultTitle() : tag.getCustomTitle());
                }
                return;
            case 1:
        }
        Tag tag = (Tag) value;
        tagEditText = (EditText) Stream.of(activity.tagEditTexts).filter(new TagMatcher(tag, 1)).findFirst().orElse(null);
        if (tagEditText != null) {
            String title = tagEditText.getText().toString();
            // Empty text, or text equal to the default title, is not saved, so clearing a field
            // leaves the stored custom title unchanged.
            if ((title.isEmpty()) || (title.equals(tag.getDefaultTitle()))) {
                return;
            }
            String tagId = tag.getId();
            ContentValues cValues = new ContentValues();
            cValues.put("id", tagId);
            cValues.put("customTitle", title);
            SQLiteDatabase db = activity.taskDatabase.database;
            // Updates only the row whose id equals the tag's id; if no row matches, nothing
            // changes. The id column is rewritten with its same value.
            db.update("tag", cValues,"id = ?", new String[]{"" + tagId});
        }
    }

    @Override
    public final void onPurchased(String paramString) {
        int i = SettingsActivity.DEFAULT_INDEX;
        SettingsActivity localSettingsActivity = activity;
        Log.d("##", "purchased");
        // Premium is recorded through the application context before the thank-you snackbar and
        // the analytics event.
        PremiumHelper.getInstance().setPremium(localSettingsActivity.getApplicationContext());
        localSettingsActivity.showSnackbar(localSettingsActivity.getResources().getString(R.string.thanks));
        AnalyticsHelper.sendCustomBooleanAnalyticsEvent(localSettingsActivity, AnalyticsHelper.Event.CUSTOM_PREMIUM_PURCHASE_PAYED);
    }

    /**
     * A colour button (type 4) selects its theme key and the screen recreates in it. While the
     * themes are locked (no theme reward and no Pro), a dialog offers the rewarded ad or Pro instead.
     */
    @Override
    public final void onClick(CircleButton button) {
        SettingsActivity activity = this.activity;
        if (PremiumHelper.getInstance().showRewardVideo(activity)) {
            DialogContent dialogContent = DialogContent.builder()
                    .activity(activity)
                    .iconId(R.drawable.crown)
                    .titleId(R.string.themesLocked)
                    .descriptionId(R.string.themesLockedDescription)
                    .positiveId(R.string.watchAd)
                    .onPositive(new SettingsActivityCallbacks(activity, 7))
                    .negativeId(R.string.buy_pro)
                    .onNegative(new SettingsActivityCallbacks(activity, 6))
                    .build();
            new DialogFactory(dialogContent).getDialog().show();
            return;
        }
        // The button's tag holds the theme key string. apply() writes to disk in the background,
        // but the in-memory preferences already hold the key when recreate() rebuilds the screen
        // in the new theme.
        activity.sharedPreferences.edit().putString(activity.getString(R.string.settings_key_theme_color), (String) button.getTag()).apply();
        activity.updateThemeSelection();
        activity.recreate();
    }
}
