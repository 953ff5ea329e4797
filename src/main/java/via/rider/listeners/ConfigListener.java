package via.rider.listeners;

import android.view.View;
import via.rider.activities.ViaRiderActivity;

/**
 * Receives the outcome of the web payment screen: the added payment method, or skip.
 */
public interface ConfigListener {

    /**
     * @param paymentMethodId    id of the added payment method (null when skipped)
     * @param paymentMethodNonce its nonce or type (null when skipped)
     * @param skip               true when the rider skipped adding a payment method
     * @param progressView       the payment screen's progress view
     * @param extra              e.g. the billing post code
     */
    void submitPayment(ViaRiderActivity activity, String paymentMethodId, String paymentMethodNonce, boolean skip,
                       View progressView, String extra);
}
