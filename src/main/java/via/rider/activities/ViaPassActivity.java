/*
 * Sells ride passes. Loading waits for the Google API client callback, connected or failed, and
 * loadOnce lets only the first such callback fetch the profile through runWithSession. The profile
 * updates the app-wide account, and its pass options fill the list fragment; a deep-linked id
 * opens that pass's details straight away. Choosing a pass fetches its details into a back-stacked
 * details fragment, from which the rider can open the terms or buy. purchaseSubscription builds a
 * payment nonce and submits it, with purchasePending keeping a second purchase from starting.
 * Errors are routed by type through onPurchaseError or onRequestError.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dc.micro_transit.R;

import via.rider.ViaRiderApplication;
import via.rider.access.ScreenName;
import via.rider.dialog.AnnouncementDialog2;
import via.rider.frontend.entity.subscription.SubscriptionOption;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.CreditCardInvalid;
import via.rider.frontend.error.PaymentError;
import via.rider.frontend.model.billing.PaymentNonce;
import via.rider.frontend.model.purchase.PurchaseType;
import via.rider.frontend.request.GetProfileRequest;
import via.rider.frontend.request.GetSubscriptionDetailsRequest;
import via.rider.frontend.request.MakePurchaseRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.fragments.SubscriptionDetailsFragment;
import via.rider.fragments.SubscriptionsListFragment;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.listeners.SubscriptionDetailsListener;
import via.rider.listeners.SubscriptionsListListener;
import via.rider.util.AnnouncementHandler;
import via.rider.util.DialogUtils;

/**
 * Ride passes: the pass options of the rider's account (SubscriptionsListFragment), the details
 * of the chosen one (SubscriptionDetailsFragment) and its purchase with the default payment
 * method. A deep link may name the pass to show ("purchase_subscription_id").
 */
public class ViaPassActivity extends BasePaymentActivity implements SubscriptionsListListener, SubscriptionDetailsListener {

    private static final ViaLogger logger = ViaLogger.getLogger(ViaPassActivity.class);

    private View progressLayout;
    /**
     * True once loading has started, or after a re-creation; it keeps the two API-client
     * callbacks, or a repeated callback, from fetching twice.
     */
    private boolean dataRequested;
    /**
     * Set while a nonce or purchase request is running; every success and failure path of that
     * chain clears it so the rider can try again.
     */
    private boolean purchasePending;

    @Override
    public int getLayoutRes() {
        return R.layout.via_pass_activity;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    protected ScreenName getScreenType() {
        return ScreenName.ViaPass;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressLayout = findViewById(R.id.progress_layout);
        // After a re-creation the fragment manager restores the shown fragments.
        dataRequested = savedInstanceState != null;
        // When offline at start, the dialog's button closes the screen; loading still waits for
        // the API client callback.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, (dialog, which) -> finish());
        }
    }

    @Override
    public void onApiClientConnected2(Bundle bundle) {
        super.onApiClientConnected2(bundle);
        loadOnce("onApiClientConnected");
    }

    /**
     * A failed connection also loads, so the pass list doesn't depend on the client connecting.
     */
    @Override
    public void onApiClientConnectionFailed2(com.google.android.gms.common.ConnectionResult connectionResult) {
        super.onApiClientConnectionFailed2(connectionResult);
        loadOnce("onApiClientConnectionFailed");
    }

    private void loadOnce(String origin) {
        if (dataRequested) {
            return;
        }
        dataRequested = true;
        // The profile fetch runs in runWithSession's success callback; separate failure
        // investigations with the same class and origin tag the session step and the request.
        runWithSession(success -> fetchOptions(new RequestFailureInvestigation(ViaPassActivity.class, origin)),
                new RequestFailureInvestigation(ViaPassActivity.class, origin));
    }

    private Map<String, String> getEventInfo() {
        Map<String, String> eventInfo = new HashMap<>();
        // Event info for the fragments. source is "deeplink" when this extra is true and "app"
        // otherwise, and campaign is added only when "~campaign" exists. Example: a deep link with
        // "~campaign" set to "spring" gives {source=deeplink, campaign=spring}.
        boolean fromDeeplink = getIntent().getBooleanExtra("via.rider.activities.RideCreditActivity.EXTRA_IS_FROM_DEEPLINK", false);
        eventInfo.put("source", fromDeeplink ? "deeplink" : "app");
        if (getIntent().hasExtra("~campaign")) {
            eventInfo.put("campaign", getIntent().getStringExtra("~campaign"));
        }
        return eventInfo;
    }

    private void fetchOptions(RequestFailureInvestigation failureInvestigation) {
        progressLayout.setVisibility(View.VISIBLE);
        GetProfileRequest request = new GetProfileRequest(getCredentials(), getCityId(), createRequestHeaders(), false,
                response -> {
                    progressLayout.setVisibility(View.GONE);
                    // The new profile is stored app-wide before onAccountUpdated and the list run,
                    // so both see the same account.
                    ViaRiderApplication.getInstance().getDataComponent().updateAccount(response);
                    onAccountUpdated();
                    showOptions(response);
                },
                this::onRequestError);
        request.setFailureInvestigation(failureInvestigation);
        request.send();
    }

    private void showOptions(AccountResponse response) {
        List<SubscriptionOption> options = response.getSubscriptionPurchaseOptions();
        String deeplinkId = getIntent().getStringExtra("purchase_subscription_id");
        addListFragment(options);
        // A null or empty id skips the details fetch.
        if (!TextUtils.isEmpty(deeplinkId)) {
            // The list stays underneath, so back from the linked pass shows the other passes.
            getIntent().removeExtra("purchase_subscription_id");
            fetchDetails(deeplinkId);
        }
    }

