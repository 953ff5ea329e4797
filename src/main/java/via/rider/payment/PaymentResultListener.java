/*
 * Lets a ConfigListener also handle a web payment result: its default submitPayment forwards every
 * argument to onPaymentResult, so implementers write only that method.
 */
package via.rider.payment;

import android.view.View;
import via.rider.activities.ViaRiderActivity;
import via.rider.listeners.ConfigListener;

/**
 * A web payment result that completes the sign-up.
 */
public interface PaymentResultListener extends ConfigListener {

    void onPaymentResult(ViaRiderActivity activity, String paymentMethodId, String paymentMethodNonce, boolean skip,
                         View progressView, String source);

    @Override
    default void submitPayment(ViaRiderActivity activity, String paymentMethodId, String paymentMethodNonce, boolean skip,
                               View progressView, String extra) {
        // The extra argument reaches onPaymentResult unchanged as its source parameter.
        onPaymentResult(activity, paymentMethodId, paymentMethodNonce, skip, progressView, extra);
    }
}
