// Stand-in for the in-app billing connector's product (see BillingConnector).
package games.moisoni.google_iab.models;

public class SkuInfo {
    private final String sku;
    private final String description;

    public SkuInfo(String sku, String description) {
        this.sku = sku;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getDescription() {
        return description;
    }
}
