/*
 * Decides whether the user gets the paid experience and records it. isPremium returns true if any
 * one source holds: a paid flag in TaskDatabase, a marker file in external storage, an install
 * date before the freemium cutoff from either shared preferences or the package manager, or an
 * active referral ad-free period. setPremium writes both the database flag and the marker file,
 * then switches the messaging topic subscriptions. revokePremium clears only the database table,
 * so an existing marker file still keeps isPremium true. Theme unlocks are stored separately as a
 * reward row.
 */
package com.brisavan.todoreminderpro.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.brisavan.todoreminderpro.TaskDatabase;
import com.snatik.storage.Storage;

import java.util.Calendar;

import org.joda.time.LocalDateTime;

public class PremiumHelper {

    /**
     * Both names are checked by paidFileExist, but savePaidFile only ever writes the first.
     */
    public static final String PAID_FILE_NAME = "/.todo";
    public static final String PAID_FILE_NAME_LEGACY = "/todo";
    public static final String THEME_REWARD = "theme";
    private static PremiumHelper mInstance;
    private ReferralHelper referralHelper;

    public static PremiumHelper getInstance() {
        if (mInstance == null) {
            mInstance = new PremiumHelper();
        }
        return mInstance;
    }

    public PremiumHelper() {
        referralHelper = new ReferralHelper();
    }

    public boolean themesUnlocked(Context context){
        return TaskDatabase.getInstance(context).isRewardAvailable(THEME_REWARD);
    }

    /**
     * Clears the whole rewards table, not only the theme reward.
     */
    public void revokeThemesAvailable(Context context){
        TaskDatabase.getInstance(context).clearTable("rewards");
    }

    public void unlockThemes(Context context){
        TaskDatabase.getInstance(context).addReward(THEME_REWARD);
    }

    public boolean isPremium(Context context) {
        return TaskDatabase.getInstance(context).isAppPaid() ||
                paidFileExist(context) ||
                appInstalledBeforeFreeVersionReleaseDateSharedPrefs(context) ||
                appInstalledBeforeSavedInstallationDatePackageManager(context) ||
                referralAdFree(context);
    }

    public boolean referralAdFree(Context context){
        // Without a stored start date there is no ad-free period; otherwise the end date comes
        // from ReferralHelper and is compared with the current local time.
        if(referralHelper.getReferralAdFreeStartDate(context) <= 0) return false;
        return LocalDateTime.now().isBefore(referralHelper.referralAdFreeEnd(context));
    }

    /**
    * @return date in mills when release the freemium version
    */
    public long getFreemiumVersionDateLimit() {
        // The cutoff is built in the device's default time zone, so its millisecond value varies
        // between zones.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2021, 0, 9, 0, 0, 0);
        return calendar.getTimeInMillis();
    }

    public void setPremium(Context context) {
        TaskDatabase.getInstance(context).setAppPaid();
        savePaidFile(context);
        try {
            // Topic changes run after the database flag and file are written; failures here are
            // printed and do not undo them.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("freeUser");
            FirebaseMessaging.getInstance().subscribeToTopic("proUser");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * @return true if the theme reward video can be offered
     */
    public boolean showRewardVideo(Context context){
        // The reward video is offered only to users who are neither premium nor already have
        // themes unlocked.
        return !this.themesUnlocked(context) && !this.isPremium(context);
    }

    public void revokePremium(Context context) {
        TaskDatabase.getInstance(context).clearTable("paid");
    }

    private boolean appInstalledBeforeFreeVersionReleaseDateSharedPrefs(Context context) {
        // An absent preference or a read failure yields 0, which is earlier than the cutoff, so
        // this check then returns true.
        return installDateFromSharedPrefs(context) < getFreemiumVersionDateLimit();
    }

    private boolean appInstalledBeforeSavedInstallationDatePackageManager(Context context) {
        // A package-manager failure also yields 0 and makes this check true.
        return installDateFromPackageManager(context) < getFreemiumVersionDateLimit();
    }

    long installDateFromSharedPrefs(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("myAppPrefs", 0);
            long date = prefs.getLong("installationDate", 0);
            return date;
        } catch (Exception e) {
            return 0;
        }
    }

    long installDateFromPackageManager(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
    }

    public void savePaidFile(Context context) {
        try {
            Storage storage = new Storage(context);
            String path = storage
                    .getExternalStorageDirectory()
                    .concat(PAID_FILE_NAME);
            // An existing file is left as is; an empty file is created only when missing.
            if (!storage.isFileExist(path)) {
                storage.createFile(path, "");
            }
        } catch (Exception e) {
            // Failures are only logged; setPremium has already set the database flag, so premium
            // status still holds.
            Log.e("Database", "Could not create paid file: " + e);
        }
    }

    public boolean paidFileExist(Context context) {
        try {
            Storage storage = new Storage(context);
            String premiumFile = storage
                    .getExternalStorageDirectory()
                    .concat(PAID_FILE_NAME);

            String premiumFileLegacy = storage
                    .getExternalStorageDirectory()
                    .concat(PAID_FILE_NAME_LEGACY);

            // Either the current or the legacy file name counts; any exception returns false and
            // leaves the decision to the other checks.
            return storage.isFileExist(premiumFile) || storage.isFileExist(premiumFileLegacy);
        } catch (Exception e) {
            return false;
        }
    }
}
