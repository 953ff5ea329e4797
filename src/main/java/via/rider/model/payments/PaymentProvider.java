/*
 * Contract that each payment backend implements; PaymentProviderFactory picks the implementation
 * by PaymentProviderType. Asynchronous steps return RxJava Singles and receive the payment client
 * config as a Single, which the shown implementations transform with map or flatMap. PaymentIdType
 * tells callers which kind of identifier a payment method produces for a given provider.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;

import io.reactivex.Single;

import via.rider.activities.ViaRiderActivity;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.frontend.entity.card.EncryptedCardDetails;
import via.rider.frontend.model.billing.PaymentClientConfig;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.model.billing.PaymentProviderClientData;
import via.rider.frontend.model.billing.PaymentProviderType;

public interface PaymentProvider {
    /**
     * Returned by getPaymentIdType. In the shown providers, card payments get CREDIT_CARD or
     * VISIBLE_DATA, PayPal under Adyen gets NONCE, and everything else gets NONE.
     */
    enum PaymentIdType {
        CREDIT_CARD,
        NONCE,
        VISIBLE_DATA,
        NONE
    }

    Single<PaymentProviderClientData> getPaymentSetup(ViaRiderActivity activity, String userCredentials);

    Single<String> verify3ds(ViaRiderActivity activity, String encryptedCreditCard, ThreeDsEventTracker eventTracker, Single<PaymentClientConfig> paymentClientConfigSingle);

    Single<EncryptedCardDetails> getEncryptedCreditCard(ViaRiderActivity activity, CreditCardForm creditCardForm, Single<PaymentClientConfig> clientConfigSingle);

    Single<Boolean> canAddPaymentMethod(ViaRiderActivity activity, PaymentMethodType paymentMethod, Single<PaymentClientConfig> paymentClientConfigSingle);

    Single<String> getPaymentStringForPaymentMethod(ViaRiderActivity activity, PaymentMethodType paymentMethod, CreditCardForm creditCardForm, Single<PaymentClientConfig> paymentClientConfigSingle);

    Single<String> requestPaymentNonce(ViaRiderActivity activity, PaymentRequestInfo paymentRequestInfo, PaymentMethodType paymentMethod, Single<PaymentClientConfig> paymentClientConfigSingle);

    PaymentIdType getPaymentIdType(PaymentMethodType paymentMethod);

    PaymentProviderType getProviderType();

    boolean isRedirectRequired(@NonNull PaymentMethodType paymentMethod);
}
