/*
 * Routes the web payment result to onPaymentMethodAdded through the default submitPayment, so
 * implementers supply only that method.
 */
package via.rider.listeners;

import android.view.View;
import via.rider.activities.ViaRiderActivity;

/**
 * A web payment result that adds the payment method to the rider's profile.
 */
public interface WebPaymentListener extends ConfigListener {

    void onPaymentMethodAdded(ViaRiderActivity activity, String paymentMethodId, String paymentMethodNonce, boolean forceDefault,
                              View progressBarView, String billingPostCode);

    @Override
    default void submitPayment(ViaRiderActivity activity, String paymentMethodId, String paymentMethodNonce, boolean skip,
                               View progressView, String extra) {
        // Arguments go by position: the skip flag arrives as forceDefault and extra as
        // billingPostCode.
        onPaymentMethodAdded(activity, paymentMethodId, paymentMethodNonce, skip, progressView, extra);
    }
}
