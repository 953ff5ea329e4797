/*
 * Routes the web payment result to onProposalRequest, so an implementer writes only that method
 * and receives the arguments in the same order.
 */
package via.rider.listeners;

import android.view.View;
import via.rider.activities.ViaRiderActivity;

/**
 * A web payment result that adds the payment method while proposals are shown.
 */
public interface ProposalRequestCallback extends ConfigListener {

    void onProposalRequest(ViaRiderActivity activity, String paymentMethodId, String paymentMethodNonce, boolean skip,
                           View progressView, String source);

    @Override
    default void submitPayment(ViaRiderActivity activity, String paymentMethodId, String paymentMethodNonce, boolean skip,
                               View progressView, String extra) {
        // The argument named extra here reaches the implementer as source; the others keep their
        // names.
        onProposalRequest(activity, paymentMethodId, paymentMethodNonce, skip, progressView, extra);
    }
}
