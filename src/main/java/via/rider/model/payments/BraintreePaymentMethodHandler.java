/*
 * Obtains payment nonces from the Braintree SDK for credit cards, PayPal and Google Pay, and runs
 * 3-D Secure checks, exposing each result as an RxJava Single behind the PaymentProvider
 * interface. The nonce and 3-D Secure paths wait for a PaymentClientConfig Single, take its client
 * token, build a fresh BraintreeFragment, attach a listener, and only then start the SDK request.
 * A shared listener path (setNonceListenerToNonceEmitter, then setNonceListener) turns Braintree
 * callbacks into emitter success or error, and can collect device data before passing the nonce
 * on. One instance is shared through getInstance.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.GooglePayment;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.ThreeDSecure;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.GooglePaymentRequest;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.models.ThreeDSecureRequest;
import com.google.android.gms.wallet.TransactionInfo;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import via.rider.activities.ViaRiderActivity;
import via.rider.callbacks.NonceCallback;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.components.voucher.braintree.BraintreeCallbackAdapter;
import via.rider.frontend.entity.card.EncryptedCardDetails;
import via.rider.frontend.model.billing.PaymentClientConfig;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.model.billing.PaymentProviderClientData;
import via.rider.frontend.model.billing.PaymentProviderType;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.EncryptionLogger;
import via.rider.util.CurrencyUtils;
import via.rider.util.ProfilePaymentUtils;

public class BraintreePaymentMethodHandler implements PaymentProvider {

    /**
     * Upper bound, in milliseconds, on waiting for Braintree's Google Pay readiness answer in
     * isGooglePayAvailable.
     */
    private static final Long TIMEOUT_MS = 5000L;
    /**
     * Created by getInstance on its first call and then reused for every caller.
     */
    private static BraintreePaymentMethodHandler instance;
    private ViaLogger logger = ViaLogger.getLogger(BraintreePaymentMethodHandler.class);

    /**
     * Returns the shared handler, creating it on the first call; later calls return the same
     * object.
     */
    public static BraintreePaymentMethodHandler getInstance() {
        if (instance == null) {
            instance = new BraintreePaymentMethodHandler();
        }

        return instance;
    }

    /**
     * Nothing runs until the Single is subscribed, and each subscription builds its own
     * BraintreeFragment and PayPal request; a shipping address is not requested.
     */
    private Single<String> requestPayPalNonce(ViaRiderActivity activity, String clientToken) {
        return Single.create((io.reactivex.SingleOnSubscribe<String>) emitter -> {
            PayPalRequest payPalRequest = new PayPalRequest();
            payPalRequest.shippingAddressRequired(false);
            payPalRequest.billingAgreementDescription("");

            try {
                BraintreeFragment braintreeFragment = createBraintreeClient(activity, clientToken);
                // The listener must be attached before PayPal.requestBillingAgreement is called, or a nonce delivered by
                // that call has nowhere to go; device data is collected before the nonce is
                // emitted.
                setNonceListenerToNonceEmitter(braintreeFragment, true, emitter);
                logger.debug("getPaypalNonce, request billing agreement with Braintree");
                PayPal.requestBillingAgreement(braintreeFragment, payPalRequest);
            } catch (InvalidArgumentException e) {
                logger.error("getPaypalNonce failes", e);
                // An invalid client token ends the Single with the InvalidArgumentException
                // instead of a nonce.
                emitter.onError(e);
            }
        });
    }

    /**
     * Cash, PayPal, voucher and Opal Pay are allowed only when the profile has no method of that
     * type yet. Credit cards are always allowed, and Google Pay is checked with Braintree. Every
     * other type gets false.
     */
    @Override
    public Single<Boolean> canAddPaymentMethod(ViaRiderActivity activity, PaymentMethodType paymentType, Single<PaymentClientConfig> clientConfigSingle) {
        logger.debug("canAddPaymentMethod start");
        switch (paymentType) {
            case CASH:
            case PAYPAL:
            case VOUCHER:
            case OPAL_PAY:
                logger.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s", paymentType, !ProfilePaymentUtils.hasPaymentMethodOfType(paymentType)));
                return Single.just(!ProfilePaymentUtils.hasPaymentMethodOfType(paymentType));
            case CREDIT_CARD:
                logger.debug("canAddPaymentMethod, type is CREDIT_CARD, return true");
                return Single.just(true);
            case GOOGLE_PAY:
                logger.debug("canAddPaymentMethod, type is GOOGLE_PAY, checking with Braintree");
                return isGooglePayAvailable(activity, clientConfigSingle);
            default:
                logger.debug(String.format("canAddPaymentMethod, type is %s, return false", paymentType));
                return Single.just(false);
        }
    }

    /**
     * Parses the amount as a whole number of cents: "0" or "-100" gives false. A non-integer such
     * as "12.50" throws NumberFormatException, which inside verify3ds ends the Single with that
     * error.
     */
    private boolean isPositiveAmount(String amount) {
        return Integer.parseInt(amount) > 0;
    }

    /**
     * Builds a new Braintree client bound to the activity for the given token, throwing
     * InvalidArgumentException when the SDK rejects the token.
     */
    private BraintreeFragment createBraintreeClient(ViaRiderActivity activity, String clientToken) throws InvalidArgumentException {
        return BraintreeFragment.newInstance(activity, clientToken);
    }

    /**
     * True only for credit card and Google Pay; PayPal, cash and all other types return false.
     */
    @Override
    public boolean isRedirectRequired(@NonNull PaymentMethodType paymentMethodType) {
        return PaymentMethodType.CREDIT_CARD.equals(paymentMethodType) || PaymentMethodType.GOOGLE_PAY.equals(paymentMethodType);
    }

    /**
     * Makes no network call: the given token is wrapped as the provider's client data, and the
     * other two fields are left null.
     */
    @Override
    public Single<PaymentProviderClientData> getPaymentSetup(ViaRiderActivity activity, String clientToken) {
        return Single.just(new PaymentProviderClientData(clientToken, null, null));
    }

    /**
     * Emits false without contacting Braintree when a Google Pay method is already on the profile.
     * Otherwise, once the client config arrives, it creates a Braintree client from its token and
     * emits the SDK's isReadyToPay answer.
     */
    private Single<Boolean> isGooglePayAvailable(ViaRiderActivity activity, Single<PaymentClientConfig> clientConfigSingle) {
        if (!ProfilePaymentUtils.hasPaymentMethodOfType(PaymentMethodType.GOOGLE_PAY)) {
            logger.debug("isGooglePayAvailable, google pay is NOT already added, checking");
            // Falls back to false when Braintree does not answer within the timeout
            return clientConfigSingle.flatMap((io.reactivex.functions.Function<PaymentClientConfig, io.reactivex.SingleSource<? extends Boolean>>) config ->
                    EncryptionLogger.withTimeout(Single.create((io.reactivex.SingleOnSubscribe<Boolean>) emitter ->
                            GooglePayment.isReadyToPay(BraintreeFragment.newInstance(activity, config.getClientToken()),
                                    isReadyToPay -> {
                                        logger.debug("isGooglePayAvailable isReadyToPayWithGoogle() = " + isReadyToPay + " , IS_DEBUG = false");
                                        emitter.onSuccess(isReadyToPay);
                                    })), false, TIMEOUT_MS, TimeUnit.MILLISECONDS)
                            .doOnEvent((result, error) -> EncryptionLogger.logResult(logger, "isGooglePayAvailable", "isGooglePayAvailable", result, error)));
        }

        logger.debug("isGooglePayAvailable, google pay is already added, return false");
        return Single.just(false);
    }

    /**
     * Credit card and PayPal are tokenized after the client config resolves. Google Pay and every
     * other type end with PaymentMethodNotSupportedException here, because Google Pay nonces come
     * from requestPaymentNonce.
     */
    @Override
    public Single<String> getPaymentStringForPaymentMethod(ViaRiderActivity activity, PaymentMethodType paymentType, CreditCardForm form, Single<PaymentClientConfig> clientConfigSingle) {
        logger.debug("getPaymentStringForPaymentMethod start");
        switch (paymentType) {
            case CREDIT_CARD:
                logger.debug("getPaymentStringForPaymentMethod, payment method is credit card, getting nonce");
                return clientConfigSingle.flatMap((io.reactivex.functions.Function<PaymentClientConfig, io.reactivex.SingleSource<? extends String>>) config -> requestCreditCardNonce(activity, form, config.getClientToken()));
            case PAYPAL:
                logger.debug("getPaymentStringForPaymentMethod, payment method is paypal, getting nonce");
                return clientConfigSingle.flatMap((io.reactivex.functions.Function<PaymentClientConfig, io.reactivex.SingleSource<? extends String>>) config -> requestPayPalNonce(activity, config.getClientToken()));
            default:
                logger.debug(String.format("getPaymentStringForPaymentMethod, payment method is %s, return an error", paymentType));
                return Single.error(new PaymentMethodNotSupportedException());
        }
    }

    /**
     * Reads number, expiry and CVV from the form at subscription time, not at call time. It then
     * tokenizes them with Braintree and collects device data before the nonce is emitted.
     */
    private Single<String> requestCreditCardNonce(ViaRiderActivity activity, CreditCardForm form, String clientToken) {
        return Single.create((io.reactivex.SingleOnSubscribe<String>) emitter -> {
            CardBuilder cardBuilder = new CardBuilder();
            cardBuilder.cardNumber(form.getNumber().getValue())
                    .expirationMonth(form.getExpiry().getMonth())
                    .expirationYear(form.getExpiry().getYear())
                    .cvv(form.getCvv().toString());

            try {
                BraintreeFragment braintreeFragment = createBraintreeClient(activity, clientToken);
                // Attached before Card.tokenize so the tokenize result reaches this emitter.
                setNonceListenerToNonceEmitter(braintreeFragment, true, emitter);
                logger.debug("getCreditCardNonce, tokenize credit card with Braintree");
                Card.tokenize(braintreeFragment, cardBuilder);
            } catch (InvalidArgumentException e) {
                logger.error("getCreditCardNonce fails", e);
                emitter.onError(e);
            }
        });
    }

    /**
     * Only Google Pay is served here: it waits for the client config, then starts a Google Pay
     * payment request for the amount in paymentRequestInfo. Every other type ends with
     * PaymentMethodNotSupportedException.
     */
    @Override
    public Single<String> requestPaymentNonce(ViaRiderActivity activity, PaymentRequestInfo paymentRequestInfo, PaymentMethodType paymentType, Single<PaymentClientConfig> clientConfigSingle) {
        logger.debug("requestPaymentNonce start");
        if (PaymentMethodType.GOOGLE_PAY.equals(paymentType)) {
            logger.debug("requestPaymentNonce, payment type is GOOGLE_PAY");
            return clientConfigSingle.flatMap((io.reactivex.functions.Function<PaymentClientConfig, io.reactivex.SingleSource<? extends String>>) config -> requestGooglePayNonce(activity, config.getClientToken(), paymentRequestInfo));
        } else {
            logger.debug("requestPaymentNonce, payment type is NOT GOOGLE_PAY, return an error");
            return Single.error(new PaymentMethodNotSupportedException());
        }
    }

    /**
     * There is no try/catch: an InvalidArgumentException from createBraintreeClient leaves the
     * subscribe lambda, and Single.create turns it into onError. Device data is not collected for
     * Google Pay nonces.
     */
    private Single<String> requestGooglePayNonce(ViaRiderActivity activity, String clientToken, PaymentRequestInfo paymentRequestInfo) {
        logger.debug("verifyByUserAndRequestGooglePayNonce start");
        return Single.create((io.reactivex.SingleOnSubscribe<String>) emitter -> {
            BraintreeFragment braintreeFragment = createBraintreeClient(activity, clientToken);
            setNonceListenerToNonceEmitter(braintreeFragment, false, emitter);
            logger.debug("verifyByUserAndRequestGooglePayNonce, request payment with Braintree");
            GooglePayment.requestPayment(braintreeFragment, buildGooglePaymentRequest(paymentRequestInfo));
        });
    }

    /**
     * Price and currency are turned to strings with CurrencyUtils, and the price-final flag picks
     * the status code passed to Google Pay.
     */
    private GooglePaymentRequest buildGooglePaymentRequest(PaymentRequestInfo paymentRequestInfo) {
        logger.debug("getGooglePaymentRequest preparePaymentRequest(); price = " + paymentRequestInfo.getPrice() + " currency = " + paymentRequestInfo.getCurrency() + " is price final " + paymentRequestInfo.isPriceFinal());

        // Total price status: 3 = final, 2 = estimated
        TransactionInfo.Builder transactionInfo = TransactionInfo.newBuilder()
                .setTotalPrice(CurrencyUtils.asString(paymentRequestInfo.getPrice()))
                .setTotalPriceStatus(paymentRequestInfo.isPriceFinal() ? 3 : 2)
                .setCurrencyCode(CurrencyUtils.asString(paymentRequestInfo.getCurrency()));

        GooglePaymentRequest googlePaymentRequest = new GooglePaymentRequest();
        googlePaymentRequest.transactionInfo(transactionInfo.build());

        return googlePaymentRequest;
    }

    /**
     * Registers a new BraintreeCallbackAdapter on the fragment and routes its nonce callbacks to
     * mNonceUpdateCallback. They go directly, or, when shouldCollectDeviceData is true, through a
     * wrapper that holds success back until device data is collected. Each call adds another
     * adapter to the fragment.
     */
    private <NonceType extends PaymentMethodNonce> void setNonceListener(BraintreeFragment braintreeFragment, @NonNull NonceCallback<NonceType> mNonceUpdateCallback, boolean shouldCollectDeviceData) {
        logger.debug("setNonceListener: setNonceListener(), collectDeviceData = " + shouldCollectDeviceData);

        BraintreeCallbackAdapter adapter = new BraintreeCallbackAdapter();
        braintreeFragment.addListener(adapter);

        if (shouldCollectDeviceData) {
            logger.debug("setNonceListener collectDeviceData is true");
            // Device data is collected before the nonce is handed on
            adapter.setListener(new NonceCallback<NonceType>() {
                @Override
                public void onNonceReceived(@NonNull NonceType nonce, String customerResponse) {
                    logger.debug("setNonceListener, nonceCreated collecting device data");
                    // Success is passed on from inside the DataCollector callback, so it waits for
                    // device collection to finish.
                    collectDeviceData(braintreeFragment, deviceData -> mNonceUpdateCallback.onNonceReceived(nonce, customerResponse));
                }

                @Override
                public void onNonceError(@Nullable Exception exception, @Nullable Integer errorCode) {
                    logger.error("setNonceListener, nonce failed", exception);
                    // Errors skip device data collection and are passed straight through.
                    mNonceUpdateCallback.onNonceError(exception, errorCode);
                }
            });
        } else {
            logger.debug("setNonceListener collectDeviceData is false");
            adapter.setListener(mNonceUpdateCallback);
        }
    }

    /**
     * Wraps DataCollector.collectDeviceData; the callback receives the collected device data
     * string.
     */
    private void collectDeviceData(BraintreeFragment braintreeFragment, @NonNull com.braintreepayments.api.interfaces.BraintreeResponseListener<String> callback) {
        DataCollector.collectDeviceData(braintreeFragment, callback);
    }

    /**
     * Adapts nonce callbacks to a SingleEmitter. Success emits only the nonce string. Failure
     * emits a NonceCreationException carrying both the SDK exception and the error code, either of
     * which may be null.
     */
    private void setNonceListenerToNonceEmitter(BraintreeFragment braintreeFragment, boolean shouldCollectDeviceData, SingleEmitter<String> nonceEmitter) {
        logger.debug("setNonceListenerToNonceEmitter start");
        setNonceListener(braintreeFragment, new NonceCallback<PaymentMethodNonce>() {
            @Override
            public void onNonceReceived(@NonNull PaymentMethodNonce nonce, @Nullable String customerResponse) {
                logger.debug("setNonceListenerToNonceEmitter, nonceCreated");
                nonceEmitter.onSuccess(nonce.getNonce());
            }

            @Override
            public void onNonceError(@Nullable Exception exception, @Nullable Integer errorCode) {
                logger.error("setNonceListenerToNonceEmitter, nonce failed", exception);
                nonceEmitter.onError(new NonceCreationException(exception, errorCode));
            }
        }, shouldCollectDeviceData);
    }

    /**
     * Credit card and PayPal are identified by a nonce; every other type, Google Pay included,
     * gets NONE.
     */
    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType paymentMethodType) {
        switch (paymentMethodType) {
            case CREDIT_CARD:
            case PAYPAL:
                return PaymentIdType.NONCE;
            default:
                return PaymentIdType.NONE;
        }
    }

    /**
     * After the config resolves, it uses the given nonce, or the config's nonce when the given one
     * is null. A positive amount runs 3-D Secure on that nonce, while zero or a negative amount
     * emits it unchanged. Example: amount "0" with a null nonce emits config.getNonce() with no
     * Braintree call.
     */
    @Override
    public Single<String> verify3ds(ViaRiderActivity activity, String nonce, ThreeDsEventTracker tracker, Single<PaymentClientConfig> clientConfigSingle) {
        return clientConfigSingle.flatMap((io.reactivex.functions.Function<PaymentClientConfig, io.reactivex.SingleSource<? extends String>>) config -> {
            String nonceToUse = nonce == null ? config.getNonce() : nonce;

            if (isPositiveAmount(config.getAmount())) {
                logger.info("verifyWith3ds: amount is " + config.getAmount() + " performing 3ds verification");
                // createBraintreeClient may throw here; flatMap's Function is allowed to throw, so
                // an invalid token ends the Single with that error.
                return get3dSecureNonce(createBraintreeClient(activity, config.getClientToken()), nonceToUse, config.getAmount(), tracker);
            }

            logger.info("verifyWith3ds: amount is " + config.getAmount() + " skipping 3ds verification");
            return Single.just(nonceToUse);
        });
    }

    /**
     * The verified nonce arrives through the listener attached below, not through the lookup
     * callback. The amount, still in cents, is also handed to the tracker as its transaction id.
     */
    private Single<String> get3dSecureNonce(BraintreeFragment braintreeFragment, String nonce, String amount, ThreeDsEventTracker tracker) {
        // Runs at call time, before any subscription.
        tracker.setTransactionId(amount);

        return Single.create((io.reactivex.SingleOnSubscribe<String>) emitter -> {
            ThreeDSecureRequest secureRequest = buildThreeDSecureRequest(nonce, amount);
            // Attached before performVerification so the final result of
            // continuePerformVerification reaches this emitter; device data is not collected here.
            setNonceListenerToNonceEmitter(braintreeFragment, false, emitter);
            logger.debug("get3dSecureNonce, request billing agreement with Braintree");

            tracker.trackRequest();

            ThreeDSecure.performVerification(braintreeFragment, secureRequest, (request, lookup) -> {
                // Reads whether a liability shift is possible from the lookup's card nonce, with
                // false supplied as the fallback value.
                boolean threeDsNeeded = ObjectUtils.resolveOrElse(() -> lookup.getCardNonce().getThreeDSecureInfo().isLiabilityShiftPossible(), false);
                logger.debug(String.format("get3dSecureNonce, threeDsNeeded = %1$s, lookup  = %2$s", threeDsNeeded, lookup));

                tracker.setChallengeRequired(threeDsNeeded);

                // Verification resumes only after the challenge flag is recorded, whatever its
                // value.
                ThreeDSecure.continuePerformVerification(braintreeFragment, request, lookup);
            });
        });
    }

    /**
     * Requests protocol version "2" and converts the cents amount to a decimal string, so "1999"
     * becomes "19.99".
     */
    private ThreeDSecureRequest buildThreeDSecureRequest(String nonce, String amount) {
        ThreeDSecureRequest request = new ThreeDSecureRequest();
        request.versionRequested("2");
        request.nonce(nonce);
        request.amount(centsToDollars(amount));
        return request;
    }

    /**
     * Moves the decimal point two places left: "1250" gives "12.50", "5" gives "0.05" and "-300"
     * gives "-3.00". For input that is not an integer, such as "12.5" or null, the error is logged
     * and the input is returned unchanged.
     */
    private String centsToDollars(String cents) {
        String dollars = cents;
        try {
            dollars = BigDecimal.valueOf(Integer.parseInt(cents)).movePointLeft(2).toString();
        } catch (Exception e) {
            logger.error(String.format("Failed to convert %1$s from cents to dollars", cents), e);
        }

        return dollars;
    }

    /**
     * Identifies this handler as the Braintree provider.
     */
    @Override
    public PaymentProviderType getProviderType() {
        return PaymentProviderType.BRAINTREE;
    }

    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(ViaRiderActivity activity, CreditCardForm creditCardForm, Single<PaymentClientConfig> clientConfigSingle) {
        return null;
    }
}
