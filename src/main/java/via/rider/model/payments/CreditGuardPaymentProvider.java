/*
 * CreditGuard-backed PaymentProvider, reached through one lazily created shared instance. Its card
 * flow is string-based: getPaymentStringForPaymentMethod waits for the PaymentClientConfig and
 * builds an XML deal request from the card form and the config's terminal, currency and locale. It
 * posts that request through ViaApi to the config's API URL with the payment session, and
 * ResponseCallback completes the resulting Single. Only credit cards map to VISIBLE_DATA ids.
 * Voucher, cash and Opal Pay are limited to one each per profile. 3DS is a pass-through, and no
 * method needs a redirect.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.io.IOException;

import via.rider.activities.ViaRiderActivity;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.card.EncryptedCardDetails;
import via.rider.frontend.model.billing.PaymentClientConfig;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.model.billing.PaymentProviderClientData;
import via.rider.frontend.model.billing.PaymentProviderType;
import via.rider.infra.frontend.APIManager;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.XmlBuilder;
import via.rider.util.ProfilePaymentUtils;

public class CreditGuardPaymentProvider implements PaymentProvider {

    private static final ViaLogger logger = ViaLogger.getLogger(CreditGuardPaymentProvider.class);

    private static CreditGuardPaymentProvider instance;

    public static CreditGuardPaymentProvider getInstance() {

        // Creates the shared instance on the first call and returns that same object on later
        // calls.
        if (instance == null) {
            instance = new CreditGuardPaymentProvider();
        }

        return instance;
    }

    @Override
    public Single<String> requestPaymentNonce(ViaRiderActivity activity, PaymentRequestInfo paymentRequestInfo, PaymentMethodType paymentMethod, Single<PaymentClientConfig> paymentClientConfigSingle) {
        logger.error("requestPaymentNonce was called unexpectedly!!  not supported by Credit Guard!!");

        return null;
    }

    @Override
    public Single<Boolean> canAddPaymentMethod(ViaRiderActivity activity, PaymentMethodType paymentMethod, Single<PaymentClientConfig> paymentClientConfigSingle) {
        logger.debug("canAddPaymentMethod start");
        // Only CREDIT_CARD is always addable. VOUCHER, CASH and OPAL_PAY are addable only while
        // the profile has none of that type. PAYPAL and all other types are refused.
        switch (paymentMethod) {
            case CREDIT_CARD:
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
        // Emits at once with the user credentials and null in both remaining fields.
        return Single.just(new PaymentProviderClientData(userCredentials, null, null));
    }

    @Override
    public Single<String> getPaymentStringForPaymentMethod(ViaRiderActivity activity, PaymentMethodType paymentMethod, CreditCardForm creditCardForm, Single<PaymentClientConfig> paymentClientConfigSingle) {
        // Every payment method takes this path, whatever its type; the config fields are read only
        // once the config Single emits.
        return paymentClientConfigSingle.flatMap(paymentClientConfig ->
            requestCreditGuardPayment2(paymentClientConfig.getApiUrl(), paymentClientConfig.getPaymentSession(),
                    paymentClientConfig.getTerminalNumber(), paymentClientConfig.getCurrencyName(),
                    paymentClientConfig.getProviderLocale(), creditCardForm));
    }

    private Single<String> requestCreditGuardPayment2(final String apiUrl, final String paymentSession,
                                                            final String terminalNumber, final String currencyName,
                                                            final String locale, CreditCardForm creditCardForm) {
        // Single.create defers the network call until subscription. buildDealXml runs inside the
        // lambda, so its IOException becomes the Single's error instead of being thrown.
        // ResponseCallback receives this provider and the emitter, so the HTTP outcome is what
        // completes the Single.
        return Single.create(emitter ->
                APIManager.getInstance().getApi(ViaApi.class).requestCreditGuardPayment(apiUrl, paymentSession,
                        buildDealXml(creditCardForm, terminalNumber, currencyName, locale)).enqueue(new ResponseCallback(this, emitter)));
    }

    private String buildDealXml(CreditCardForm creditCardForm, String terminalNumber, String currencyName,
                                       String language) throws IOException {

        // The document nests ashrait, request and doDeal, so the endTag calls below close them in
        // reverse order of opening.
        XmlBuilder builder = new XmlBuilder("");
        builder.startTag("ashrait");
        builder.startTag("request");
        builder.addTextElement("command", "doDeal");
        builder.addTextElement("version", "2000");
        // The language element takes the provider locale from the config.
        builder.addTextElement("language", language);
        builder.addTextElement("mayBeDuplicate", 0);
        builder.startTag("doDeal");
        builder.addTextElement("terminalNumber", terminalNumber);
        // The full card number and its last four digits are sent as separate elements.
        builder.addTextElement("cardNo", creditCardForm.getNumber().getCardNumber());
        builder.addTextElement("last4D", creditCardForm.getNumber().getLastFourDigits());
        // Every "/" is stripped from the expiry's string form, so a value printed as 07/31 is sent
        // as 0731.
        builder.addTextElement("cardExpiration", creditCardForm.getExpiry().toString().replace("/", ""));
        builder.addTextElement("cvv", creditCardForm.getCvv().toString());
        // From here to total, the values are fixed literals and do not depend on the card or the
        // config.
        builder.addTextElement("transactionType", "Debit");
        builder.addTextElement("creditType", "RegularCredit");
        builder.addTextElement("currency", currencyName);
        builder.addTextElement("transactionCode", "Phone");
        builder.addTextElement("validation", "AutoCommHold");
        builder.addTextElement("total", "100");

        builder.endTag("doDeal");
        builder.endTag("request");
        builder.endTag("ashrait");

        return builder.toString();
    }

    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType paymentMethod) {
        logger.debug("getPaymentIdType paymentMethodType is CREDIT_CARD = " + PaymentMethodType.CREDIT_CARD.equals(paymentMethod));
        // Only CREDIT_CARD yields VISIBLE_DATA; every other type, and null, yields NONE, because
        // equals on null returns false.
        return PaymentMethodType.CREDIT_CARD.equals(paymentMethod) ? PaymentIdType.VISIBLE_DATA : PaymentIdType.NONE;
    }

    @Override
    public Single<String> verify3ds(ViaRiderActivity activity, String cardString, ThreeDsEventTracker eventTracker, Single<PaymentClientConfig> paymentClientConfigSingle) {
        // No 3DS step runs: the card string is emitted unchanged.
        return Single.just(cardString);
    }

    @Override
    public PaymentProviderType getProviderType() {
        return PaymentProviderType.CREDIT_GUARD;
    }

    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(ViaRiderActivity activity, CreditCardForm creditCardForm, Single<PaymentClientConfig> clientConfigSingle) {
        return null;
    }

    @Override
    public boolean isRedirectRequired(@NonNull PaymentMethodType paymentMethodType) {
        return false;
    }
}
