/*
 * Single-method listener called with no arguments on cancellation.
 */
package via.rider.callbacks;

public interface CancelCallback {
    void onCancel();
}
