/*
 * Adds a payment method from a card number and a type string, then reports the outcome through the
 * EditPaymentMethodViewModel scoped to the calling activity. addPaymentMethod builds a
 * PaymentMethodInit, wraps it in a PaymentMethodRequest for the active persona and sends it. Both
 * the success and the error callback pass the screen-access value, which is read from the
 * BasePaymentCardActivity held since construction and not from the activity passed in.
 */
package via.rider.activities;

import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import via.rider.frontend.model.billing.PaymentMethodInit;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.request.PaymentMethodRequest;
import via.rider.listeners.ActionClickListener;
import via.rider.model.viewmodels.EditPaymentMethodViewModel;
import via.rider.util.ProfilePaymentUtils;

class ActionClickHandler implements ActionClickListener {

    final BasePaymentCardActivity activity;

    ActionClickHandler(BasePaymentCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void addPaymentMethod(final ViaRiderActivity activity, String cardNumber, String type,
                  final boolean isWalletCard, final View cardParentView,
                  final String leadTextForAnalytics) {

        PaymentMethodType methodType = PaymentMethodType.forValue(type);
        String methodNickname = cardNumber;
        // The card number doubles as the method nickname; only the type and nickname carry data,
        // and the remaining arguments are fixed as null, false or 0L.
        final PaymentMethodInit methodInit = new PaymentMethodInit(
                methodType,
                null,
                null,
                false,
                0L,
                methodNickname,
                null,
                null,
                false
        );

        PaymentMethodRequest request;
        request = new PaymentMethodRequest(
                activity.getCredentials(),
                activity.getCityId(),
                activity.createRequestHeaders(),
                methodInit,
                ProfilePaymentUtils.getActivePersona2().getPersonaId(),
                response -> {
                    // On success the view model reports the response first, and only then is the
                    // card's parent view hidden; a null parent view skips the hiding.
                    ViewModelProviders.of(activity)
                            .get(EditPaymentMethodViewModel.class)
                            .returnSuccessResult(activity, response, false, null, leadTextForAnalytics,
                                    true, ActionClickHandler.this.activity.getAccessFromScreen(activity));
                    if (cardParentView != null) {
                        cardParentView.setVisibility(View.GONE);
                    }
                },
                error -> {
                    // The error path hands the same methodInit and the parent view to the view
                    // model instead of hiding the view, so the error handling works with the exact
                    // request data that failed.
                    ViewModelProviders.of(activity)
                            .get(EditPaymentMethodViewModel.class)
                            .handleError(activity, error, methodInit, null, cardParentView,
                                    leadTextForAnalytics, ActionClickHandler.this.activity.getAccessFromScreen(activity));
                });
        // Nothing is sent before this call; the callbacks above run later, when a response or an
        // error arrives.
        request.send();
    }
}
