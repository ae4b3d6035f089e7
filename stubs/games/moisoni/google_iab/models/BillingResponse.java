// Stand-in for the in-app billing connector's error report (see BillingConnector).
package games.moisoni.google_iab.models;

public class BillingResponse {
    public static final int USER_CANCELED = 1;
    private final int responseCode;
    private final String debugMessage;

    public BillingResponse(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    @Override
    public String toString() {
        return "BillingResponse(" + responseCode + ", " + debugMessage + ")";
    }
}
