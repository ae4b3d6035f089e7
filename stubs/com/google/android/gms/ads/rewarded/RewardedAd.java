// Stand-in for Google Mobile Ads' rewarded ad (see AdRequest): a load completes on the main thread;
// showing reports the ad shown, then dismissed, and earns no reward unless a test sets grantsReward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    /** Set only by a test's own call: the next shown ads earn their reward. */
    public static boolean grantsReward;
    private FullScreenContentCallback callback;

    /**
     * Ignores the ad unit and the request and never fails, unlike Google Mobile Ads.
     */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Nothing appears on screen here; the real ad opens a full-screen view.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        Log.i("Ads", "rewarded shown");
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        if (grantsReward) {
            rewardListener.onUserEarnedReward(new RewardItem());
        }
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
