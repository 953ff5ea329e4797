/*
 * Config listener that saves a payment method added on the web payment screen. It does this with a
 * SavePaymentMethodRequest for the active persona. Success and failure both go to the
 * activity-scoped EditPaymentMethodViewModel. Each handler is also given the screen that started
 * the card addition, so the result can be reported for that screen.
 */
package via.rider.util;

import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import via.rider.access.ScreenName;
import via.rider.activities.ViaRiderActivity;
import via.rider.frontend.model.billing.PaymentMethodInit;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.request.SavePaymentMethodRequest;
import via.rider.listeners.ConfigListener;
import via.rider.model.viewmodels.EditPaymentMethodViewModel;

/**
 * Saves the payment method the web payment screen added to the active persona, and reports the
 * result for the screen the card addition was started from.
 */
class AddCardResultListener implements ConfigListener {

    /**
     * Passed unchanged to both the success and the error handler.
     */
    private final ScreenName fromScreen;

    AddCardResultListener(ScreenName fromScreen) {
        this.fromScreen = fromScreen;
    }

    @Override
    public void submitPayment(ViaRiderActivity activity, String paymentMethodId, String paymentMethodNonce, boolean skip,
                              View progressView, String extra) {
        // The nonce string chooses the payment method type through PaymentMethodType.forValue, and
        // the id is passed along. Every other argument is left empty (null, false or 0).
        PaymentMethodInit paymentMethodInit = new PaymentMethodInit(PaymentMethodType.forValue(paymentMethodNonce), null, null, false, 0L, paymentMethodId, null, null, false);
        // Credentials, city and headers come from the activity. The persona id is read when the
        // request is built. The same init and progress view are given to handleError, so the error
        // path works with exactly what was sent.
        new SavePaymentMethodRequest(
                activity.getCredentials(),
                activity.getCityId(),
                activity.createRequestHeaders(),
                paymentMethodInit,
                ProfilePaymentUtils.getActivePersona2().getPersonaId(),
                response -> ViewModelProviders.of(activity).get(EditPaymentMethodViewModel.class).returnSuccessResult(activity, response, false, null, extra, true, fromScreen),
                error -> ViewModelProviders.of(activity).get(EditPaymentMethodViewModel.class).handleError(activity, error, paymentMethodInit, null, progressView, extra, fromScreen))
                .send();
    }
}
