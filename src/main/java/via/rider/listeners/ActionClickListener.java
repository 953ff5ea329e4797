package via.rider.listeners;

import android.view.View;
import via.rider.activities.ViaRiderActivity;

/**
 * A web payment result that adds the payment method from the payment methods screen.
 */
public interface ActionClickListener extends ConfigListener {

    void addPaymentMethod(ViaRiderActivity activity, String paymentMethodId, String paymentMethodNonce, boolean skip,
                          View progressView, String source);

    /**
     * Routes the generic payment result to addPaymentMethod, passing extra as source and keeping
     * the argument order.
     */
    @Override
    default void submitPayment(ViaRiderActivity activity, String paymentMethodId, String paymentMethodNonce, boolean skip,
                               View progressView, String extra) {
        addPaymentMethod(activity, paymentMethodId, paymentMethodNonce, skip, progressView, extra);
    }
}
