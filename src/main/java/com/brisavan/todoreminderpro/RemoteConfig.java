package com.brisavan.todoreminderpro;

import lombok.Builder;

/**
 * Immutable set of ad and free-version flags plus an interstitial count. Equality and hash cover
 * every field.
 */
@Builder
public final class RemoteConfig {
    public final boolean mainBannerAd;
    public final boolean editBannerAd;
    public final boolean startAppAd;
    public final boolean showThemeRewardAd;
    public final boolean limitFreeVersion;
    public final boolean showEditInterstitial;
    public final boolean showAppStartAd;
    public final int showEditInterstitialCount;

    @Override
    public final String toString() {
        return "RemoteConfig(mainBannerAd=" + this.mainBannerAd + ", editBannerAd=" + this.editBannerAd + ", startAppAd=" + this.startAppAd + ", showThemeRewardAd=" + this.showThemeRewardAd + ", limitFreeVersion=" + this.limitFreeVersion + ", showEditInterstitial=" + this.showEditInterstitial + ", showAppStartAd=" + this.showAppStartAd + ", showEditInterstitialCount=" + this.showEditInterstitialCount + ')';
    }

    @Override
    public final boolean equals(Object paramObject) {
        if (paramObject == this) {
            return true;
        }
        if (!(paramObject instanceof RemoteConfig)) {
            return false;
        }
        RemoteConfig localRemoteConfig = (RemoteConfig) paramObject;
        if (this.mainBannerAd != localRemoteConfig.mainBannerAd) {
            return false;
        }
        if (this.editBannerAd != localRemoteConfig.editBannerAd) {
            return false;
        }
        if (this.startAppAd != localRemoteConfig.startAppAd) {
            return false;
        }
        if (this.showThemeRewardAd != localRemoteConfig.showThemeRewardAd) {
            return false;
        }
        if (this.limitFreeVersion != localRemoteConfig.limitFreeVersion) {
            return false;
        }
        if (this.showEditInterstitial != localRemoteConfig.showEditInterstitial) {
            return false;
        }
        if (this.showAppStartAd != localRemoteConfig.showAppStartAd) {
            return false;
        }
        // Keep equals, hashCode and toString in step when a field is added.
        return this.showEditInterstitialCount == localRemoteConfig.showEditInterstitialCount;
    }

    @Override
    public final int hashCode() {
        // Each boolean adds 79 if true and 97 if false, and the result is multiplied by 59 at each
        // step. With mainBannerAd true and editBannerAd false: 79+59=138, then 138*59+97=8239.
        // Overflow wraps silently.
        return ((((((((this.mainBannerAd ? 79 : 97) + 59) * 59 + (this.editBannerAd ? 79 : 97)) * 59 + (this.startAppAd ? 79 : 97)) * 59 + (this.showThemeRewardAd ? 79 : 97)) * 59 + (this.limitFreeVersion ? 79 : 97)) * 59 + (this.showEditInterstitial ? 79 : 97)) * 59 + (this.showAppStartAd ? 79 : 97)) * 59 + this.showEditInterstitialCount;
    }

    public RemoteConfig(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4, boolean paramBoolean5, boolean paramBoolean6, boolean paramBoolean7, int paramInt) {
        this.mainBannerAd = paramBoolean1;
        this.editBannerAd = paramBoolean2;
        this.startAppAd = paramBoolean3;
        this.showThemeRewardAd = paramBoolean4;
        this.limitFreeVersion = paramBoolean5;
        this.showEditInterstitial = paramBoolean6;
        this.showAppStartAd = paramBoolean7;
        this.showEditInterstitialCount = paramInt;
    }
}
