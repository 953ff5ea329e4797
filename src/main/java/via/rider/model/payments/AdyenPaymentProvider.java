/*
 * Adyen-backed PaymentProvider, reached through one lazily created shared instance. Credit cards
 * are added through getEncryptedCreditCard: it waits for the PaymentClientConfig, encrypts the
 * card form fields with the config's client encryption key using the Adyen CSE library, logs each
 * stage and maps the result to EncryptedCardDetails. PayPal takes a different path: the config's
 * payment action is handed to PaymentActionLauncher, whose result becomes the payment string. Any
 * other method fails on that path with PaymentMethodNotSupportedException. 3DS verification
 * returns the card string unchanged, and no method needs a redirect.
 */
package via.rider.model.payments;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adyen.checkout.cse.Card;
import com.adyen.checkout.cse.EncryptedCard;
import com.adyen.checkout.cse.internal.CardEncryptorImpl;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import via.rider.activities.ViaRiderActivity;
import via.rider.billing.card.CardExpiry;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.fragments.PaymentActionLauncher;
import via.rider.frontend.entity.card.EncryptedCardDetails;
import via.rider.frontend.model.billing.PaymentClientConfig;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.model.billing.PaymentProviderClientData;
import via.rider.frontend.model.billing.PaymentProviderType;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.EncryptionLogger;
import via.rider.util.ProfilePaymentUtils;

public class AdyenPaymentProvider implements PaymentProvider {

    private static final ViaLogger logger = ViaLogger.getLogger(AdyenPaymentProvider.class);

    private static AdyenPaymentProvider instance;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static AdyenPaymentProvider getInstance() {

        if (instance == null) {
            instance = new AdyenPaymentProvider();
        }

        return instance;
    }

    @Override
    public Single<String> requestPaymentNonce(ViaRiderActivity activity, PaymentRequestInfo paymentRequestInfo, PaymentMethodType paymentMethod, Single<PaymentClientConfig> paymentClientConfigSingle) {
        logger.error("requestPaymentNonce was called unexpectedly!!  not supported by Adyen!!");

        return null;
    }

    @Override
    public Single<Boolean> canAddPaymentMethod(ViaRiderActivity activity, PaymentMethodType paymentMethod, Single<PaymentClientConfig> paymentClientConfigSingle) {
        logger.debug("canAddPaymentMethod start");
        // CREDIT_CARD and PAYPAL can always be added. VOUCHER, CASH and OPAL_PAY can be added only
        // while the profile holds none of that type, which keeps them to one each. Every other
        // type is refused.
        switch (paymentMethod) {
            case CREDIT_CARD:
            case PAYPAL:
                logger.debug(String.format("canAddPaymentMethod payment type is %s, so returning true", paymentMethod));
                return Single.just(true);
            case VOUCHER:
            case CASH:
            case OPAL_PAY:
                logger.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s",paymentMethod, !ProfilePaymentUtils.hasPaymentMethodOfType(paymentMethod)));
                return Single.just(!ProfilePaymentUtils.hasPaymentMethodOfType(paymentMethod));
            default:
                logger.debug(String.format("canAddPaymentMethod - default - payment type is %s, so returning false", paymentMethod));
                return Single.just(false);
        }
    }

    @Override
    public Single<PaymentProviderClientData> getPaymentSetup(ViaRiderActivity activity, String userCredentials) {
        // Emits at once with the user credentials, null as the middle field and a fixed redirect
        // scheme string as the last.
        return Single.just(new PaymentProviderClientData(userCredentials, null, "example.rider.adyen://"));
    }

    @Override
    public Single<String> getPaymentStringForPaymentMethod(ViaRiderActivity activity, PaymentMethodType paymentMethod, CreditCardForm creditCardForm, Single<PaymentClientConfig> paymentClientConfigSingle) {
        // Only PAYPAL yields a string here; every other method, CREDIT_CARD included, gets a
        // failed Single.
        if (PaymentMethodType.PAYPAL.equals(paymentMethod)) {
            return getPaymentActionString(activity, paymentClientConfigSingle);
        } else {
            logger.debug("getPaymentStringForPaymentMethod, adyen does not support PM as string any more, throwing exception");
            return Single.error(new PaymentMethodNotSupportedException());
        }
    }

