package com.brisavan.todoreminderpro.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.Looper;

import com.brisavan.todoreminderpro.AppState;
import com.brisavan.todoreminderpro.TaskDatabase;
import com.brisavan.todoreminderpro.bindings.SharedPreferencesProvider;
import com.google.firebase.messaging.FirebaseMessaging;

import games.moisoni.google_iab.models.PurchaseInfo;
import games.moisoni.google_iab.models.SkuInfo;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private Activity activity;
    private PremiumHelper premium;

    @Before
    public void setUp() {
        AppState.reset();
        AppState.freshFreeInstall();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        premium = PremiumHelper.getInstance();
    }

    @Test
    public void freshInstallIsFreeUntilMarkedPaidWhichSwapsTheTopics() {
        // Subscribing to freeUser first lets the last assertion show that setPremium removed it,
        // because the expected list holds only proUser.
        FirebaseMessaging.getInstance().subscribeToTopic("freeUser");
        assertFalse(premium.isPremium(activity));

        premium.setPremium(activity);
        // Runs whatever setPremium posted to the main looper, so its effects are in place before
        // the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(premium.isPremium(activity));
        assertTrue(TaskDatabase.getInstance(activity).isAppPaid());
        // List.copyOf keeps the LinkedHashSet's order, so this compares the whole topic set:
        // proUser present, freeUser gone and nothing else.
        assertEquals(List.of("proUser"), List.copyOf(FirebaseMessaging.getInstance().topics));
    }

    @Test
    public void everyPaidRuleCounts() throws Exception {
        // Calendar months count from 0, so the month argument 11 picks the twelfth month; the time
        // of day stays at the current time.
        Calendar before = Calendar.getInstance();
        before.set(2020, 11, 1);
        // commit, unlike apply, writes before it returns, so the next isPremium call reads the new
        // value.
        activity.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE).edit()
                .putLong("installationDate", before.getTimeInMillis()).commit();
        assertTrue("installed before the free version", premium.isPremium(activity));

        // An install date of now takes the early-install rule out, so each later assertion tests
        // one rule on its own.
        activity.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE).edit()
                .putLong("installationDate", System.currentTimeMillis()).commit();
        File legacyPaidFile = new File(Environment.getExternalStorageDirectory(), "todo");
        // createNewFile returns false when the file already exists, and that fails the assertion.
        assertTrue(legacyPaidFile.createNewFile());
        assertTrue("paid file", premium.isPremium(activity));
        // Deleting the file takes this rule out before the referral check.
        assertTrue(legacyPaidFile.delete());

        // Both a reward count of 1 and a start time of now are written; the test expects this pair
        // to mark an active ad-free period.
        SharedPreferencesProvider.saveLongPreferences(activity, ReferralHelper.TOTAL_REFERRAL_REWARD_COUNT_KEY, 1);
        SharedPreferencesProvider.saveLongPreferences(activity, ReferralHelper.REFERRAL_AD_FREE_START_DATE_KEY, System.currentTimeMillis());
        assertTrue("referral reward period", premium.isPremium(activity));
    }

    @Test
    public void themesStayLockedUntilARewardOrAPurchase() {
        // True means the reward video is still offered, so themes are still locked on a fresh free
        // install.
        assertTrue(premium.showRewardVideo(activity));
        TaskDatabase.getInstance(activity).addReward(PremiumHelper.THEME_REWARD);
        assertFalse(premium.showRewardVideo(activity));
    }

    @Test
    public void theBillingStandInLeavesTheAppUnpaid() {
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.android.vending";
        service.serviceInfo.name = "InAppBillingService";
        // Makes the package manager resolve the Play Store billing bind intent to a service, so a
        // lookup for it finds one instead of none.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(billing, service);
        // One-element arrays let the lambdas below record results, since a local captured by a
        // lambda must be effectively final.
        String[] purchased = {null};
        boolean[] failed = {false};
        BillingHelper billingHelper = new BillingHelper(activity);
        billingHelper.setOnProductPurchased(sku -> purchased[0] = sku);
        billingHelper.setOnPurchaseError(() -> failed[0] = true);
        // Runs what the BillingHelper constructor posted to the main looper before purchase is
        // called.
        shadowOf(Looper.getMainLooper()).idle();

        billingHelper.purchase();
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase call must end with no error, no purchased SKU, and the app still unpaid.
        assertFalse(failed[0]);
        assertEquals(null, purchased[0]);
        assertFalse(premium.isPremium(activity));

        // only a test's own call delivers a purchase
        billingHelper.onProductsPurchased(List.of(new PurchaseInfo(new SkuInfo(BillingHelper.PREMIUM_SKU, "Pro"))));
        // Handing over a list with the premium SKU must both reach the purchase listener and make
        // isPremium answer true.
        assertEquals(BillingHelper.PREMIUM_SKU, purchased[0]);
        assertTrue(premium.isPremium(activity));
    }
}
