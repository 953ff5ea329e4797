/*
 * Works out which payment methods a rider may add, and turns a chosen method into a
 * PaymentMethodInit. getPaymentMethodList takes the response's options in order and asks each
 * option's provider, through PaymentProviderFactory, whether the method can be added, fetching a
 * fresh client config for each check; it keeps only the options that answer true, and any error
 * replaces the whole result with a credit-card-only fallback. resolvePaymentMethod branches on the
 * provider's PaymentIdType: cards are encrypted, nonce and visible-data types get a payment string
 * that may first pass through 3DS verification, and any other type is built with no payment data.
 * No instance state is kept, and all work is returned as RxJava Singles that run only when the
 * caller subscribes.
 */
package via.rider.controllers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Collections;
import java.util.List;

import via.rider.activities.RiderBaseActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.frontend.model.billing.PaymentClientConfig;
import via.rider.frontend.model.billing.PaymentMethodInit;
import via.rider.frontend.model.billing.PaymentMethodOption;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.model.billing.PaymentNonce;
import via.rider.frontend.model.billing.PaymentProviderClientData;
import via.rider.frontend.model.card.CreditCardDetails;
import via.rider.frontend.model.card.ViewableCardDetails;
import via.rider.frontend.entity.action.PaymentAction;
import via.rider.frontend.response.AvailablePaymentMethodsResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.payments.PaymentProvider;
import via.rider.model.payments.PaymentProvider.PaymentIdType;
import via.rider.model.payments.PaymentProviderFactory;
import via.rider.model.payments.PaymentRequestInfo;
import via.rider.model.payments.ThreeDsEventTracker;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.EncryptionLogger;
import via.rider.util.ProfilePaymentUtils;

public class PaymentMethodResolver {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(PaymentMethodResolver.class);

    /**
     * Get the payment methods from the response that can be added, falling back to the credit card method
     * when filtering fails.
     */
    public Single<List<PaymentMethodOption>> getPaymentMethodList(
            RiderBaseActivity riderBaseActivity, AvailablePaymentMethodsResponse availablePaymentMethodsResponse, String journeyId, boolean checkCard) {
        // Logs the whole response object, so its toString decides what reaches the debug log.
        LOGGER.debug("getPaymentMethodListFromResponse availablePaymentMethodsResponse = " + availablePaymentMethodsResponse);
        List<PaymentMethodOption> paymentMethodInfos = availablePaymentMethodsResponse.getAvailablePaymentMethodsDetails();

        // A null or empty list returns an empty result at once, with no provider call and no
        // fallback; the fallback applies only when filtering fails.
        if (ListUtils.isEmpty(paymentMethodInfos)) {
            LOGGER.error("getPaymentMethodListFromResponse No methods available");
            return Single.just(Collections.emptyList());
        }

        // Options with no method type are dropped first, because every provider query is keyed by
        // that type. concatMap runs the checks one at a time and keeps the response order. Any
        // error from any option's check or config request reaches onErrorReturn and discards all
        // results so far. For example, with three options where the second check fails, the result
        // is the fallback list, not the first option.
        return Observable.fromIterable(paymentMethodInfos)
                .filter(paymentMethod -> paymentMethod.getPaymentMethodType() != null)
                .doAfterNext(paymentMethodInfo -> EncryptionLogger.logResult(LOGGER, "getPaymentMethodListFromResponse:filter", "paymentMethodInfo", paymentMethodInfo, null))
                .concatMap(paymentMethod -> filterPaymentMethod(riderBaseActivity, journeyId, checkCard, paymentMethod))
                .toList()
                .onErrorReturn(exception -> {
                    LOGGER.error("getPaymentMethodListFromResponse Filtering payment methods failed, retrieving fallback methods", exception);
                    // The fallback searches the original unfiltered list, so options without a
                    // type can still match there.
                    return getFallbackPaymentMethods2(paymentMethodInfos);
                });

    }

