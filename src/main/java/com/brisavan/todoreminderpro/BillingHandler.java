/*
 * Sells one premium product through an in-app billing library and remembers it in shared
 * preferences. The constructor calls initBilling, which creates the BillingProcessor with this
 * object as its callback handler, unless the premium flag is already stored or the billing service
 * is missing. The library's callbacks check or record ownership, and isPremium reads the stored
 * flag first, so premium status survives restarts.
 */
package com.brisavan.todoreminderpro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class BillingHandler implements BillingProcessor.IBillingHandler {
    
    private final String SKU = "todo_reminder_premium";
    private BillingProcessor bp;
    private boolean isBillingReady, isBillingAvailable, isPremium;
    private Context context;
    private Activity activity;
    private Toast toast;
    private SharedPreferences preferences;

    public BillingHandler(Context context, Activity activity){
        this.context = context;
        this.activity = activity;
        // Premium is marked by the "itap" key being present; its value is never read.
        preferences = context.getSharedPreferences("myAppPrefs", Context.MODE_PRIVATE);
        isBillingAvailable = true;
        initBilling();
    }

    /**
     * Both early returns leave bp unset and isBillingReady false.
     */
    public void initBilling(){
        if(preferences.contains("itap")){
            isPremium = true;
            return;
        }

        if (!BillingProcessor.isIabServiceAvailable(context)) {
            isBillingAvailable = false;
            return;
        }

        bp = new BillingProcessor(context, "YOUR_GOOGLE_PLAY_LICENSE_KEY", SKU, this);
    }

    public void showToast(String text) {
        // Cancelling the previous toast shows only the latest message instead of queuing them.
        if (toast != null) toast.cancel();
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public boolean isPremium(){
        if(preferences.contains("itap"))
            return true;
        else
            return isPremium;
    }

    public void savePremium(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("itap", true);
        // commit writes synchronously, so the flag is on disk before isPremium changes.
        editor.commit();
        isPremium = true;
    }

    public void purchase(){
        // When billing is available but not yet initialized, the call does nothing and shows no
        // message.
        if(isBillingAvailable) {
            if(isBillingReady)
                bp.purchase(activity, SKU);
        }else{
            showToast(context.getResources().getString(R.string.purchaseError));
        }
    }

    public boolean isPurchased(){
        return bp.isPurchased(SKU);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Log.d("##", "purchased");
        showToast(context.getResources().getString(R.string.thanks));
        savePremium();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        if(isPurchased())
            savePremium();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.d("##", "Billing error " + errorCode);
        if(errorCode == 102) //retry the purchase on error 102
            purchase();
    }

    @Override
    public void onBillingInitialized() {
        // Initialization first records any existing ownership, then allows purchase to proceed.
        if(isPurchased())
            savePremium();
        isBillingReady = true;
    }
}