    /**
     * A null options list is replaced by an empty one before the fragment gets it.
     */
    private void addListFragment(List<SubscriptionOption> options) {
        SubscriptionsListFragment fragment = new SubscriptionsListFragment();
        // Options and event info go in before the fragment is added: its view binds them at once.
        fragment.setOptions(options != null ? options : java.util.Collections.emptyList(), getEventInfo());
        // Replace with no back stack entry makes the list the base content.
        // commitAllowingStateLoss lets this async callback commit even after the state was saved,
        // and such a commit can be lost if the activity is later restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flViaPassContent, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onSubscriptionOptionSelected(SubscriptionOption option, int position, boolean flag) {
        // Options without an id are ignored.
        if (!TextUtils.isEmpty(option.getId())) {
            fetchDetails(option.getId());
        }
    }

    private void fetchDetails(String subscriptionId) {
        progressLayout.setVisibility(View.VISIBLE);
        new GetSubscriptionDetailsRequest(getCredentials(), getCityId(), createRequestHeaders(), subscriptionId,
                response -> {
                    progressLayout.setVisibility(View.GONE);
                    SubscriptionDetailsFragment fragment = new SubscriptionDetailsFragment();
                    fragment.setItem(response, getEventInfo());
                    // addToBackStack(null) lets back pop the details and return to the list.
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.flViaPassContent, fragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                },
                this::onRequestError).send();
    }

    @Override
    public void openTermsOfService(String termsLink, String termsTitle) {
        Intent intent = new Intent(this, GenericWebViewActivity.class);
        intent.putExtra(GenericWebViewActivity.EXTRA_URL, termsLink);
        intent.putExtra(GenericWebViewActivity.EXTRA_TITLE, termsTitle);
        startSlideActivity(intent);
    }

    @Override
    public void purchaseSubscription(String subscriptionId) {
        // A tap while a purchase is already running is ignored.
        if (purchasePending) {
            return;
        }
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this);
            return;
        }
        purchasePending = true;
        progressLayout.setVisibility(View.VISIBLE);
        // An empty nonce Optional reaches submitPurchase as null. On nonce failure, an APIError
        // goes through onPurchaseError, and any other error shows the generic Google Pay alert.
        addSubscription(generatePaymentNonce(null, PurchaseType.PURCHASE_CREDIT, subscriptionId)
                .subscribe(nonce -> submitPurchase(subscriptionId, nonce.orElse(null)), error -> {
                    logger.error("Unable to generate nonce", error);
                    purchasePending = false;
                    progressLayout.setVisibility(View.GONE);
                    if (error instanceof APIError) {
                        onPurchaseError((APIError) error);
                    } else {
                        DialogUtils.showAlert(this, getString(R.string.gpay_regular_error));
                    }
                }));
    }

    private void submitPurchase(String subscriptionId, PaymentNonce nonce) {
        // subscriptionId must be a decimal int, because Integer.valueOf throws
        // NumberFormatException otherwise: "12" passes, "p12" throws.
        new MakePurchaseRequest(getCredentials(), getCityId(), Integer.valueOf(subscriptionId), null,
                createRequestHeaders(), nonce,
                response -> {
                    purchasePending = false;
                    progressLayout.setVisibility(View.GONE);
                    // The account is replaced only when the response carries one, but
                    // onAccountUpdated runs either way.
                    if (response.getAccount() != null) {
                        ViaRiderApplication.getInstance().getDataComponent().updateAccount(response.getAccount());
                    }
                    onAccountUpdated();
                    // RESULT_OK is set only after the rider dismisses the success alert.
                    DialogUtils.showAlert(this, response.getMessage(), (dialog, which) -> {
                        setResult(RESULT_OK);
                        finish();
                    });
                },
                error -> {
                    purchasePending = false;
                    progressLayout.setVisibility(View.GONE);
                    onPurchaseError(error);
                }).send();
    }

    private void onPurchaseError(APIError error) {
        // Rethrowing picks a handler by runtime type. The catch clauses are tried in order, so
        // AuthError and the two payment errors are caught before the general APIError clause.
        // Example: a PaymentError with an announcement opens the billing announcement, and one
        // without shows the plain error.
        try {
            throw error;
        } catch (AuthError e) {
            AuthErrorHandler.handleAuthError(this, e);
        } catch (CreditCardInvalid | PaymentError e) {
            // A payment the rider can mend leads to billing.
            if (e.getAnnouncement() != null) {
                DialogUtils.showBillingAnnouncement(this, e.getAnnouncement(),
                        AnnouncementDialog2.BillingAction.SKIP_BILLING_PURCHASE, null, progressLayout);
            } else {
                showError(e, null);
            }
        } catch (APIError e) {
            // AnnouncementHandler gets the first chance at other API errors; the plain error is
            // shown only when it reports the error unhandled.
            if (!AnnouncementHandler.handleApiError(this, e)) {
                showError(e, null);
            }
        }
    }

    private void onRequestError(APIError error) {
        // Used by the profile and details requests, which don't set purchasePending, so only the
        // progress needs resetting before the error is routed.
        progressLayout.setVisibility(View.GONE);
        if (error instanceof AuthError) {
            AuthErrorHandler.handleAuthError(this, (AuthError) error);
        } else {
            showError(error, null);
        }
    }
}