    private Single<String> getPaymentActionString(ViaRiderActivity activity, Single<PaymentClientConfig> paymentClientConfigSingle) {
        // The action is read inside flatMap, so nothing happens until the config emits.
        // resolveOrNull turns a missing action into null, and a null or empty action ends in
        // PaymentMethodNotSupportedException instead of a launch.
        return paymentClientConfigSingle.flatMap(paymentClientConfig -> {
            String adyenAction = ObjectUtils.resolveOrNull(() -> paymentClientConfig.getPaymentAction().toString());
            if (!TextUtils.isEmpty(adyenAction)) {
                //There is an action, so launch it and use its result
                return PaymentActionLauncher.launch(activity, adyenAction);
            } else {
                return Single.error(new PaymentMethodNotSupportedException());
            }
        });
    }

    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType paymentMethod) {
        // CREDIT_CARD maps to CREDIT_CARD, PAYPAL maps to NONCE, and every other method maps to
        // NONE.
        PaymentIdType adyenCardId;
        switch(paymentMethod) {
            case CREDIT_CARD:
                logger.debug("getPaymentIdType paymentMethodType is CREDIT_CARD");
                adyenCardId = PaymentIdType.CREDIT_CARD;
                break;
            case PAYPAL:
                logger.debug("getPaymentIdType paymentMethodType is PAYPAL");
                adyenCardId = PaymentIdType.NONCE;
                break;
            default:
                logger.debug("getPaymentIdType paymentMethodType is = " + paymentMethod);
                adyenCardId = PaymentIdType.NONE;
                break;
        }

        return adyenCardId;
    }

    @Override
    public Single<String> verify3ds(ViaRiderActivity activity, String cardString, ThreeDsEventTracker eventTracker, Single<PaymentClientConfig> paymentClientConfigSingle) {
        // No 3DS step runs: the card string is emitted unchanged and the event tracker is never
        // touched.
        return Single.just(cardString);
    }

    private EncryptedCard encryptCard(String clientEncryptionKey, CreditCardForm creditCardForm) {
        // A new encryptor is built on each call; the form is converted by toAdyenCard before its
        // fields are encrypted with the given key.
        CardEncryptorImpl cardEncryptor = new CardEncryptorImpl();
        Card adyenCard = toAdyenCard(creditCardForm);
        return cardEncryptor.encryptFields(adyenCard, clientEncryptionKey);
    }

    private Card toAdyenCard(CreditCardForm creditCardForm) {
        logger.debug("convertViaCreditCardToAdyenCard, expiry date is " + creditCardForm.getExpiry());
        // If the month or year is not numeric, parseInt throws NumberFormatException. Inside the
        // map in getEncryptedCreditCard, that exception becomes the Single's error.
        ExpiryDateParts expiryDateParts = new ExpiryDateParts(creditCardForm.getExpiry());
        return new Card.Builder()
                .setNumber(creditCardForm.getNumber().getNumberString())
                .setExpiryDate(expiryDateParts.expiryMonth, expiryDateParts.expiryYear)
                .setSecurityCode(creditCardForm.getCvv().toString())
                .build();
    }

    //Represents an expiry date as month and four-digit year, as passed to the Adyen card builder
    private class ExpiryDateParts {
        int expiryMonth, expiryYear;

        ExpiryDateParts(CardExpiry expiryDate) {
            // parseInt accepts leading zeros, so a month of "07" becomes 7.
            this.expiryMonth = Integer.parseInt(expiryDate.getMonth());
            // The stored year is read as an offset from 2000, so "31" becomes 2031.
            this.expiryYear = Integer.parseInt(expiryDate.getYear()) + 2000;
        }
    }

    @Override
    public PaymentProviderType getProviderType() {
        return PaymentProviderType.ADYEN;
    }

    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(ViaRiderActivity activity, CreditCardForm creditCardForm, Single<PaymentClientConfig> clientConfigSingle) {
        // The two doOnEvent calls are placed to split the log by stage: the first sees the Adyen
        // EncryptedCard or the encryption error, the second sees the converted details. An error
        // in the first map skips the second map but still reaches the second doOnEvent, so both
        // stages log it.
        return clientConfigSingle
                                //convert the credit card form into an Adyen card
                                //with encrypted fields
                                .map(paymentClientConfig ->
                                    AdyenPaymentProvider.this.encryptCard(paymentClientConfig.getClientEncryptionKey(), creditCardForm))
                                .doOnEvent((encryptedCard, throwable) -> EncryptionLogger.logResult(logger, "getEncryptedCreditCard::getEncryptedCard","encryptedCard",encryptedCard, throwable))
                                .map(encryptedCard ->
                                                AdyenPaymentProvider.this.toViaEncryptedCard(encryptedCard))
                                .doOnEvent((encryptedCardDetails, throwable) -> EncryptionLogger.logResult(logger, "getEncryptedCreditCard::convertAdyenEncryptedCardToVia","encryptedCardDetails",encryptedCardDetails, throwable));
    }

    private EncryptedCardDetails toViaEncryptedCard(EncryptedCard encryptedCard) {
        // Passes the four encrypted fields in the order number, security code, expiry month,
        // expiry year.
        return new EncryptedCardDetails(encryptedCard.getEncryptedNumber(),
                encryptedCard.getEncryptedSecurityCode(), encryptedCard.getEncryptedExpiryMonth(),
                encryptedCard.getEncryptedExpiryYear());
    }

    @Override
    public boolean isRedirectRequired(@NonNull PaymentMethodType paymentMethod) {
        // No payment method needs a redirect with this provider.
        return false;
    }
}
