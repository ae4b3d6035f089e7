package com.brisavan.todoreminderpro;

import com.brisavan.todoreminderpro.helper.BillingHelper;

/**
 * Action 0 shows the purchase-error snackbar. Any other value consumes the "donation" purchase.
 */
public final class MainActivityPurchaseRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;


    public MainActivityPurchaseRunnable(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            default:
                // Consumes the donation, so it can be bought again.
                activity.billingHelper.consume(BillingHelper.DONATION_SKU);
                return;
            case 0:
                activity.showSnackbar(activity.getResources().getString(R.string.purchaseError));
        }
        return;
    }
}