    /**
     * Emits the option once if its provider answers true, and completes empty if it answers false.
     * The Single<Boolean> is narrowed to a Maybe by filter and then turned into an Observable, so
     * concatMap can flatten zero or one item per option.
     */
    private Observable<PaymentMethodOption> filterPaymentMethod(RiderBaseActivity riderBaseActivity, String journeyId, boolean checkCard, PaymentMethodOption paymentMethod) {
        PaymentProvider paymentProvider = getPaymentProvider(paymentMethod);
        // The config Single is handed over unsubscribed, so whether and when the config request
        // runs is up to the provider's canAddPaymentMethod.
        return paymentProvider.canAddPaymentMethod(riderBaseActivity, paymentMethod.getPaymentMethodType(), fetchAddPaymentMethodDetails(riderBaseActivity, journeyId, checkCard, paymentProvider, paymentMethod.getPaymentMethodType()))
                .doOnEvent((canAddPaymentMethod, throwable) -> EncryptionLogger.logResult(LOGGER, "getAvailablePaymentMethod", "canAddPaymentMethod", canAddPaymentMethod, throwable))
                .filter((Boolean::booleanValue)) // filter only the items that returned true
                .map(canAddPaymentMethod -> paymentMethod).toObservable();
    }

    private Single<PaymentClientConfig> fetchAddPaymentMethodDetails(RiderBaseActivity riderBaseActivity, String journeyId,
                                                                boolean checkCard,
                                                                PaymentProvider paymentProvider, PaymentMethodType paymentMethodType) {
        // Builds the client-data request for the ADD_PAYMENT_METHOD action, with no values in the
        // two nullable slots. It then chains the config request with flatMap, so the config is
        // fetched only after the request is built, and a failure in either step fails the Single.
        return riderBaseActivity.buildPaymentClientDataRequest(journeyId, checkCard, PaymentAction.ADD_PAYMENT_METHOD, null, null, paymentProvider, paymentMethodType)
                .flatMap(riderBaseActivity::requestPaymentClientConfig);
    }

    private PaymentProvider getPaymentProvider(PaymentMethodOption paymentMethod) {
        // The provider comes from the option's provider type, not from its method type.
        return PaymentProviderFactory.getPaymentProvider(paymentMethod.getPaymentProviderType());
    }

    /**
     * Builds a probe credit-card option with the localized credit-card name and looks for an equal
     * option in the list. On a match it returns a new credit-card option that copies only the
     * matched provider type; otherwise it returns an empty list. Whether anything matches depends
     * on PaymentMethodOption.equals.
     */
    private List<PaymentMethodOption> getFallbackPaymentMethods2(@Nullable List<PaymentMethodOption> paymentMethods) {
        LOGGER.error("something went wrong. getFallbackPaymentMethods()");

        String paymentMethodName = ProfilePaymentUtils.getPaymentMethodName2(PaymentMethodType.CREDIT_CARD);
        PaymentMethodOption paymentMethod = findMatchingPaymentMethod(new PaymentMethodOption(PaymentMethodType.CREDIT_CARD, paymentMethodName, "", "", false, null, false, null), paymentMethods);
        if (paymentMethod!= null) {
            return Collections.singletonList(new PaymentMethodOption(PaymentMethodType.CREDIT_CARD, paymentMethodName, "", "",
                    false, null, false, paymentMethod.getPaymentProviderType()));
        }
        return Collections.emptyList();
    }

    /**
     * Linear search that returns the first element equal to the probe. It returns null for a null
     * or empty list, or when nothing is equal.
     */
    private PaymentMethodOption findMatchingPaymentMethod(@NonNull PaymentMethodOption paymentMethod, @Nullable List<PaymentMethodOption> paymentMethodInitList) {
        if (!ListUtils.isEmpty(paymentMethodInitList)) {
            for (PaymentMethodOption paymentMethodInit : paymentMethodInitList) {
                if (paymentMethod.equals(paymentMethodInit)) {
                    return paymentMethodInit;
                }
            }
        }

        return null;
    }

    public Single<PaymentProviderClientData> fetchPaymentHeader(ViaRiderActivity viaRiderActivity, String journeyId, PaymentProvider paymentProviderType) {
        // Delegates to the given provider; the resolver adds no logic here.
        return paymentProviderType.getPaymentSetup(viaRiderActivity, journeyId);
    }

