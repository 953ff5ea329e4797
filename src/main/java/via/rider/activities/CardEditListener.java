/*
 * Handles the web payment screen's result when an existing stored card is edited. A skip only
 * closes that screen. Otherwise the code builds a PaymentMethodInit that carries over cardToEdit's
 * isDefault() and getId() and sends it as a ModifyPaymentCardRequest. Success and failure both go
 * to the EditPaymentMethodViewModel scoped to the web activity. The owning BasePaymentCardActivity
 * is used only to report which screen the access came from.
 */
package via.rider.activities;

import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import via.rider.frontend.model.billing.PaymentMethodInit;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.model.billing.StoredPaymentMethod;
import via.rider.frontend.request.ModifyPaymentCardRequest;
import via.rider.listeners.ConfigListener;
import via.rider.model.viewmodels.EditPaymentMethodViewModel;

/**
 * Replaces the stored card being edited with the payment method the web payment screen returned,
 * and hands the result back as a card edit.
 */
class CardEditListener implements ConfigListener {

    /**
     * The card screen that started the edit, consulted here only through getAccessFromScreen.
     */
    final BasePaymentCardActivity activity;
    final StoredPaymentMethod cardToEdit;

    CardEditListener(BasePaymentCardActivity activity, StoredPaymentMethod cardToEdit) {
        this.activity = activity;
        this.cardToEdit = cardToEdit;
    }

    @Override
    public void submitPayment(ViaRiderActivity webActivity, String paymentMethodId, String paymentMethodNonce, boolean skip,
                              View progressView, String extra) {
        if (skip) {
            // Nothing was entered, so the card stays as it was.
            webActivity.finish();
            return;
        }
        // PaymentMethodType.forValue is given the nonce string, while paymentMethodId goes in
        // beside the old card's id and default flag copied from cardToEdit.
        PaymentMethodInit paymentMethodInit = new PaymentMethodInit(PaymentMethodType.forValue(paymentMethodNonce), null, null,
                cardToEdit.isDefault(), cardToEdit.getId(), paymentMethodId, null, null, false);
        // ViewModelProviders.of(webActivity) gives the view model tied to the web activity, so
        // success and error handling run against that screen and its progress view, not the card
        // list.
        new ModifyPaymentCardRequest(
                webActivity.getCredentials(),
                webActivity.getCityId(),
                webActivity.createRequestHeaders(),
                cardToEdit.getId(),
                paymentMethodInit,
                response -> ViewModelProviders.of(webActivity).get(EditPaymentMethodViewModel.class)
                        .returnSuccessResult(webActivity, response, true, cardToEdit, extra, true, activity.getAccessFromScreen(webActivity)),
                error -> ViewModelProviders.of(webActivity).get(EditPaymentMethodViewModel.class)
                        .handleError(webActivity, error, paymentMethodInit, null, progressView, extra, activity.getAccessFromScreen(webActivity)))
                .send();
    }
}
