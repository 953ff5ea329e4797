package via.rider.listeners;

import android.view.View;
import via.rider.activities.ViaRiderActivity;

/**
 * A web payment result that continues the phone verification sign-up with the chosen payment
 * method.
 */
public interface PaymentMethodSelectionListener extends ConfigListener {

    void onPaymentMethodSelected(ViaRiderActivity activity, String paymentMethodId, String paymentMethodNonce, boolean skip,
                                 View progressView, String source);

    @Override
    default void submitPayment(ViaRiderActivity activity, String paymentMethodId, String paymentMethodNonce, boolean skip,
                               View progressView, String extra) {
        // Passes the result on in the same order, with extra becoming source; skip keeps its
        // meaning.
        onPaymentMethodSelected(activity, paymentMethodId, paymentMethodNonce, skip, progressView, extra);
    }
}
