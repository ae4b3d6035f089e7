// Stand-in for Google Mobile Ads' reward (see AdRequest).
package com.google.android.gms.ads.rewarded;

/**
 * Has no amount or type here, unlike Google Mobile Ads' RewardItem.
 */
public final class RewardItem {
}
