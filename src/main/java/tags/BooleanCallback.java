/*
 * Declares a callback that receives an on/off flag.
 */
package tags;

public interface BooleanCallback {
    void onToggled(boolean active);
}
