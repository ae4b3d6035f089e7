/*
 * Robolectric tests of the remote config values that ConfigHelper exposes and of how often
 * AdHelper shows an interstitial. ConfigHelper is expected to copy the config values into the
 * app's shared preferences, and the second test changes the interstitial count there to alter
 * AdHelper's pacing. Shows are counted through the "interstitial shown" lines logged under the tag
 * Ads. Each test calls AppState.reset and builds a plain Activity before it runs.
 */
package com.brisavan.todoreminderpro.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import com.brisavan.todoreminderpro.AppState;
import com.brisavan.todoreminderpro.R;
import com.brisavan.todoreminderpro.RemoteConfig;
import com.brisavan.todoreminderpro.bindings.SharedPreferencesProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigAndAdsTest {
    private Activity activity;

    @Before
    public void setUp() {
        AppState.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void remoteConfigAnswersTheAppDefaults() {
        ConfigHelper configHelper = ConfigHelper.getInstance(activity);
        // Runs the work ConfigHelper posted to the main looper before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences cached = SharedPreferencesProvider.getSharedPreferences(activity);
        // The fallbacks -1 and true differ from the expected values, so these asserts fail if the
        // keys were never written.
        assertEquals(3, cached.getInt("show_edit_interstitial_count", -1));
        assertFalse(cached.getBoolean("show_start_app_ad", true));
        RemoteConfig expected = RemoteConfig.builder().mainBannerAd(true).editBannerAd(true).showThemeRewardAd(true)
                .startAppAd(false).showEditInterstitial(true).showEditInterstitialCount(3).limitFreeVersion(true).build();
        // This passes only if RemoteConfig compares by field values, because a freshly built
        // object is compared with the helper's.
        assertEquals(expected, configHelper.getRemoteConfig());
    }

    private long interstitialsShown() {
        // Counts only messages that are exactly "interstitial shown", so "rewarded shown" lines
        // under the same tag are left out.
        return ShadowLog.getLogsForTag("Ads").stream().filter(l -> l.msg.equals("interstitial shown")).count();
    }

    @Test
    public void theInterstitialIsShownOnEveryNthCall() {
        ConfigHelper.getInstance(activity);
        AdHelper adHelper = AdHelper.getInstance();
        adHelper.createAndLoadInterstitialAd(activity);
        // The load result is posted to the main looper; idling makes the ad ready before the first
        // show.
        shadowOf(Looper.getMainLooper()).idle();

        // With the default count of 3, the third call is the first to show an ad and the sixth is
        // the next, so calls 1 to 6 give totals 0, 0, 1, 1, 1, 2.
        int[] expectedShown = {0, 0, 1, 1, 1, 2};
        for (int shown : expectedShown) {
            adHelper.showInterstitialAd(activity);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown, interstitialsShown());
        }

        // a count of 2 from remote config shows it on every second call
        SharedPreferencesProvider.saveIntegerPreferences(activity, "show_edit_interstitial_count", 2);
        // With the stored try count set to 1, the two calls below must add exactly one show,
        // taking the total from 2 to 3.
        SharedPreferencesProvider.saveIntegerPreferences(activity, activity.getString(R.string.keyEditInterstitialShowTryCount), 1);
        adHelper.showInterstitialAd(activity);
        adHelper.showInterstitialAd(activity);
        assertEquals(3, interstitialsShown());
    }
}
