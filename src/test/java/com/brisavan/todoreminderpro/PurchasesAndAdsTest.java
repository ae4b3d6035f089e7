/*
 * Checks how the free or paid state drives ads, purchases, donations, referral rewards, the review
 * prompt, in-app updates and analytics logging, by running MainActivity and SettingsActivity under
 * Robolectric. start() builds the activity and stores it in controller and main, which drawer()
 * and snackbar() read, so start() must come first. A test that restarts must destroy the old
 * activity before starting again. Purchases go straight into the billing helper's
 * onProductsPurchased as one-item lists from bought(). Results are read from PremiumHelper, the
 * navigation menu, the snackbar, log lines, the notification and alarm shadows and stored
 * preferences.
 */
package com.brisavan.todoreminderpro;

import static com.brisavan.todoreminderpro.AppState.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brisavan.todoreminderpro.bindings.SharedPreferencesProvider;
import com.brisavan.todoreminderpro.helper.AdHelper;
import com.brisavan.todoreminderpro.helper.BillingHelper;
import com.brisavan.todoreminderpro.helper.PremiumHelper;
import com.brisavan.todoreminderpro.helper.ReferralHelper;
import com.brisavan.todoreminderpro.model.Referral;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import games.moisoni.google_iab.models.PurchaseInfo;
import games.moisoni.google_iab.models.SkuInfo;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Every job here starts as a free user, behind the paid check. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesAndAdsTest {
    private Context context;
    /**
     * Replaced by every start(); tests that start twice call pause().stop().destroy() on the old
     * controller first, so the earlier MainActivity is gone before the next is built.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        AppState.reset();
        AppState.freshFreeInstall();
        context = RuntimeEnvironment.getApplication();
    }


    private void start() {
        // setup() takes the activity through create, start, resume and becoming visible, so the
        // views and helpers the tests read exist once main is stored.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }

    /** The Play Store's billing service is installed, so the billing helper connects. */
    private void playStoreInstalled() {
        // Registers a service for the billing bind intent, matched on both its action and the
        // package set on it; tests that skip this leave that intent with nothing to resolve to.
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.android.vending";
        service.serviceInfo.name = "InAppBillingService";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), service);
    }

    private void drawer(int itemId) {
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(itemId));
        idle();
    }

    private String snackbar() {
        // Looks for the Material snackbar text among the activity's views, so this is null while
        // no snackbar is attached and otherwise the text of the first one found.
        TextView text = main.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static List<PurchaseInfo> bought(String sku) {
        return List.of(new PurchaseInfo(new SkuInfo(sku, sku)));
    }

    private static boolean logged(String tag, String message) {
        // Prefix match only: a log line counts when its message starts with the given text, so
        // longer messages with the same start match too.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(message));
    }

    @Test
    public void aFreeUserGetsTheBannerAndTheAdsTheDefaultsEnable() {
        start();
        // A free user with default settings must see the banner and the ad button, and AdHelper's
        // private interstitialAd and rewardedAd fields, read by reflection, must both be non-null.
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        assertTrue(main.adFab.isShown());
        assertNotNull(ReflectionHelpers.getField(AdHelper.getInstance(), "interstitialAd"));
        assertNotNull(ReflectionHelpers.getField(AdHelper.getInstance(), "rewardedAd"));
    }

    @Test
    public void proIsBoughtThroughTheDrawerOnlyWhenThePurchaseArrives() {
        playStoreInstalled();
        start();
        // Choosing the pro item only starts the flow: the user stays free and the item stays
        // visible until a purchase is delivered below.
        drawer(R.id.nav_pro);
        assertFalse(PremiumHelper.getInstance().isPremium(context));
        assertTrue(main.navigationView.getMenu().findItem(R.id.nav_pro).isVisible());

        main.billingHelper.onProductsPurchased(bought(BillingHelper.PREMIUM_SKU));
        idle();
        assertTrue(PremiumHelper.getInstance().isPremium(context));
        assertFalse(main.navigationView.getMenu().findItem(R.id.nav_pro).isVisible());
        assertEquals(context.getString(R.string.thanks), snackbar());
        assertTrue(FirebaseMessaging.getInstance().topics.contains("proUser"));
        assertFalse(FirebaseMessaging.getInstance().topics.contains("freeUser"));
        controller.pause().stop().destroy();

        // A fresh activity must read the paid state on its own start: the banner is GONE, not just
        // hidden, and the ad button is not shown.
        start();
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertFalse(main.adFab.isShown());
    }

    @Test
    public void aDonationIsThankedAndConsumed() {
        playStoreInstalled();
        start();
        drawer(R.id.nav_donate);
        // Even with the billing service resolvable, selecting donate is expected to log a billing
        // error under "##" before any purchase arrives.
        assertTrue(logged("##", "Billing error"));

        main.billingHelper.onProductsPurchased(bought(BillingHelper.DONATION_SKU));
        idle();
        assertEquals(context.getString(R.string.thanks), snackbar());
        // Advances the main looper clock by three seconds so delayed work posted after the
        // purchase runs before the consume log is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(logged("##", "Successfully consumed"));
        assertFalse(PremiumHelper.getInstance().isPremium(context));
    }

    @Test
    public void aReferralRewardIsNotifiedAndGrantsItsAdFreeWeeks() {
        // Stores a user id and link creation time, then writes a Referral with a count of 2 for
        // "u1" under the referral reference and child path, the record the broadcast below is
        // expected to act on.
        SharedPreferencesProvider.saveStringPreferences(context, ReferralReceiver.USER_ID_KEY, "u1");
        SharedPreferencesProvider.saveLongPreferences(context, ReferralHelper.REFERRAL_LINK_CREATION_DATE_KEY, System.currentTimeMillis());
        FirebaseDatabase.getInstance().getReference(ReferralHelper.REFERENCE).child(ReferralHelper.CHILD_PATH).child("u1")
                .setValue(new Referral("u1", System.currentTimeMillis(), 2));
        idle();

        context.sendBroadcast(new Intent(context, ReferralReceiver.class));
        idle();

        List<Notification> notifications = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, notifications.size());
        // Worked number: a stored count of 2 is expected to give reward text formatted with 4,
        // while the stored total reward count becomes 2.
        assertEquals(context.getString(R.string.new_reward_description, 4L), notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, SharedPreferencesProvider.getLongPreferences(context, ReferralHelper.TOTAL_REFERRAL_REWARD_COUNT_KEY, 0));
        assertTrue(PremiumHelper.getInstance().isPremium(context));
        // The receiver is expected to rearm 12 hours ahead: 12 * 3,600,000 = 43,200,000 ms after
        // now, with 60,000 ms of slack for time spent in the test.
        long rearmed = shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().getTriggerAtMs();
        assertEquals(12 * 3600_000L, rearmed - System.currentTimeMillis(), 60_000);

        // The same count again is no new reward.
        context.sendBroadcast(new Intent(context, ReferralReceiver.class));
        idle();
        assertEquals(1, shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void reviewFollowsItsTimingAndAnUpdateDownloadedOffersTheRestart() {
        // Seven days after the first launch the review is asked for, and then not again at once.
        context.getSharedPreferences("myAppPrefs", 0).edit()
                .putLong("lastSeenInAppRatingTimestamp", System.currentTimeMillis() - 8 * 86_400_000L).commit();
        start();
        assertEquals(1, context.getSharedPreferences("myAppPrefs", 0).getLong("lastSeenInAppRatingCount", 0));
        controller.pause().stop().destroy();
        start();
        assertEquals(1, context.getSharedPreferences("myAppPrefs", 0).getLong("lastSeenInAppRatingCount", 0));

        // Play's own test double for the update service, as a device with an update would answer.
        FakeAppUpdateManager updates = new FakeAppUpdateManager(context);
        updates.setUpdateAvailable(153);
        // The fake replaces the helper's client field and its update info is handed to
        // startUpdate, so startUpdate runs against the fake's answer.
        main.updateHelper.client = updates;
        updates.getAppUpdateInfo().addOnSuccessListener(main.updateHelper::startUpdate);
        idle();
        assertTrue(updates.isConfirmationDialogVisible());
        // Walks the fake through acceptance, download start and completion; the pause and resume
        // that follow are where the activity is expected to notice the finished download and show
        // the restart snackbar.
        updates.userAcceptsUpdate();
        updates.downloadStarts();
        updates.downloadCompletes();
        controller.pause().resume();
        idle();
        assertEquals(context.getString(R.string.updateDownloaded), snackbar());
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(updates.isInstallSplashScreenVisible());
    }

    @Test
    public void screenViewsAndCustomEventsReachAnalytics() {
        start();
        assertTrue(logged("FA", "user property CUSTOM_IS_PREMIUM_USER=false"));
        assertTrue(ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> log.msg.startsWith("event screen_view") && log.msg.contains("MainActivity")));

        main.findViewById(R.id.themeTipContentLayout).performClick();
        // A click that starts an activity only records the intent under Robolectric, so the
        // settings screen is built separately before the blue theme is tapped and the offer
        // declined.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings.get().findViewById(R.id.blueThemeTextView).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertTrue(logged("FA", "event CUSTOM_PREMIUM_PURCHASE_CLICKED"));
        // Declining logs the click event but no paid event.
        assertNull(ShadowLog.getLogsForTag("FA").stream().filter(log -> log.msg.startsWith("event CUSTOM_PREMIUM_PURCHASE_PAYED")).findFirst().orElse(null));
    }
}
