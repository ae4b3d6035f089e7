package com.brisavan.todoreminderpro;

import com.brisavan.todoreminderpro.helper.BillingHelper;

/**
 * Action 0 shows the purchase-error snackbar. Any other value consumes the "donation" purchase.
 */
public final class MainActivityPurchaseRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;


    public MainActivityPurchaseRunnable(MainActivity paramRunnableController, int paramId) {
        action = paramId;
        activity = paramRunnableController;
    }

    @Override
    public final void run() {
        switch (action) {
            default:
                // Consumes the donation, so it can be bought again.
                activity.inAppUpdateManager.consume(BillingHelper.DONATION_SKU);
                return;
            case 0:
                int i = MainActivity.DEFAULT_TAB_INDEX;
                activity.showSnackbar(activity.getResources().getString(R.string.purchaseError));
        }
        return;
    }
}
