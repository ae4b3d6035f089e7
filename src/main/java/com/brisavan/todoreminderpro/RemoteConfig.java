/*
 * Immutable set of seven boolean switches and one int count, created through the builder that
 * Lombok's @Builder adds or through the full constructor. equals, hashCode and toString cover all
 * eight fields, so two configs holding the same values compare equal, hash alike and print the
 * same.
 */
package com.brisavan.todoreminderpro;

import lombok.Builder;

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
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(other instanceof RemoteConfig)) {
            return false;
        }
        RemoteConfig config = (RemoteConfig) other;
        if (this.mainBannerAd != config.mainBannerAd) {
            return false;
        }
        if (this.editBannerAd != config.editBannerAd) {
            return false;
        }
        if (this.startAppAd != config.startAppAd) {
            return false;
        }
        if (this.showThemeRewardAd != config.showThemeRewardAd) {
            return false;
        }
        if (this.limitFreeVersion != config.limitFreeVersion) {
            return false;
        }
        if (this.showEditInterstitial != config.showEditInterstitial) {
            return false;
        }
        if (this.showAppStartAd != config.showAppStartAd) {
            return false;
        }
        return this.showEditInterstitialCount == config.showEditInterstitialCount;
    }

    @Override
    public final int hashCode() {
        // Starts from 1 * 59 plus the first flag, then for each further field multiplies by 59 and
        // adds 79 for true, 97 for false, or the int itself. Example: with mainBannerAd true the
        // first step gives 59 + 79 = 138. Overflow wraps silently, which is harmless for a hash.
        return ((((((((this.mainBannerAd ? 79 : 97) + 59) * 59 + (this.editBannerAd ? 79 : 97)) * 59 + (this.startAppAd ? 79 : 97)) * 59 + (this.showThemeRewardAd ? 79 : 97)) * 59 + (this.limitFreeVersion ? 79 : 97)) * 59 + (this.showEditInterstitial ? 79 : 97)) * 59 + (this.showAppStartAd ? 79 : 97)) * 59 + this.showEditInterstitialCount;
    }

    /**
     * Takes every field in declaration order and assigns it unchanged.
     */
    public RemoteConfig(boolean mainBannerAd, boolean editBannerAd, boolean startAppAd, boolean showThemeRewardAd, boolean limitFreeVersion, boolean showEditInterstitial, boolean showAppStartAd, int showEditInterstitialCount) {
        this.mainBannerAd = mainBannerAd;
        this.editBannerAd = editBannerAd;
        this.startAppAd = startAppAd;
        this.showThemeRewardAd = showThemeRewardAd;
        this.limitFreeVersion = limitFreeVersion;
        this.showEditInterstitial = showEditInterstitial;
        this.showAppStartAd = showAppStartAd;
        this.showEditInterstitialCount = showEditInterstitialCount;
    }
}
