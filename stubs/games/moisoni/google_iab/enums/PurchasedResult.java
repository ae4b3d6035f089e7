// Stand-in for the in-app billing connector's purchase state (see BillingConnector).
package games.moisoni.google_iab.enums;

public enum PurchasedResult {
    YES, NO
}
