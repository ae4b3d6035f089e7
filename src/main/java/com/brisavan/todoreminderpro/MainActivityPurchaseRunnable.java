package com.brisavan.todoreminderpro;

import com.google.android.gms.internal.ads.bi0;

import java.util.List;
import java.util.NoSuchElementException;

import c9.PurchaseListener;
import e9.PurchaseResult;

/**
 * Action 0 shows the purchase-error snackbar. Any other value forwards the "donation" result to
 * the purchase listener.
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
                bi0 localbi0 = activity.inAppUpdateManager;
                // An empty E, or a null "donation" result, returns without notifying the listener.
                if (!((List) localbi0.E).isEmpty()) {
                    Object localObject = localbi0.b("donation").a;
                    if (localObject != null) {
                        PurchaseListener localPurchaseListener = (PurchaseListener) localbi0.C;
                        if (localObject != null) {
                            localPurchaseListener.onPurchaseUpdated((PurchaseResult) localObject);
                            return;
                        }
                        throw new NoSuchElementException("No value present");
                    }
                }
                return;
            case 0:
                int i = MainActivity.DEFAULT_TAB_INDEX;
                activity.showSnackbar(activity.getResources().getString(R.string.purchaseError));
        }
        return;
    }
}
