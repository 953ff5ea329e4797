/*
 * Turns the generic web payment result into a card submission: the default submitPayment forwards
 * all six arguments unchanged to onCardSubmit.
 */
package via.rider.listeners;

import android.view.View;
import via.rider.activities.ViaRiderActivity;

/**
 * A web payment result that is submitted as a card payment.
 */
public interface CardSubmitListener extends ConfigListener {

    void onCardSubmit(ViaRiderActivity activity, String paymentCodeName, String paymentCode, boolean shouldSaveCreditCard,
                      View progressBar, String paymentPage);

    @Override
    default void submitPayment(ViaRiderActivity activity, String paymentMethodId, String paymentMethodNonce, boolean skip,
                               View progressView, String extra) {
        // Arguments go by position: the skip flag arrives as shouldSaveCreditCard and extra as
        // paymentPage.
        onCardSubmit(activity, paymentMethodId, paymentMethodNonce, skip, progressView, extra);
    }
}
