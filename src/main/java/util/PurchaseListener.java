/*
 * Callback contract with a single method that is invoked with the purchased product's sku.
 */
package util;

/**
 * Receives the product id (sku) of a purchase.
 */
public interface PurchaseListener {
    void onPurchased(String sku);
}
