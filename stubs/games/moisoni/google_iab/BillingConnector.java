// Stand-in for the in-app billing connector (games.moisoni.google_iab, over Google Play Billing), a
// billing service that is not served or rebuilt here. It answers unpaid: it connects, fetches no
// products, owns no purchases, and a purchase attempt ends without payment (USER_CANCELED). Only a
// test's own call on the listener may deliver a purchase.
package games.moisoni.google_iab;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import games.moisoni.google_iab.enums.PurchasedResult;
import games.moisoni.google_iab.models.BillingResponse;
import games.moisoni.google_iab.models.PurchaseInfo;
import games.moisoni.google_iab.models.SkuInfo;

import java.util.ArrayList;
import java.util.List;

public class BillingConnector {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BillingEventListener listener;
    private boolean ready;

    public BillingConnector(Context context, String base64Key) {
    }

    public BillingConnector setConsumableIds(List<String> ids) {
        return this;
    }

    public BillingConnector autoAcknowledge() {
        return this;
    }

    public BillingConnector enableLogging() {
        return this;
    }

    public BillingConnector connect() {
        ready = true;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onProductsFetched(new ArrayList<>());
                listener.onPurchasedProductsFetched(new ArrayList<>());
            }
        });
        return this;
    }

    public void setBillingEventListener(BillingEventListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public PurchasedResult isPurchased(SkuInfo skuInfo) {
        return PurchasedResult.NO;
    }

    public void purchase(Activity activity, String sku) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onBillingError(this, new BillingResponse(BillingResponse.USER_CANCELED, "No payment for " + sku));
            }
        });
    }

    public void consumePurchase(PurchaseInfo purchase) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onPurchaseConsumed(purchase);
            }
        });
    }
}
