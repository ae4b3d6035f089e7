/*
 * Handles a referral alarm broadcast by logging in, connecting a ReferralHelper and, once online,
 * running two referral checks for the stored user id. A shared counter disconnects the helper when
 * both checks report back, and one-minute timers disconnect it anyway. The next referral alarm is
 * scheduled unless the referral link has expired.
 */
package com.brisavan.todoreminderpro;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.brisavan.todoreminderpro.bindings.SharedPreferencesProvider;
import com.brisavan.todoreminderpro.helper.AlarmHelper;
import com.brisavan.todoreminderpro.helper.AuthHelper;
import com.brisavan.todoreminderpro.helper.ReferralHelper;

public class ReferralReceiver extends BroadcastReceiver {
  /**
   * Created with the receiving thread's looper. It holds the fallback disconnect that
   * disconnectIfAllSucceeded cancels.
   */
  private Handler referralDisconnectHandler = new Handler();

  private ReferralHelper referralHelper;

  /**
   * Counts finished checks in the current run; a count of two means both are done.
   */
  private int referralsFinishedCount;

  public static final String USER_ID_KEY = "userID";

  @Override
  public void onReceive(Context context, Intent intent) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    referralHelper = new ReferralHelper();

    AuthHelper.getInstance()
        .login(
            () -> {
              referralHelper.setOnlineListener(() -> runReferralChecks(context));
              referralHelper.connect();

              // Posted on its own Handler, so this disconnect fires after a minute even if the
              // helper never comes online. Failures are only printed.
              new Handler()
                  .postDelayed(
                      () -> {
                        try {
                          referralHelper.disconnect();
                        } catch (Exception e) {
                          e.printStackTrace();
                        }
                      },
                      1000 * 60);
            });

    // Decided in onReceive itself, independent of the login callback.
    if (!referralHelper.referralLinkExpired(context)) {
      AlarmHelper.scheduleReferralAlarm(context, alarmManager);
    }
  }

  private void runReferralChecks(Context context) {
    // Reset so each online event again needs both callbacks.
    referralsFinishedCount = 0;
    String userId =
        SharedPreferencesProvider.getStringPreferences(context, USER_ID_KEY, "");

    referralHelper.checkReferralLinkReward(
        userId,
        context,
        (reward) -> {
          if (reward > 0) {
            referralHelper.showRewardNotification(context, reward);
          }
        },
        this::disconnectIfAllSucceeded);

    referralHelper.updateReferralLinkExpired(
        context, userId, this::disconnectIfAllSucceeded);

    referralDisconnectHandler.postDelayed(
        () -> {
          try {
            referralHelper.disconnect();
          } catch (Exception e) {
            e.printStackTrace();
          }
        },
        1000 * 60);
  }

  private void disconnectIfAllSucceeded() {
    referralsFinishedCount += 1;

    // Example: the reward check reports back (count 1), then the expiry update does (count 2).
    // This disconnects the helper and drops the pending fallback.
    if (referralsFinishedCount >= 2) {
      referralHelper.disconnect();

      if (referralDisconnectHandler != null) {
        referralDisconnectHandler.removeCallbacksAndMessages(null);
      }
    }
  }
}
