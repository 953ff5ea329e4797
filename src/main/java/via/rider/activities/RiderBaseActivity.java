/*
 * Base activity for rider screens that do payment work. It runs camera-permission-gated card
 * scanning, fetches available payment methods, and obtains payment nonces or 3DS strings through
 * PaymentMethodResolver. Network calls are wrapped as RxJava Singles, and credentials come first
 * from getAuthCredentialsOrGoToLogin, which logs the user out when credentials are required but
 * absent. A payment client config is built from credentials plus a provider header, requested from
 * the backend and cached, then shared by the nonce and 3DS steps. The resolver is created in
 * onCreate, and disposables registered through addDisposable are disposed in onDestroy.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.forter.mobile.fortersdk.models.TrackType;

import dc.micro_transit.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.List;

import via.rider.analytics.payment.ScanCreditCardClickEvent;
import via.rider.bus.PaymentMethodFilter;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.controllers.PaymentMethodResolver;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.billing.PaymentClientConfig;
import via.rider.frontend.model.billing.PaymentProviderClientData;
import via.rider.frontend.model.billing.PaymentMethodInit;
import via.rider.frontend.model.billing.PaymentMethodOption;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.model.billing.PaymentNonce;
import via.rider.frontend.model.billing.PaymentProviderType;
import via.rider.frontend.model.billing.StoredPaymentMethod;
import via.rider.frontend.model.card.ViewableCardDetails;
import via.rider.frontend.entity.action.PaymentAction;
import via.rider.frontend.request.AvailablePaymentMethodsRequest;
import via.rider.frontend.request.GetPaymentClientDataRequest;
import via.rider.frontend.request2.PaymentClientDataRequest;
import via.rider.frontend.response.AvailablePaymentMethodsResponse;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.payments.PaymentProvider;
import via.rider.model.payments.PaymentProviderFactory;
import via.rider.model.payments.PaymentRequestInfo;
import via.rider.model.payments.ThreeDsEventTracker;
import via.rider.util.AnalyticsTracker;
import via.rider.util.EncryptionLogger;
import via.rider.util.PermissionHelper;
import via.rider.util.ProfilePaymentUtils;
import via.rider.util.SessionLogoutUtils;
import via.rider.infra.InfraConsts;

public abstract class RiderBaseActivity extends BaseToolbarActivity {

    /**
     * Request code for the card.io launch; onActivityResult matches it to hand the scan to
     * onCardScanned.
     */
    protected static final int REQUEST_CODE_SCAN = 3;

    private static final ViaLogger logger = ViaLogger.getLogger(RiderBaseActivity.class);
    private PermissionHelper permissionHelper = new PermissionHelper();
    /**
     * Created lazily by addDisposable and disposed in onDestroy; stays null if nothing is ever
     * registered.
     */
    private CompositeDisposable disposables;
    /**
     * Resolves the available payment methods and payment nonces.
     */
    protected PaymentMethodResolver paymentMethodResolver;

    protected boolean paymentMethodsFetched;

    protected List<PaymentMethodOption> availablePaymentMethods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resolver exists only from here on, so every payment helper below depends on onCreate
        // having run.
        paymentMethodResolver = new PaymentMethodResolver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check is needed because the composite is only created once a disposable has
        // been added.
        if(disposables!=null) disposables.dispose();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets PermissionHelper invoke the callback registered in
        // startCardScan.
        permissionHelper.onRequestPermissionsResult2(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles a scan only when the card.io result extra is present, without checking
        // resultCode; every result still reaches super.
        if (requestCode == REQUEST_CODE_SCAN && data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
            onCardScanned(scanResult);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty hook; subclasses override it to use the scanned card.
     */
    protected void onCardScanned(CreditCard scanResult) {}


    protected void startCardScan(){
        // On grant, it logs the scan tap to both analytics channels, hides the keyboard, and
        // launches card.io with expiry scanning on and manual entry, confirmation and logo
        // suppressed. On refusal, the settings prompt appears only when isNotPermanentlyDenied
        // returns true for the camera permissions.
        permissionHelper.requestPermissionsWithCallback(this, InfraConsts.CAMERA_REQUEST_CODE, isGranted -> {
            // Boolean.TRUE.equals makes a null result count as a refusal.
            if (Boolean.TRUE.equals(isGranted)) {
                RiderAnalytics.trackEvent(new ScanCreditCardClickEvent());
                AnalyticsTracker.logEvent(TrackType.TAP, "SCAN_CARD");
                KeyboardUtils.hideKeyboard(this);
                Intent scanIntent = new Intent(this, CardIOActivity.class);
                scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_SCAN_EXPIRY, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
                scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false);
                launchActivityForResult(scanIntent, REQUEST_CODE_SCAN);
            } else {
                if(permissionHelper.isNotPermanentlyDenied(PermissionHelper.cameraPermissions)){
                    PermissionHelper.askToOpenSettings(this,getString(R.string.permission_camera_prompt), open->{
                        if(open){
                            PermissionHelper.openAppSettings(this);
                        }
                    });
                }
            }
        }, PermissionHelper.cameraPermissions);
    }
    
    /**
     * Chains the credentials, the AvailablePaymentMethodsRequest and the resolver's conversion
     * into options, logging each stage's value or error. If credentials are required but missing,
     * the Maybe completes empty after logout, and flatMapSingle then signals
     * NoSuchElementException instead of a list. The final list is passed to PaymentMethodFilter
     * before the subscriber receives it.
     */
    protected Single<List<PaymentMethodOption>> getAvailablePaymentMethods(@Nullable String amount, boolean isCredentialsRequired) {
        return getAuthCredentialsOrGoToLogin(isCredentialsRequired)
                .doOnEvent((credentials, throwable) -> EncryptionLogger.logResult(logger, "getAvailablePaymentMethods", "credentials", credentials, throwable))
                .flatMapSingle((io.reactivex.functions.Function<Optional<Credentials2>, SingleSource<AvailablePaymentMethodsResponse>>) credentials2 -> fetchAvailablePaymentMethods(credentials2.orElse(null)))
                .doOnEvent((paymentMethodsResponse, throwable) -> EncryptionLogger.logResult(logger, "getAvailablePaymentMethods", "paymentMethodsResponse", paymentMethodsResponse, throwable))
                .flatMap((io.reactivex.functions.Function<AvailablePaymentMethodsResponse, SingleSource<List<PaymentMethodOption>>>) response -> paymentMethodResolver.getPaymentMethodList(this, response, amount, isCredentialsRequired))
                .doOnEvent((paymentMethodInfos, throwable) -> EncryptionLogger.logResult(logger, "getAvailablePaymentMethods", "paymentMethodInfos", paymentMethodInfos, throwable))
                .doOnSuccess(paymentMethodInfos -> PaymentMethodFilter.getInstance().filterPaymentMethods(paymentMethodInfos));
    }


    /**
     * Builds the request body, sends it, and caches the result, so the nonce step and the 3DS step
     * subscribing to the same Single share one backend call instead of making one each.
     */
    private Single<PaymentClientConfig> fetchPaymentClientConfig(String amount, boolean isCredentialsRequired,
                                                            PaymentAction paymentAction,
                                                            String amountCurrencyCode,
                                                            String requestCode,
                                                            PaymentProvider paymentProvider,
                                                            PaymentMethodType paymentMethodType) {
        return buildPaymentClientDataRequest(amount, isCredentialsRequired, paymentAction, amountCurrencyCode, requestCode, paymentProvider, paymentMethodType)
                .flatMap((io.reactivex.functions.Function<PaymentClientDataRequest, Single<PaymentClientConfig>>) this::requestPaymentClientConfig)
                .cache();
    }


    /**
     * Get default PaymentNonce
     *
     * @param paymentAction  - the reason for the payment
     */
    protected Single<Optional<PaymentNonce>> requestDefaultPaymentNonce(PaymentRequestInfo paymentRequest, PaymentAction paymentAction, String amount) {
        // With no active payment method, the type and provider are wanted as null. A null type or
        // provider makes requestPaymentNonce see no nonce requirement, so the result is empty
        // unless 3DS2 is required.
        StoredPaymentMethod defaultPaymentMethod = ProfilePaymentUtils.getActivePaymentMethod();
        PaymentMethodType defaultPaymentMethodType = ObjectUtils.resolveOrNull(() -> defaultPaymentMethod.getPaymentMethod());
        PaymentProviderType defaultPaymentProviderType = ObjectUtils.resolveOrNull(() -> defaultPaymentMethod.getPaymentProviderType());
        return requestPaymentNonce(paymentRequest, defaultPaymentMethodType, paymentAction, amount, defaultPaymentProviderType,
                PaymentProviderFactory.getPaymentProvider(defaultPaymentProviderType));
    }


    protected Maybe<Optional<Credentials2>> getAuthCredentialsOrGoToLogin(boolean isCredentialsRequired) {
        // Re-wraps the repository's credentials in the project's own Optional type.
        Optional<Credentials2> optionalCredentials = Optional.ofNullable(credentialsRepository.getCredentials().orElse(null));
        logger.debug("getAuthCredentialsOrGoToLogin isCredentialsRequired = " + isCredentialsRequired + " credentials.isPresent() = " + optionalCredentials.isPresent());
        // There are three outcomes. Present credentials are emitted. Absent and required
        // credentials trigger a logout and an empty Maybe. Absent and optional credentials emit an
        // empty Optional, so later steps run with null credentials.
        if (optionalCredentials.isPresent()) {
            return Maybe.just(optionalCredentials);
        } else {
            logger.debug("auth credentials not found");
            if (isCredentialsRequired) {
                SessionLogoutUtils.logout(this);
                return Maybe.empty();
            } else {
                return Maybe.just(optionalCredentials);
            }
        }
    }

    protected Single<Optional<PaymentNonce>> requestPaymentNonce(PaymentRequestInfo paymentRequest, PaymentMethodType PaymentMethodType, PaymentAction requestReason, String amount, PaymentProviderType paymentProviderType) {
        // Convenience overload that looks up the provider from its type.
        return requestPaymentNonce(paymentRequest, PaymentMethodType, requestReason, amount, paymentProviderType, PaymentProviderFactory.getPaymentProvider(paymentProviderType));
    }

    protected Single<Optional<PaymentNonce>> requestPaymentNonce(PaymentRequestInfo paymentRequest, PaymentMethodType paymentMethodType, PaymentAction requestReason, String amount, PaymentProviderType paymentProviderType, PaymentProvider paymentProvider) {
        // Two independent triggers apply: the method type needs a nonce and a provider type is
        // known, or the resolver says this request needs 3DS2. If neither holds, the answer is an
        // immediate empty Optional.
        boolean isPaymentMethodRequire3ds2 = paymentMethodResolver.shouldVerifyWith3ds2(paymentRequest, this);
        boolean isNoncePaymentMethod = paymentMethodType != null && paymentMethodType.isNoncePaymentRequired() && paymentProviderType != null;
        if (isNoncePaymentMethod || isPaymentMethodRequire3ds2) {
            // defer builds the cached config Single per subscription, so nothing is prepared until
            // a caller subscribes.
            return Single.<Optional<PaymentNonce>>defer(() -> {
                        Single<PaymentClientConfig> paymentClientDataRequestSingle = fetchPaymentClientConfig(null, true, requestReason, amount, toRequestCodeString(paymentRequest), paymentProvider, paymentMethodType);

                        // The nonce path comes first: fetch a nonce, then possibly run 3DS on it.
                        // If only 3DS applies to this type and provider, a 3DS string is fetched
                        // with no client token. If 3DS2 was required but 3DS does not apply, the
                        // result is empty.
                        if (isNoncePaymentMethod) {
                            return fetchPaymentNonceForRequest(paymentMethodType, paymentRequest, paymentProvider, paymentClientDataRequestSingle)
                                    .flatMap((io.reactivex.functions.Function<Optional<PaymentNonce>, SingleSource<Optional<PaymentNonce>>>) paymentNonceOptional ->
                                            handleNonceResponse(paymentNonceOptional, paymentMethodType, requestReason, amount, paymentClientDataRequestSingle, paymentProviderType, paymentProvider));
                        } else if (paymentMethodResolver.isPaymentMethodRequire3ds(paymentMethodType, paymentProvider)) {
                            return fetchPaymentNonce(paymentMethodType, createThreeDsTracker(requestReason, amount, paymentProviderType), null, paymentClientDataRequestSingle, paymentProvider);

                        } else {
                            return Single.just(Optional.empty());
                        }
                    }
            ).doOnEvent((paymentNonceOptional, throwable) ->
                    EncryptionLogger.logResult(logger, "requestPaymentNonce", "PaymentNonce", paymentNonceOptional, throwable));

        } else {
            // neither a nonce nor a 3DS2 verification is needed
            return Single.just(Optional.empty());
        }
    }

    @Nullable
    private String toRequestCodeString(PaymentRequestInfo paymentRequest) {

        // Zero, negative and missing request codes are all sent as no code; for example, 7 becomes
        // "7" and 0 becomes null.
        int requestCode = 0;
        if (paymentRequest != null) {
            requestCode = paymentRequest.getRequestCode();
        }
        return requestCode > 0 ? String.valueOf(requestCode) : null;
    }

    private Single<Optional<PaymentNonce>> handleNonceResponse(Optional<PaymentNonce> paymentNonceOptional, PaymentMethodType paymentMethodType, PaymentAction requestReason, String amount, Single<PaymentClientConfig> paymentClientDataRequest, PaymentProviderType paymentProviderType, PaymentProvider paymentProvider) {
        // A nonce goes to 3DS only when one came back and the method requires 3DS. Its value
        // becomes the client token for the 3DS step, whose result replaces the original nonce.
        if (paymentNonceOptional.isPresent() && paymentMethodResolver.isPaymentMethodRequire3ds(paymentMethodType, paymentProvider)) {
            return fetchPaymentNonce(paymentMethodType, createThreeDsTracker(requestReason, amount, paymentProviderType), paymentNonceOptional.get().getNonce(), paymentClientDataRequest, paymentProvider);
        } else {
            return Single.just(paymentNonceOptional);
        }

    }

    /**
     * Collects the reason, provider and amount so 3DS responses are tracked with that context.
     */
    private ThreeDsEventTracker createThreeDsTracker(PaymentAction requestReason, String amount, PaymentProviderType paymentProviderType) {
        ThreeDsEventTracker analyticsTracker = new ThreeDsEventTracker();
        analyticsTracker.setRequestReason(requestReason);
        analyticsTracker.setProviderType(paymentProviderType);
        analyticsTracker.setAmount(amount);

        return analyticsTracker;
    }

    private Single<Optional<PaymentNonce>> fetchPaymentNonce(PaymentMethodType paymentMethodType, ThreeDsEventTracker threeDsEventTracker, String clientToken, Single<PaymentClientConfig> paymentClientDataRequest, PaymentProvider paymentProvider) {
        // Each response or error is reported to the tracker before the returned string is wrapped
        // as a PaymentNonce of the given method type.
        return paymentMethodResolver.requestPaymentString(this, clientToken, threeDsEventTracker, paymentClientDataRequest, paymentProvider)
                .doOnEvent((io.reactivex.functions.BiConsumer<String, Throwable>) threeDsEventTracker::trackResponse)
                .map(nonce -> Optional.of(new PaymentNonce(nonce, paymentMethodType)));
    }

    private Single<Optional<PaymentNonce>> fetchPaymentNonceForRequest(PaymentMethodType paymentMethodType, PaymentRequestInfo paymentRequest, PaymentProvider paymentProvider, Single<PaymentClientConfig> paymentClientDataRequestSingle) {
        return paymentMethodResolver.requestPaymentNonce(this, paymentRequest, paymentMethodType, paymentProvider, paymentClientDataRequestSingle);
    }


    private Single<AvailablePaymentMethodsResponse> fetchAvailablePaymentMethods(@Nullable Credentials2 credentials) {
        // Bridges the callback-style request into a Single, with the success and error callbacks
        // completing the emitter; null credentials are passed through unchanged.
        return Single.create(emitter -> {
            new AvailablePaymentMethodsRequest(credentials, getCityId(), getClientDetails()
                    , emitter::onSuccess,
                    emitter::onError).send();
        });
    }

    protected Single<PaymentMethodInit> getPaymentMethodForInit(PaymentMethodOption paymentMethodInfo
            , CreditCardForm creditCardForm, String paymentMethodData, String amount, boolean isCredentialsRequired, Long personaId, ViewableCardDetails viewableCardDetails,
                                                           boolean isPartnerPaymentMethod) {
        // Prepares the add-payment-method flow with a 3DS tracker for ADD_PAYMENT_METHOD with no
        // amount. It also builds a cached client config Single with no currency or request code,
        // and hands both to the resolver along with the form data.
        PaymentProviderType paymentProviderType = paymentMethodInfo.getPaymentProviderType();
        PaymentProvider paymentProvider = PaymentProviderFactory.getPaymentProvider(paymentProviderType);
        ThreeDsEventTracker threeDsEventTracker = createThreeDsTracker(PaymentAction.ADD_PAYMENT_METHOD, null, paymentProviderType);
        Single<PaymentClientConfig> paymentClientConfigSingle = fetchPaymentClientConfig(amount, isCredentialsRequired, PaymentAction.ADD_PAYMENT_METHOD, null, null, paymentProvider, paymentMethodInfo.getPaymentMethodType());
        return paymentMethodResolver.resolvePaymentMethod(this, paymentMethodInfo, creditCardForm, paymentMethodData, personaId, viewableCardDetails, isPartnerPaymentMethod, threeDsEventTracker, paymentProvider, paymentClientConfigSingle)
                .doOnEvent((paymentMethodForInit, throwable) -> EncryptionLogger.logResult(logger, "getPaymentMethodForInit", "paymentMethodForInit", paymentMethodForInit, throwable));
    }


    public Single<PaymentClientConfig> requestPaymentClientConfig(PaymentClientDataRequest paymentClientDataReq) {
        // Emits the response's client data result; request failures go to onError.
        return Single.create(emitter -> {
            logger.debug("getPaymentClientDataResult paymentClientDataReq=" + paymentClientDataReq);
            new GetPaymentClientDataRequest(paymentClientDataReq, paymentClientDataResponse -> emitter.onSuccess(paymentClientDataResponse.getPaymentClientDataResult()), emitter::onError).send();
        });
    }

    public Single<PaymentClientDataRequest> buildPaymentClientDataRequest(String amount, boolean isCredentialsRequired,
                                                                     PaymentAction requestReason,
                                                                     String amountCurrencyCode,
                                                                     String requestCode,
                                                                     PaymentProvider paymentProvider,
                                                                     PaymentMethodType paymentMethodType) {
        // Inside create, the credentials and the provider header are zipped, and blockingGet waits
        // for both on the subscribing thread before the request is emitted. Missing required
        // credentials make toSingle fail with NoSuchElementException, which blockingGet rethrows
        // and create routes to onError.
        return Single.create(emitter -> {
            Maybe<Optional<Credentials2>> credentialsSingle = getAuthCredentialsOrGoToLogin(isCredentialsRequired);
            Single<PaymentProviderClientData> paymentClientConfigSingle = paymentMethodResolver.fetchPaymentHeader(this, amount, paymentProvider);
            Single<PaymentClientDataRequest> paymentClientDataRequest = Single.zip(credentialsSingle.toSingle(), paymentClientConfigSingle, (credentials, paymentClientConfig) -> {
                // Credentials may be null here when they are not required; the provider type comes
                // from the provider object itself.
                PaymentClientDataRequest paymentClientDataReq = new PaymentClientDataRequest(credentials.orElse(null), getCityId(), getClientDetails(), paymentProvider.getProviderType(), paymentClientConfig, requestReason, amountCurrencyCode, requestCode, paymentMethodType);
                logger.debug("getPaymentClientReqBody paymentClientDataReq=" + paymentClientDataReq);
                return paymentClientDataReq;
            });
            emitter.onSuccess(paymentClientDataRequest.blockingGet());
        });
    }

    /**
     * Lazily creates the composite, so any disposable added before onDestroy gets disposed there.
     */
    protected void addDisposable(Disposable disposable){
        if(disposables==null){
            disposables =  new CompositeDisposable();
        }
        disposables.add(disposable);
    }
}
