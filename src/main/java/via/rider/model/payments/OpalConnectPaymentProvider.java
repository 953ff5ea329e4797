/*
 * PaymentProvider for the Opal Connect method, reached through one lazily created shared instance.
 * It only answers whether OPAL_CONNECT may be added and supplies setup data holding just the user
 * credentials. Every card, payment-string, nonce and 3DS request fails with
 * PaymentMethodNotSupportedException. Ids are always NONE, and no method needs a redirect.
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
import via.rider.infra.logging.ViaLogger;
import via.rider.util.ProfilePaymentUtils;

public class OpalConnectPaymentProvider implements PaymentProvider {

    private ViaLogger logger = ViaLogger.getLogger(OpalConnectPaymentProvider.class);
    private static OpalConnectPaymentProvider instance;

    public static OpalConnectPaymentProvider getInstance() {
        // Creates the shared instance on the first call and returns that same object on later
        // calls.
        if (instance == null) {
            instance = new OpalConnectPaymentProvider();
        }
        return instance;
    }

    @Override
    public Single<Boolean> canAddPaymentMethod(ViaRiderActivity activity, PaymentMethodType paymentMethod, Single<PaymentClientConfig> paymentClientConfigSingle) {
        logger.debug("canAddPaymentMethod start");
        // OPAL_CONNECT is addable only while the profile has no method of that type, which limits
        // it to one. All other types are refused.
        switch (paymentMethod) {
            case OPAL_CONNECT:
                boolean response = !ProfilePaymentUtils.hasPaymentMethodOfType(paymentMethod);
                logger.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s", paymentMethod, response));
                return Single.just(response);
            default:
                logger.debug(String.format("canAddPaymentMethod, type is %s, return false", paymentMethod));
                return Single.just(false);
        }
    }

    @Override
    public Single<PaymentProviderClientData> getPaymentSetup(ViaRiderActivity activity, String userCredentials) {
        // Emits at once with the user credentials and null for both other fields.
        return Single.just(new PaymentProviderClientData(userCredentials, null, null));
    }

    @Override
    public Single<String> getPaymentStringForPaymentMethod(ViaRiderActivity activity, PaymentMethodType paymentMethod, CreditCardForm creditCardForm, Single<PaymentClientConfig> paymentClientConfigSingle) {
        logger.debug(String.format("getPaymentStringForPaymentMethod, payment method is %s, return an error", paymentMethod));
        // Fails through the returned Single rather than by throwing, so the error reaches the
        // subscriber's error path.
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(ViaRiderActivity activity, CreditCardForm creditCardForm, Single<PaymentClientConfig> clientConfigSingle) {
        // Logged at error level, then failed the same way as the other unsupported operations.
        logger.error("getEncryptedCreditCard was called unexpectedly!!  not supported by Opal Connect!!");
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public Single<String> verify3ds(ViaRiderActivity activity, String cardString, ThreeDsEventTracker eventTracker, Single<PaymentClientConfig> paymentClientConfigSingle) {
        // Logs, then fails the Single without touching the event tracker.
        logger.error("Opal connect should NOT ask for 3ds verification");

        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public Single<String> requestPaymentNonce(ViaRiderActivity activity, PaymentRequestInfo paymentRequestInfo, PaymentMethodType paymentMethod, Single<PaymentClientConfig> paymentClientConfigSingle) {
        logger.error("requestPaymentNonce was called unexpectedly!!  not supported by Opal Connect!!");

        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType paymentMethod) {
        // Every method gets NONE, OPAL_CONNECT included.
        return PaymentIdType.NONE;
    }

    @Override
    public PaymentProviderType getProviderType() {
        return PaymentProviderType.OPAL_CONNECT;
    }

    @Override
    public boolean isRedirectRequired(@NonNull PaymentMethodType paymentMethodType) {
        return false;
    }
}
