package com.brisavan.todoreminderpro.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.Task;
import com.google.common.primitives.Ints;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.brisavan.todoreminderpro.MainActivity;
import com.brisavan.todoreminderpro.R;
import com.brisavan.todoreminderpro.bindings.SharedPreferencesProvider;
import com.brisavan.todoreminderpro.model.Referral;

import java.util.Date;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import org.joda.time.Weeks;

public class ReferralHelper {

    public static final String REFERRAL_LINK_KEY = "referralLink";
    public static final String REFERRAL_LINK_EXPIRED_KEY = "referralLinkExpired";
    public static final String REFERRAL_LINK_CREATION_DATE_KEY = "referralLinkCreationDate";
    public static final String LAST_REFERRAL_CHECK_DATE_KEY = "lastReferralCheckDate";
    public static final String REFERENCE = "users/todo-admin";
    public static final String REFERRAL_DB_UPDATED_FROM_RECEIVER_KEY = "REFERRAL_DB_UPDATED_KEY";
    public static final String CHILD_PATH = "referrals";
    public static final String TOTAL_REFERRAL_REWARD_COUNT_KEY = "totalReferralRewardCount";
    public static final int REFERRAL_LINK_EXPIRE_IN_WEEKS = 4;
    public static final String REFERRAL_AD_FREE_START_DATE_KEY = "referralAdFreeStartDate";
    public static final int REFERRAL_AD_FREE_REWARD_PER_SUCCESSFUL_REFERRAL_IN_WEEKS = 2;
    /**
     * 24 * 60 / 3 = 480 minutes, so an online check is due at most every eight hours.
     */
    public static final int REFERRAL_CHECK_INTERVAL_IN_MINUTES = 24 * 60 / 3;

    /**
     * Assigned lazily in connect; every database method dereferences it and so requires connect to
     * have been called.
     */
    private FirebaseDatabase db;

    /**
     * Non-null after the first connect, which keeps the connection listener from being registered
     * twice on the same helper.
     */
    private DatabaseReference connectedReference;

    private OnlineListener onlineListener;

    public void setOnlineListener(OnlineListener onlineListener){
        this.onlineListener = onlineListener;
    }

    public void connect() {
        if (db == null) {
            db = FirebaseDatabase.getInstance();
            try {
                // Firebase throws if persistence is changed after the shared instance has been
                // used, so the catch lets connect still go online.
                db.setPersistenceEnabled(false);
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(connectedReference == null) {
            connectedReference = db.getReference(".info/connected");
            connectedReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // The listener fires on every connection change, not once, so onOnline can run
                    // many times per session.
                    boolean connected = snapshot.getValue(Boolean.class);
                    ReferralDBOnlineStatus.isOnline = connected;
                    Log.wtf("Referral", "new db login state changed to " + connected);
                    if (connected) {
                        if (onlineListener != null) {
                            onlineListener.onOnline();
                        }
                    } else {
                        System.out.println("not connected");
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    System.err.println("Listener was cancelled");
                }
            });
        }
        // Called on every connect, even when already set up, to resume the connection after
        // disconnect.
        db.goOnline();
    }
    public void disconnect() {
        db.goOffline();
    }

    /**
     * Writes the whole record, replacing the node, and runs onDone exactly once on success,
     * failure or a synchronous throw.
     */
    public void addReferral(Referral referral, Context context, Runnable onDone) {
        try {
            Task<Void> task = db.getReference(REFERENCE).child(CHILD_PATH).child(referral.getUserId()).setValue(referral);
            task.addOnSuccessListener((command) -> {
                // Per-user flag that referralDbAlreadyUpdated reads back.
                SharedPreferencesProvider.saveBooleanPreferences(
                        context,
                        REFERRAL_DB_UPDATED_FROM_RECEIVER_KEY + referral.getUserId(),
                        true
                );
                long totalReferralRewardCount = SharedPreferencesProvider.getLongPreferences(
                        context, TOTAL_REFERRAL_REWARD_COUNT_KEY,
                        0
                );
                // The end date is computed from the count before the increment below. With count 1
                // and a start three weeks ago, the end (start plus 2 weeks) has passed, so the
                // start resets to now. The count then becomes 2, giving four ad-free weeks from
                // now. If the window is still running, only the count grows, which extends the end
                // by two weeks.
                if (totalReferralRewardCount == 0 || (totalReferralRewardCount > 0 && referralAdFreeEnd(context).isBefore(LocalDateTime.now()))) {
                    SharedPreferencesProvider.saveLongPreferences(
                            context,
                            REFERRAL_AD_FREE_START_DATE_KEY,
                            DateTime.now().toDate().getTime()
                    );
                }
                SharedPreferencesProvider.saveLongPreferences(
                        context, TOTAL_REFERRAL_REWARD_COUNT_KEY,
                        ++totalReferralRewardCount
                );
                // Each successful write grants exactly one reward, so the notification reports 2
                // weeks.
                showRewardNotification(context, 1);
                onDone.run();
            });
            task.addOnFailureListener((e) -> {
                onDone.run();
                e.printStackTrace();
            });
        } catch (Exception e) {
            onDone.run();
            e.printStackTrace();
        }
    }

