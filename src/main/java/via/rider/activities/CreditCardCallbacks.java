/*
 * Handles a card submission by turning the submitted payment code and name into a
 * PaymentMethodInit. It wraps that init in an AddCreditCardRequest together with the submitting
 * activity's credentials, city id, device headers and the active persona's id, then sends it. Both
 * outcomes go through the EditPaymentMethodViewModel scoped to the submitting activity.
 */
package via.rider.activities;

import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import via.rider.frontend.model.billing.PaymentMethodInit;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.request.AddCreditCardRequest;
import via.rider.listeners.CardSubmitListener;
import via.rider.model.viewmodels.EditPaymentMethodViewModel;
import via.rider.util.ProfilePaymentUtils;

class CreditCardCallbacks implements CardSubmitListener
{
	final EditCreditCardActivity activity;

	CreditCardCallbacks(EditCreditCardActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCardSubmit(ViaRiderActivity activity,final String paymentCodeName,final String paymentCode,final boolean shouldSaveCreditCard,final View progressBar,final String paymentPage)
	{
		// PaymentMethodType.forValue maps the submitted code to a type; every other init field is
		// null, false or zero apart from the code name.
		PaymentMethodInit paymentMethodInit = new PaymentMethodInit(PaymentMethodType.forValue(paymentCode), null, null, false, 0L, paymentCodeName, null, null, false);
		AddCreditCardRequest addPaymentMethodRequest = new AddCreditCardRequest(
				activity.getCredentials(),
				activity.getCityId(),
				activity.createRequestHeaders(),
				paymentMethodInit,
				ProfilePaymentUtils.getActivePersona2().getPersonaId(),
				createdPayment->{
					EditPaymentMethodViewModel editPaymentMethodViewModel = ViewModelProviders.of(activity).get(EditPaymentMethodViewModel.class);
					// Here activity is the onCardSubmit parameter, while this.activity is the
					// EditCreditCardActivity held by these callbacks; that one only supplies the
					// access-from-screen value for the submitting activity.
					editPaymentMethodViewModel.returnSuccessResult(activity, createdPayment,false, null,
							paymentPage, true, this.activity.getAccessFromScreen(activity));
				},
				error->{
					EditPaymentMethodViewModel editPaymentMethodViewModel = ViewModelProviders.of(activity).get(EditPaymentMethodViewModel.class);
					editPaymentMethodViewModel.handleError(activity,error,paymentMethodInit, null, progressBar, paymentPage, this.activity.getAccessFromScreen(activity));
				}
		);

		addPaymentMethodRequest.send();
	}
}
