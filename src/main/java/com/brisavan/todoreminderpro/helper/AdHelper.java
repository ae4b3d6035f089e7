/*
 * Loads and shows full-screen Google Mobile Ads through one shared instance that holds at most one
 * loaded interstitial and one loaded rewarded ad. The load methods fill those fields from
 * asynchronous SDK callbacks, and the show methods read them. A show call made before a load has
 * completed reports an error for a rewarded ad and does nothing for an interstitial. After an ad
 * is dismissed, its show path starts the next load. Interstitials are also rate-limited by a try
 * counter kept in shared preferences and a divisor from remote config.
 */
package com.brisavan.todoreminderpro.helper;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.brisavan.todoreminderpro.R;
import com.brisavan.todoreminderpro.RemoteConfig;
import com.brisavan.todoreminderpro.bindings.SharedPreferencesProvider;

public class AdHelper {

    /**
     * Ad unit id used by both the first interstitial load and its single retry.
     */
    public static final String INTERSTITIAL_AD = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    private static final String REWARDED_AD_ID = "YOUR_REWARDED_AD_UNIT_ID";

    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;

    /**
     * Created lazily by getInstance. The loaded-ad fields live on this object, so loading and
     * showing must go through the same instance.
     */
    private static AdHelper mInstance;

    /**
     * Set when a reward callback runs. Nothing here resets it, so after the first earned reward,
     * later rewarded-ad dismissals no longer start a reload.
     */
    private boolean rewardAppEarned = false;

    public static AdHelper getInstance() {
        if (mInstance == null) {
            mInstance = new AdHelper();
        }
        return mInstance;
    }

    public void loadRewardedAd(Context context) {
        RewardedAd.load(context, REWARDED_AD_ID,
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Clearing the field on failure sends the next showRewardedAd call into
                        // its not-loaded branch.
                        AdHelper.this.rewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        AdHelper.this.rewardedAd = ad;
                    }
                });
    }

    public void showRewardedAd(final ErrorListener errorListener, final Runnable onRewardEarned,
                               final Activity activity) {
        try {
            if (rewardedAd != null) {
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        errorListener.onError(error.getMessage());
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {

                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Reloads only while no reward has been earned on this instance.
                        if (!rewardAppEarned) {
                            loadRewardedAd(activity.getApplicationContext());
                        }
                    }
                });
                // The reward lambda runs the caller's action first, then sets the flag that the
                // dismiss callback reads afterwards.
                rewardedAd.show(activity, rewardItem -> {
                    onRewardEarned.run();
                    rewardAppEarned = true;
                });
            } else {
                errorListener.onError("Ad is not loaded yet, please try again in a few seconds.");
            }
        } catch (Exception e) {
            // Any exception thrown while attaching the callback or showing goes to the listener as
            // "Error " plus its message instead of propagating.
            errorListener.onError("Error " + e.getMessage());
        }
    }

    /**
     * Loads an interstitial into the shared field. A failed load is tried once more; if that also
     * fails, the field keeps its previous value.
     */
    public void createAndLoadInterstitialAd(Context context) {
        try {
        InterstitialAd.load(context, INTERSTITIAL_AD,
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        AdHelper.this.interstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A single retry with a fresh request; its own failure callback starts no
                        // further attempt.
                        InterstitialAd.load(context, INTERSTITIAL_AD,
                                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdLoaded(InterstitialAd interstitialAd) {
                                        super.onAdLoaded(interstitialAd);
                                        AdHelper.this.interstitialAd = interstitialAd;
                                    }

                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        super.onAdFailedToLoad(loadAdError);
                                    }
                                });
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loaded interstitial only on every Nth call, where N is remote config's
     * showEditInterstitialCount. The stored count starts at 1. When the count is divisible by N
     * the ad shows and the count resets to 1; otherwise it is incremented. With N = 3, count 1
     * becomes 2, 2 becomes 3, then 3 shows and resets to 1, so every third call shows. With N = 1
     * every call shows. Nothing happens while no ad is loaded.
     */
    public void showInterstitialAd(final Activity activity) {
        try {
            if (interstitialAd != null) {
                // The callback is attached even when the counter then decides not to show. A
                // dismissal or a show failure starts loading the next interstitial.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        createAndLoadInterstitialAd(activity.getApplicationContext());
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        System.out.println("");
                        // Replaces the ad that failed with a new one.
                        createAndLoadInterstitialAd(activity.getApplicationContext());
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                });

                RemoteConfig remoteConfig = ConfigHelper.getInstance(activity).getRemoteConfig();
                int editInterstitialTryShowCount = getEditInterstitialTryShowCount(activity);
                // An N of 0 makes this modulo throw ArithmeticException, which the catch below
                // only prints.
                if (editInterstitialTryShowCount % remoteConfig.showEditInterstitialCount == 0) {
                    interstitialAd.show(activity);
                    SharedPreferencesProvider.saveIntegerPreferences(activity, activity.getString(R.string.keyEditInterstitialShowTryCount), 1);
                } else {
                    SharedPreferencesProvider.saveIntegerPreferences(activity, activity.getString(R.string.keyEditInterstitialShowTryCount), ++editInterstitialTryShowCount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default of 1 means that with nothing stored, the first call sees count 1, so it shows
     * only when N is 1.
     */
    private int getEditInterstitialTryShowCount(Context context) {
        return SharedPreferencesProvider.getSharedPreferences(context).getInt(context.getString(R.string.keyEditInterstitialShowTryCount), 1);
    }

    /**
     * Receives either the SDK's error message or a message built in showRewardedAd.
     */
    public interface ErrorListener {
        void onError(String message);
    }


}
