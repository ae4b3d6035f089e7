/*
 * Wraps a google_iab BillingConnector to sell and restore in-app products, and marks the app
 * premium once the premium SKU is owned. The constructor connects only when PremiumHelper says the
 * user is not premium and the Play billing bind service resolves; otherwise billingConnector stays
 * null. The connector then calls back into this object. Fetched SKUs go into fetchedSkuInfoList,
 * and owned purchases replace purchasedProducts before new purchases are appended to it, so
 * isPurchased and consume only see data once those callbacks have arrived. The three listeners are
 * read when a callback fires, so they may be set after construction.
 */
package com.brisavan.todoreminderpro.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.google.common.collect.Lists;

import games.moisoni.google_iab.BillingConnector;
import games.moisoni.google_iab.BillingEventListener;
import games.moisoni.google_iab.enums.PurchasedResult;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.PurchaseInfo;
import games.moisoni.google_iab.models.SkuInfo;

import java.util.ArrayList;
import java.util.List;

import util.PurchaseListener;

public class BillingHelper implements BillingEventListener {

    public static final String LICENSE_KEY = "YOUR_BASE64_LICENSE_KEY";
    /**
     * Buying or restoring PREMIUM_SKU sets premium status; DONATION_SKU is registered below as
     * consumable, so a consumed donation can be bought again.
     */
    public static final String PREMIUM_SKU = "todo_reminder_pro_upgrade";
    public static final String DONATION_SKU = "donation";
    private BillingConnector billingConnector;
    /**
     * Starts true and turns false only when the bind-service lookup in initBilling finds nothing;
     * purchase checks it before calling the connector.
     */
    private boolean isBillingAvailable = true;
    private final List<SkuInfo> fetchedSkuInfoList = new ArrayList<>();
    /**
     * Replaced wholesale by onPurchasedProductsFetched and then extended by onProductsPurchased,
     * so consume can find both restored and newly bought items.
     */
    private List<PurchaseInfo> purchasedProducts = new ArrayList<>();
    private final PremiumHelper premiumHelper;
    private PurchaseListener onProductPurchased;
    private PurchaseListener onPurchaseRestored;
    private Runnable onPurchaseError;
    private Activity activity;

    public BillingHelper(Activity activity){
        this.activity = activity;
        premiumHelper = PremiumHelper.getInstance();
        initBilling();
    }

    /**
     * Returns without connecting when the user is already premium, leaving billingConnector null;
     * purchase then reports an error instead of opening a purchase flow.
     */
    public void initBilling() {
        if (!premiumHelper.isPremium(activity.getApplicationContext())) {

            if (!isBillingAvailable(activity.getApplicationContext())) {
                isBillingAvailable = false;
                return;
            }

            // autoAcknowledge has the library acknowledge purchases itself, which is what triggers
            // onPurchaseAcknowledged below.
            billingConnector = new BillingConnector(activity.getApplicationContext(), LICENSE_KEY)
                    .setConsumableIds(Lists.newArrayList(DONATION_SKU))
                    .autoAcknowledge()
                    .enableLogging()
                    .connect();

            billingConnector.setBillingEventListener(this);
        }
    }

    private Intent getBindServiceIntent() {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        return serviceIntent;
    }

    /**
     * Asks the PackageManager for services that answer the billing bind intent inside the Play
     * Store package; an empty or null result means the device has no store to bill through.
     */
    private boolean isBillingAvailable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> intentServices = packageManager.queryIntentServices(getBindServiceIntent(), 0);
        return intentServices != null && !intentServices.isEmpty();
    }

    public boolean isPurchased(){
        // The SKU must have come back from onProductsFetched first; before that no match exists
        // and the method returns false without asking the connector.
        Optional<SkuInfo> productOptional = Stream.of(fetchedSkuInfoList).filter(productInfo -> productInfo.getSku().equals(PREMIUM_SKU)).findFirst();
        return productOptional.isPresent() && billingConnector.isPurchased(productOptional.get()) == PurchasedResult.YES;
    }

    public void purchase(){
        purchase(PREMIUM_SKU);
    }

    /**
     * When billing is unavailable, unconnected or not ready, only onPurchaseError runs (if set)
     * and no purchase flow starts.
     */
    public void purchase(String sku){
        if(!isBillingAvailable || billingConnector == null || !billingConnector.isReady()) {
            if(onPurchaseError != null) onPurchaseError.run();
            return;
        }
        billingConnector.purchase(activity, sku);
    }

    /**
     * Nothing happens when no purchases are known yet or the given SKU is not among them.
     */
    public void consume(String sku){
        if(purchasedProducts.isEmpty()) return;
        Optional<PurchaseInfo> product = findPurchasedProduct(sku);
        if(product.isPresent()) {
            billingConnector.consumePurchase(product.get());
        }
    }

    public void setOnProductPurchased(PurchaseListener onProductPurchased){
        this.onProductPurchased = onProductPurchased;
    }

    public void setOnPurchaseRestored(PurchaseListener onPurchaseRestored){
        this.onPurchaseRestored = onPurchaseRestored;
    }

    public void setOnPurchaseError(Runnable onPurchaseError){
        this.onPurchaseError = onPurchaseError;
    }

    @Override
    public void onProductsFetched(List<SkuInfo> skuDetails) {
        // Repeated fetches append rather than replace; the lookups take the first match.
        fetchedSkuInfoList.addAll(skuDetails);
    }

    @Override
    public void onPurchasedProductsFetched(List<PurchaseInfo> purchaseInfoList) {
        purchasedProducts = purchaseInfoList;
        if(findPurchasedProduct(PREMIUM_SKU).isPresent()){
            premiumHelper.setPremium(activity.getApplicationContext());
        }
        for (PurchaseInfo purchase : purchaseInfoList) {
            if(onPurchaseRestored != null) onPurchaseRestored.onPurchased(purchase.getSku());
        }
    }

    private Optional<PurchaseInfo> findPurchasedProduct(String sku) {
        return Stream.of(purchasedProducts).filter(productInfo -> productInfo.getSku().equals(sku)).findFirst();
    }

    @Override
    public void onProductsPurchased(List<PurchaseInfo> purchases) {
        // Appending keeps these purchases available to consume without a fresh restore.
        purchasedProducts.addAll(purchases);
        for (PurchaseInfo purchase : purchases) {
            if (purchase.getSku().equals(PREMIUM_SKU)) {
                premiumHelper.setPremium(activity.getApplicationContext());
            }
            if(onProductPurchased != null){
                onProductPurchased.onPurchased(purchase.getSku());
            }
        }
    }

    @Override
    public void onPurchaseAcknowledged(PurchaseInfo purchase) {
        Log.d("##", "Successfully acknwledged " + purchase.getSkuInfo().getDescription());
    }

    @Override
    public void onPurchaseConsumed(PurchaseInfo purchase) {
        Log.d("##", "Successfully consumed " + purchase.getSkuInfo().getDescription());
    }

    @Override
    public void onBillingError(BillingConnector billingConnector, BillingResponse response) {
        // Errors are only logged; a pending purchase gets no onPurchaseError call from here.
        Log.d("##", "Billing error " + response);
    }
}
