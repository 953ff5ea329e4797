/*
 * Handles a proposal request callback by sending a payment method request for the active persona.
 * The payment type comes from etaValue, and tipValue goes into the PaymentMethodInit. The request
 * carries the activity's credentials, city id and headers. Success and failure both go to the
 * activity's EditPaymentMethodViewModel with the Billing screen name, and the error path also
 * receives the init, the view and the source.
 */
package via.rider.activities;

import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import via.rider.frontend.model.billing.PaymentMethodInit;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.request.PaymentMethodRequest;
import via.rider.access.ScreenName;
import via.rider.model.viewmodels.EditPaymentMethodViewModel;
import via.rider.listeners.ProposalRequestCallback;
import via.rider.util.ProfilePaymentUtils;

class ProposalRequestHandler implements ProposalRequestCallback {
    ProposalRequestHandler(MapActivity activity) {}

    @Override
    public void onProposalRequest(ViaRiderActivity activity, String tipValue, String etaValue,
                                   boolean flag, View v, String source) {
        // Most init fields are left null, false or zero; only the type and tipValue come from the
        // caller.
        PaymentMethodInit init = new PaymentMethodInit(
                PaymentMethodType.forValue(etaValue),
                null,
                null,
                false,
                0L,
                tipValue,
                null, null, false);

        PaymentMethodRequest req = new PaymentMethodRequest(
                activity.getCredentials(),
                activity.getCityId2(),
                activity.createRequestHeaders(),
                init,
                ProfilePaymentUtils.getActivePersona2().getPersonaId(),
                result -> ViewModelProviders.of(activity).get(EditPaymentMethodViewModel.class)
                        .returnSuccessResult(activity, result, false, null, source, true, ScreenName.Billing),
                error -> ViewModelProviders.of(activity).get(EditPaymentMethodViewModel.class)
                        .handleError(activity, error, init, null, v, source, ScreenName.Billing));

        req.send();
    }
}
