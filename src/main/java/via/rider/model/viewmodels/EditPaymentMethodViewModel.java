/*
 * Handles the two outcomes of the edit-payment-method screen. On success it logs an
 * AddPaymentCardEvent, packs the added card response, the source card and the replace flag into a
 * result Intent, sets RESULT_OK and finishes the activity. On failure it logs the event with the
 * server error, hides the progress spinner, logs the error and shows an error dialog, leaving the
 * activity open. Neither method keeps state between calls.
 */
package via.rider.model.viewmodels;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.ViewModel;

import via.rider.activities.ViaRiderActivity;
import via.rider.analytics.payment.AddPaymentCardEvent;
import via.rider.access.ScreenName;
import via.rider.frontend.model.billing.PaymentMethodInit;
import via.rider.frontend.model.billing.PaymentMethodOption;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.model.billing.StoredPaymentMethod;
import via.rider.frontend.response.AddCreditCardResponse;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;

public class EditPaymentMethodViewModel extends ViewModel {
    public void returnSuccessResult(
            ViaRiderActivity activity,
            AddCreditCardResponse addCreditCardResponse,
            boolean shouldReplaceSourceCard,
            StoredPaymentMethod sourceCard,
            String remoteConfigName,
            boolean isCardEdit,
            ScreenName screenName) {
        // resolveOrElse guards the chained getters, so a null response or card yields false and an
        // empty string instead of a NullPointerException. The event is logged before the null
        // check below.
        RiderAnalytics.trackEvent(new AddPaymentCardEvent(false,
                ObjectUtils.resolveOrElse(()-> addCreditCardResponse.getCreditCard().isCommuterBenefit(), false),
                "Success",
                "onSuccess",
                "",
                "",
                ObjectUtils.resolveOrElse(() -> addCreditCardResponse.getCreditCard().getLastFourDigits(), ""),
                "Billing", screenName, remoteConfigName, isCardEdit));
        Intent data = new Intent();
        // The card extras are added only when present, so the receiver must treat
        // RESULT_EXTRA_CARD and RESULT_ORIGIN_CARD as optional; RESULT_EXTRA_IS_EDIT is always
        // set.
        if (addCreditCardResponse != null) {
            data.putExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD", addCreditCardResponse);
        }

        if (sourceCard != null) {
            data.putExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_ORIGIN_CARD", sourceCard);
        }

        data.putExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT", shouldReplaceSourceCard);
        // setResult must come before finish for the caller to receive this data.
        activity.setResult(ViaRiderActivity.RESULT_OK, data);
        activity.finish();
    }

    public void handleError(ViaRiderActivity activity, APIError error, PaymentMethodInit paymentMethodInit,
                            PaymentMethodOption paymentMethodOption, View progressSpinner, String remoteConfigName, ScreenName screenName) {
        // The last-digits slot carries the voucher code only when the failed method is VOUCHER,
        // and an empty string otherwise. error must be non-null, because getFrontendError is
        // called directly.
        AddPaymentCardEvent event = new AddPaymentCardEvent(false,
                ObjectUtils.resolveOrElse(()->paymentMethodInit.getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(), false),
                "Success",
                "onError",
                "server",
                error.getFrontendError(),
                PaymentMethodType.VOUCHER.equals(ObjectUtils.resolveOrElse(() -> paymentMethodInit.getPaymentMethod(), null)) ? ObjectUtils.resolveOrElse(()-> paymentMethodInit.getVoucherCode(),"") : "", "Billing", screenName, remoteConfigName, true);

        RiderAnalytics.trackEvent(event);
        progressSpinner.setVisibility(View.GONE);
        // Logs under the concrete activity class and its simple name.
        ViaLogger.getLogger(activity.getClass()).error(activity.getClass().getSimpleName(), error);
        activity.showErrorDialog(error, null);
    }
}
