package com.brisavan.todoreminderpro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.EditText;

import com.google.android.gms.internal.ads.hq;
import com.brisavan.todoreminderpro.model.Tag;
import k1.ChipCloseListener;
import app.core.AppHelper;
import p2.ViewListener;
import tags.BooleanCallback;
import tags.TagCallback;
import t8.AdCallback;
import t8.AdManager;
import t8.AlarmScheduler;
import t8.NotificationChannels;
import t8.PurchaseCallback;
import w6.StringUtils;

import java.util.ArrayList;

/**
 * Serves several callback interfaces. The action code picks the branch only in onAdDialogButton
 * and applyTagTitle; onToggled and onPurchased ignore it.
 */
public final class SettingsActivityCallbacks implements TaskCallback, ViewListener, BooleanCallback, TagCallback, PurchaseCallback {
    public final int action;
    public final SettingsActivity activity;

    public SettingsActivityCallbacks(SettingsActivity paramSettingsActivity, int paramId) {
        action = paramId;
        activity = paramSettingsActivity;
    }

    @Override
    public final void onAdDialogButton(f.p_2 paramDialog) {
        switch (action) {
            default:
                AdManager localAdManager = activity.adManager;
                // Action 8 makes the new callback take the default branches of this class.
                SettingsActivityCallbacks localSettingsActivityCallbacks = new SettingsActivityCallbacks(activity, 8);
                SettingsActionRunnable localSettingsActionRunnable = new SettingsActionRunnable(activity, 2);
                try {
                    hq localInterstitialAd = localAdManager.interstitial;
                    // With no interstitial loaded, only a snackbar shows. Exceptions also end in a
                    // snackbar. In every path the event is logged and the dialog dismissed.
                    if (localInterstitialAd != null) {
                        AdCallback localAdCallback = new AdCallback(localAdManager, localSettingsActivityCallbacks, activity);
                        localInterstitialAd.c.w = localAdCallback;
                        localInterstitialAd.b(activity, new ChipCloseListener(localAdManager, 12, localSettingsActionRunnable));
                    } else {
                        activity.showSnackbar("Ad is not loaded yet, please try again in a few seconds.");
                    }
                } catch (Exception localException) {
                    String str = "Error " + localException.getMessage();
                    localSettingsActivityCallbacks.activity.showSnackbar(str);
                }
                NotificationChannels.logEvent(activity, 3);
                paramDialog.dismiss();
                return;
            case 0:
            // Actions 0 and 6 share this branch.
            case 6:
                activity.interstitialAd.show();
                NotificationChannels.logEvent(activity, 1);
                paramDialog.dismiss();
        }
    }

    @Override
    public final void onToggled(boolean paramBoolean) {
        int i = SettingsActivity.DEFAULT_INDEX;
        if (paramBoolean) {
            AlarmScheduler.schedule(activity.getApplicationContext(), activity.alarmManager);
        } else {
            // Cancel the scheduled alarm broadcast
            Context applicationContext = activity.getApplicationContext();
            AlarmManager localAlarmManager = activity.alarmManager;
            ArrayList localArrayList = AlarmScheduler.scheduledAlarms;
            // Cancel finds the alarm only if the request code, Receiver intent and flags match the
            // PendingIntent used when scheduling.
            localAlarmManager.cancel(PendingIntent.getBroadcast(applicationContext, 897129841, new Intent(applicationContext, Receiver.class), 570425344));
        }
    }

    @Override
    public final void applyTagTitle(Object paramObject) {
        EditText localEditText;
        switch (action) {
            default:
                Tag localTag2 = (Tag) paramObject;
                // The EditText of the matching tag gets the custom title, or the default title
                // when the custom one is empty. With no match, nothing changes.
                localEditText = (EditText) o2.b_2.s(activity.tags).d(new TagMatcher(localTag2, 2)).f().a;
                if (localEditText != null) {
                    localEditText.setText(localTag2.getCustomTitle().isEmpty() ? localTag2.getDefaultTitle() : localTag2.getCustomTitle());
                }
                return;
            case 1:
        }
        // Action 1 falls through to here. Empty text or the default title is not saved, so
        // clearing the field never removes a stored custom title.
        Tag localTag1 = (Tag) paramObject;
        localEditText = (EditText) o2.b_2.s(activity.tags).d(new TagMatcher(localTag1, 1)).f().a;
        if (localEditText != null) {
            String str = localEditText.getText().toString();
            if ((str.isEmpty()) || (str.equals(localTag1.getDefaultTitle()))) {
                return;
            }
            TaskDatabase localTaskDatabase = activity.preferencesHelper;
            String tagId = localTag1.getId();
            ContentValues cValues = new ContentValues();
            cValues.put("id", tagId);
            cValues.put("customTitle", str);
            SQLiteDatabase db = localTaskDatabase.database;
            String[] arrayOfString = new String[1];
            arrayOfString[0] = StringUtils.join("", tagId);
            // Updates by bound id. A tag id with no row changes nothing and inserts nothing.
            db.update("tag", cValues,"id = ?", arrayOfString);
        }
    }

    @Override
    public final void onPurchased(String paramString) {
        int i = SettingsActivity.DEFAULT_INDEX;
        SettingsActivity localSettingsActivity = activity;
        Log.d("##", "purchased");
        // The app is marked paid before the thanks snackbar and the event log.
        AppHelper.markAppPaid(localSettingsActivity.getApplicationContext());
        localSettingsActivity.showSnackbar(localSettingsActivity.getResources().getString(R.string.thanks));
        NotificationChannels.logEvent(localSettingsActivity, 2);
    }
}