    /**
     * Based on the payment provider and payment method, call the corresponding payment provider client and data type
     *
     * @return the selected payment method
     */
    public Single<PaymentMethodInit> resolvePaymentMethod(ViaRiderActivity viaRiderActivity, PaymentMethodOption paymentMethod,
                                                     CreditCardForm creditCardForm, String journeyId,
                                                     @Nullable Long cardIdInVault, @Nullable ViewableCardDetails viewableCardDetails,
                                                     boolean shouldInitiate, ThreeDsEventTracker threeDsEventTracker, PaymentProvider paymentProviderType,
                                                     Single<PaymentClientConfig> getPaymentProviderClientData) {
        final PaymentMethodType paymentMethodType = paymentMethod.getPaymentMethodType();
        // The id type comes from the provider of the option itself. The paymentProviderType
        // argument is used only for the 3DS decision and the verification call.
        final PaymentIdType paymentIdType = getPaymentProvider(paymentMethod).getPaymentIdType(paymentMethodType);
        switch (paymentIdType) {

            // journeyId and shouldInitiate are not passed on here, so a card result always has
            // shouldInitiate false.
            case CREDIT_CARD: // handle credit card
                return getEncryptedCardMethod(viaRiderActivity, paymentMethod, creditCardForm, cardIdInVault, viewableCardDetails, getPaymentProviderClientData);
            case NONCE: // handle nonce
            case VISIBLE_DATA: // handle visible data
                // A null viewableCardDetails gives a null isDefault flag, not false.
                return getPaymentStringMethod(viaRiderActivity, paymentMethod, creditCardForm, cardIdInVault, paymentIdType,
                        viewableCardDetails != null ? viewableCardDetails.isDefault() : null, threeDsEventTracker, getPaymentProviderClientData, paymentMethodType, paymentProviderType);
            default:
                // Only this branch carries journeyId and the caller's shouldInitiate into the
                // result. No card details, nonce or payment string are set.
                return buildPaymentMethodForInit(paymentMethod, null,
                        null, journeyId, null,
                        cardIdInVault, viewableCardDetails != null ? viewableCardDetails.isDefault() : null, shouldInitiate);
        }
    }

    private Single<PaymentMethodInit> getEncryptedCardMethod(ViaRiderActivity viaRiderActivity, PaymentMethodOption paymentMethod,
                                                        CreditCardForm creditCardForm,
                                                        @Nullable Long cardIdInVault, @Nullable ViewableCardDetails viewableCardDetails,
                                                        Single<PaymentClientConfig> getPaymentProviderClientData) {
        LOGGER.debug("getEncryptedCardObservable is called");
        // The provider encrypts the form's card data using the config Single. The encrypted
        // details are paired with viewableCardDetails in a CreditCardDetails, and the nonce and
        // string slots stay null.
        return getPaymentProvider(paymentMethod).getEncryptedCreditCard(viaRiderActivity, creditCardForm, getPaymentProviderClientData)
                .doOnEvent((encryptedCardDetails, throwable) ->
                        EncryptionLogger.logResult(LOGGER, "getEncryptedCardObservable", "encryptedCardDetails", encryptedCardDetails, throwable)).flatMap(encryptedCardDetails ->
                        buildPaymentMethodForInit(paymentMethod, new CreditCardDetails(encryptedCardDetails, viewableCardDetails), null, null, null, cardIdInVault, viewableCardDetails != null ? viewableCardDetails.isDefault() : null, false));
    }

    private Single<PaymentMethodInit> getPaymentStringMethod(ViaRiderActivity viaRiderActivity, PaymentMethodOption paymentMethod,
                                                        CreditCardForm creditCardForm, @Nullable Long cardIdInVault,
                                                        PaymentIdType paymentIdType, Boolean isDefaultCard,
                                                        ThreeDsEventTracker threeDsEventTracker, Single<PaymentClientConfig> paymentProviderClientData, PaymentMethodType paymentMethodType, PaymentProvider paymentProviderType) {
        LOGGER.debug("getPaymentStringObservable is called");

        // Only whether the payment string is null is logged, never the string itself.
        return getPaymentProvider(paymentMethod).getPaymentStringForPaymentMethod(viaRiderActivity, paymentMethod.getPaymentMethodType(), creditCardForm, paymentProviderClientData)
                .doOnEvent((paymentString, throwable) ->
                        EncryptionLogger.logResult(LOGGER, "getPaymentStringObservable", "paymentString is null ? ", paymentString == null, throwable))
                .flatMap(paymentString -> {
                    // The request info passed is null, so the amount test always passes. 3DS runs
                    // only when the feature toggle is on and the provider requires a redirect for
                    // this method type. The string returned by verify3ds then replaces the
                    // original, and the tracker records the response or error.
                    if (shouldVerifyWith3ds2(null, viaRiderActivity) && isPaymentMethodRequire3ds(paymentMethodType, paymentProviderType)) {
                        return requestPaymentString(viaRiderActivity, paymentString, threeDsEventTracker, paymentProviderClientData, paymentProviderType)
                                .doOnEvent(threeDsEventTracker::trackResponse);
                    } else {
                        return Single.just(paymentString);
                    }
                })
                .flatMap(paymentString ->
                        buildPaymentMethodForInit(paymentMethod, null, PaymentIdType.NONCE.equals(paymentIdType) ? paymentString : null,
                                null, PaymentIdType.VISIBLE_DATA.equals(paymentIdType) ? paymentString : null, cardIdInVault, isDefaultCard, false));
    }

