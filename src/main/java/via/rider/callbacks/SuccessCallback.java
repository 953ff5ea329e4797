/*
 * Single-method callback called with no arguments on success.
 */
package via.rider.callbacks;

public interface SuccessCallback {
    void onSuccess();
}