    /**
     * Read-modify-write without a transaction: an existing record gets totalReferrals + 1, and a
     * missing one starts at 1 with the current time in milliseconds.
     */
    public void updateReferralCount(String userId, Context context, Runnable onDone) {
        try {
            db.getReference(REFERENCE)
                    .child(CHILD_PATH)
                    .child(userId)
                    .get()
                    .addOnSuccessListener((snapshot) -> {
                        try {
                            Referral oldReferral = snapshot.getValue(Referral.class);
                            Referral newReferral;
                            if (oldReferral != null) {
                                oldReferral.setTotalReferrals(oldReferral.getTotalReferrals() + 1);
                                newReferral = oldReferral;
                            } else {
                                newReferral = new Referral(userId, new Date().getTime(), 1);
                            }
                            addReferral(newReferral, context, onDone);
                        } catch (Exception e) {
                            onDone.run();
                            e.printStackTrace();
                        }
                    }).addOnFailureListener((err) -> {
                        onDone.run();
                        err.printStackTrace();
                    });
        } catch (Exception e) {
            onDone.run();
            e.printStackTrace();
        }
    }

    /**
     * With nothing stored the default 0 becomes the epoch, so the very first call always returns
     * true.
     */
    public boolean shouldOnlineReferralBeChecked(Context context) {
        LocalDateTime lastCheck = LocalDateTime.fromDateFields(new Date(SharedPreferencesProvider.getLongPreferences(context, LAST_REFERRAL_CHECK_DATE_KEY, 0)));
        Minutes minutes = Minutes.minutesBetween(lastCheck, LocalDateTime.now());
        return minutes.getMinutes() >= REFERRAL_CHECK_INTERVAL_IN_MINUTES;
    }

    /**
     * Only increases are acted on. If the online total is 5 and the local count is 3, the local
     * count becomes 5 and the listener receives 2. An equal or lower online total changes nothing.
     */
    public void checkReferralLinkReward(String userId, Context context, NewReferralRewardListener listener, Runnable onDone) {
        db.getReference(REFERENCE)
        .child(CHILD_PATH)
        .child(userId)
        .get()
        .addOnSuccessListener((snapshot) -> {
            try {
                Referral referral = snapshot.getValue(Referral.class);
                if (referral != null) {
                    int onlineReferrals = referral.getTotalReferrals();
                    long oldTotalReferrals = SharedPreferencesProvider.getLongPreferences(
                            context, TOTAL_REFERRAL_REWARD_COUNT_KEY,
                            0
                    );
                    if (onlineReferrals > oldTotalReferrals) {
                        // Same window rule as in addReferral, evaluated with the old local count
                        // before it is overwritten.
                        if (oldTotalReferrals == 0 || (oldTotalReferrals > 0 && referralAdFreeEnd(context).isBefore(LocalDateTime.now()))) {
                            SharedPreferencesProvider.saveLongPreferences(
                                    context,
                                    REFERRAL_AD_FREE_START_DATE_KEY,
                                    DateTime.now().toDate().getTime()
                            );
                        }
                        SharedPreferencesProvider.saveLongPreferences(
                                context, TOTAL_REFERRAL_REWARD_COUNT_KEY,
                                onlineReferrals
                        );
                        if (listener != null) {
                            listener.onNewReferralReward(onlineReferrals - oldTotalReferrals);
                        }
                    }
                }
                // Runs when the record is missing too, so callers always get their callback on the
                // success path.
                onDone.run();
            } catch (Exception e) {
                onDone.run();
                e.printStackTrace();
            }
        }).addOnFailureListener((err) -> {
            onDone.run();
            err.printStackTrace();
        });
    }