    private Single<PaymentMethodInit> buildPaymentMethodForInit(PaymentMethodOption paymentMethod,
                                                           CreditCardDetails creditCardDetails, String nonce,
                                                           String klarnaDaCode, String borrowerId,
                                                           Long cardIdInVault, Boolean isDefaultCard, boolean shouldInitiate) {
        LOGGER.debug("getPaymentMethodForInit is called");

        // Does no work beyond wrapping the values, so the returned Single cannot fail.
        final PaymentMethodInit paymentMethodInit = new PaymentMethodInit(paymentMethod.getPaymentMethodType(),
                paymentMethod.getPaymentProviderType(),
                creditCardDetails,
                isDefaultCard,
                cardIdInVault,
                nonce,
                klarnaDaCode,
                borrowerId,
                shouldInitiate);

        return Single.just(paymentMethodInit);
    }

    public Single<Optional<PaymentNonce>> requestPaymentNonce(@NonNull ViaRiderActivity viaRiderActivity,
                                                         @NonNull PaymentRequestInfo paymentRequestInfo,
                                                         @Nullable PaymentMethodType paymentMethodType,
                                                         @Nullable PaymentProvider paymentProviderType,
                                                         @NonNull Single<PaymentClientConfig> paymentProviderClientData) {
        LOGGER.debug("requestPaymentNonce is called");
        // With no provider, no request is made and an empty Optional is returned. Otherwise the
        // nonce is paired with the method type, which may itself be null.
        if (paymentProviderType != null) {
            return paymentProviderType.requestPaymentNonce(viaRiderActivity, paymentRequestInfo, paymentMethodType,
                    paymentProviderClientData).doOnEvent((nonce, throwable) ->
                    EncryptionLogger.logResult(LOGGER, "requestPaymentNonce", "nonce is null ? ",
                            nonce == null, throwable)).map(nonce -> Optional.of(new PaymentNonce(nonce, paymentMethodType)));

        }

        return Single.just(Optional.empty());
    }

    public Single<String> requestPaymentString(
            @NonNull ViaRiderActivity viaRiderActivity, @Nullable String nonce,
            ThreeDsEventTracker threeDsEventTracker,
            @NonNull Single<PaymentClientConfig> paymentProviderClientData,
            PaymentProvider paymentProviderType) {
        // Delegates 3DS verification to the provider, which may return a different payment string
        // than the nonce it was given.
        return paymentProviderType.verify3ds(viaRiderActivity, nonce, threeDsEventTracker, paymentProviderClientData);
    }

    public boolean shouldVerifyWith3ds2(PaymentRequestInfo paymentRequestInfo, Context context) {
        // A new FeatureToggleRepository is built from the context on every call.
        final boolean is3dsAvailable = new FeatureToggleRepository(context).shouldVerifyWith3ds();
        // an unknown request counts as a positive amount
        final boolean amountIsHigherThanZeroOrUnknown = paymentRequestInfo == null || paymentRequestInfo.getRequestCode() > 0;

        LOGGER.info("shouldVerifyWith3ds: " + "is3dsAvailable = " + is3dsAvailable + ", amountIsHigherThanZeroOrUnknown = " + amountIsHigherThanZeroOrUnknown);

        // For example: toggle on with a request code of 5 gives true; toggle on with a code of 0
        // gives false; a null request gives true whenever the toggle is on.
        return is3dsAvailable && amountIsHigherThanZeroOrUnknown;
    }

    public boolean isPaymentMethodRequire3ds(PaymentMethodType paymentMethodType, PaymentProvider paymentProviderType) {
        // The provider's redirect requirement for the method type is what counts as needing 3DS.
        final boolean is3dsRequiredForPaymentMethod = paymentProviderType.isRedirectRequired(paymentMethodType);
        LOGGER.info("isPaymentMethodRequire3ds: " + is3dsRequiredForPaymentMethod);
        return is3dsRequiredForPaymentMethod;
    }
}
