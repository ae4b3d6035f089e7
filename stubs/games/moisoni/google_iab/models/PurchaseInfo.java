// Stand-in for the in-app billing connector's purchase (see BillingConnector); only a test creates one.
package games.moisoni.google_iab.models;

public class PurchaseInfo {
    private final SkuInfo skuInfo;

    public PurchaseInfo(SkuInfo skuInfo) {
        this.skuInfo = skuInfo;
    }

    public String getSku() {
        return skuInfo.getSku();
    }

    public SkuInfo getSkuInfo() {
        return skuInfo;
    }
}