    public void deleteReferral(String userId, Runnable onDone) {
        try {
            // The removal task is not awaited; onDone runs right after the request is issued.
            db.getReference(REFERENCE).child(CHILD_PATH).child(userId).removeValue();
            onDone.run();
        } catch (Exception e) {
            onDone.run();
            e.printStackTrace();
        }
    }

    public String getReferralLink(Context context) {
        return SharedPreferencesProvider.getStringPreferences(context, ReferralHelper.REFERRAL_LINK_KEY, "");
    }

    public long getReferralLinkCreationDate(Context context) {
        return SharedPreferencesProvider.getLongPreferences(context, ReferralHelper.REFERRAL_LINK_CREATION_DATE_KEY, 0);
    }

    public long getReferralAdFreeStartDate(Context context) {
        return SharedPreferencesProvider.getLongPreferences(context, ReferralHelper.REFERRAL_AD_FREE_START_DATE_KEY, 0);
    }

    public boolean referralDbAlreadyUpdated(Context context, String userId) {
        return SharedPreferencesProvider.getBooleanPreferences(context, REFERRAL_DB_UPDATED_FROM_RECEIVER_KEY + userId, false);
    }

    public boolean referralLinkExpired(Context context) {
        return SharedPreferencesProvider.getBooleanPreferences(context, REFERRAL_LINK_EXPIRED_KEY, false);
    }

    public long totalReferralRewardCount(Context context) {
        return SharedPreferencesProvider.getLongPreferences(context, ReferralHelper.TOTAL_REFERRAL_REWARD_COUNT_KEY, 0);
    }

    /**
     * Once the expired flag is true it short-circuits every later call. A creation date of 0 or
     * less counts as not yet created and never expires.
     */
    public void updateReferralLinkExpired(Context context, String userId, Runnable onDone) {
        try {
            long linkCreationDate = getReferralLinkCreationDate(context);
            LocalDateTime creationDate = LocalDateTime.fromDateFields(new Date(linkCreationDate));
            if (!referralLinkExpired(context)) {
                // weeksBetween counts whole weeks. A link created 4 weeks and 6 days ago gives 4
                // and is kept; it expires from 5 full weeks.
                if (linkCreationDate <= 0 || (linkCreationDate > 0 && Weeks.weeksBetween(creationDate, LocalDateTime.now()).getWeeks() <= REFERRAL_LINK_EXPIRE_IN_WEEKS)) {
                    onDone.run();
                } else {
                    // The flag is saved before the delete, so the record is removed at most once
                    // per flag set.
                    SharedPreferencesProvider.saveBooleanPreferences(
                            context, ReferralHelper.REFERRAL_LINK_EXPIRED_KEY, true
                    );
                    deleteReferral(userId, onDone);
                }
            } else {
                onDone.run();
            }
        } catch (Exception e) {
            onDone.run();
            e.printStackTrace();
        }
    }

    /**
     * rewardCount is multiplied by the two-week reward to fill the message placeholder, so 3
     * rewards read as 6 weeks.
     */
    public void showRewardNotification(Context context, long rewardCount) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper.createNotificationChannel(context, notificationManager);
        // A fixed request code means every call reuses one PendingIntent, refreshed by
        // FLAG_UPDATE_CURRENT.
        int requestID = 8888;
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        String message = context.getResources().getString(R.string.new_reward_description, REFERRAL_AD_FREE_REWARD_PER_SUCCESSFUL_REFERRAL_IN_WEEKS * rewardCount);
        android.app.Notification newRewardNotification = new NotificationCompat.Builder(context, NotificationHelper.DEFAULT_CHANNEL_ID)
                .setSmallIcon(R.drawable.iconsmall)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setContentTitle(context.getResources().getString(R.string.new_reward_title))
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .build();
        // A random id keeps each reward notification from replacing an earlier one.
        int uniqueId = new Random().nextInt();
        notificationManager.notify(uniqueId, newRewardNotification);
    }

    /**
     * Start date plus two weeks per counted reward. With no start saved this is the epoch plus
     * that span. Ints.checkedCast throws if the week total exceeds int range.
     */
    public LocalDateTime referralAdFreeEnd(Context context) {
        LocalDateTime adFreeEnd = LocalDateTime.fromDateFields(
                new Date(getReferralAdFreeStartDate(context))
        ).plusWeeks(Ints.checkedCast(REFERRAL_AD_FREE_REWARD_PER_SUCCESSFUL_REFERRAL_IN_WEEKS * totalReferralRewardCount(context)));
        return adFreeEnd;
    }
}
