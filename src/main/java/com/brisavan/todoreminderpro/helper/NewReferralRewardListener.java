/*
 * Callback that receives a count when a new referral reward arrives.
 */
package com.brisavan.todoreminderpro.helper;

public interface NewReferralRewardListener {
    void onNewReferralReward(long count);
}
