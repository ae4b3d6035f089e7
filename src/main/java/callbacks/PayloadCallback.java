/*
 * Declares a one-method callback that receives a Payload.
 */
package callbacks;

public interface PayloadCallback {
    void onPayload(Payload payload);
}
