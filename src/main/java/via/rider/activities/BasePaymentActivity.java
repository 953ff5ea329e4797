package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import dc.micro_transit.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import via.rider.access.ScreenName;
import via.rider.frontend.entity.action.PaymentAction;
import via.rider.frontend.model.billing.PaymentNonce;
import via.rider.frontend.model.persona.Persona;
import via.rider.frontend.model.persona.PersonaType;
import via.rider.frontend.model.purchase.PurchaseType;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.Optional;
import via.rider.listeners.ApiClientCallback;
import via.rider.model.payments.PaymentRequestInfo;
import via.rider.repository.RideRepository;
import via.rider.util.AnnouncementHandler;
import via.rider.util.ProfilePaymentUtils;

/**
 * Base of the screens where the rider buys something (ride credit, a ride pass): the toolbar,
 * the payment nonce for a purchase with the default payment method, and the account and persona
 * updates that follow.
 */
public abstract class BasePaymentActivity extends RiderBaseActivity {

    /**
     * The toolbar view, for the extra icons a screen puts in it; null without a toolbar.
     */
    @Nullable
    protected View toolbarContainer;

    /**
     * The ride the rider is in, if any.
     */
    protected RideRepository rideInfo;

    /**
     * Subclasses override to hide the toolbar; onPostCreate also hides the divider then.
     */
    protected boolean shouldShowToolbar() {
        return true;
    }

    protected boolean shouldShowBackButton() {
        return true;
    }

    /**
     * The screen, for the analytics of the payment flows it starts.
     */
    protected abstract ScreenName getScreenType();

    /**
     * Does nothing here; screens with a top divider override it.
     */
    protected void setTopDividerVisible(boolean isVisible) {
    }

    /**
     * Called with the type of the active persona whenever the account changed.
     */
    public void onPersonaChanged(PersonaType personaType) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same repository under a second name.
        rideInfo = rideRepository;
        // A toolbar id of 0 means the screen has no toolbar, and toolbarContainer stays null.
        toolbarContainer = getToolbarRes() != 0 ? findViewById(getToolbarRes()) : null;
        if (toolbarContainer != null) {
            toolbarContainer.setVisibility(shouldShowToolbar() ? View.VISIBLE : View.GONE);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Only when the theme provides an action bar.
            actionBar.setDisplayHomeAsUpEnabled(shouldShowBackButton());
        }
    }

    /**
     * The divider follows the toolbar once the subclass's onCreate has looked up its views.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTopDividerVisible(shouldShowToolbar());
    }

    /**
     * Runs the callback once the city of the rider's location is known.
     */
    protected void runWithSession(ApiClientCallback callback, RequestFailureInvestigation failureInvestigation) {
        requestLocationCity(callback, failureInvestigation);
    }

    public boolean isInRide() {
        return rideRepository.getRideId().isPresent();
    }

    /**
     * A payment nonce of the rider's default payment method for the purchase (empty when that
     * method needs none), delivered on the main thread.
     */
    protected Single<Optional<PaymentNonce>> generatePaymentNonce(@Nullable PaymentRequestInfo paymentRequest,
                                                                  PurchaseType purchaseType,
                                                                  @Nullable String purchaseOptionId) {
        // Every PurchaseType needs a PaymentAction of the same name, or valueOf throws
        // IllegalArgumentException.
        return requestDefaultPaymentNonce(paymentRequest, PaymentAction.valueOf(purchaseType.name()), purchaseOptionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The subscription ends with the activity.
     */
    protected void addSubscription(Disposable disposable) {
        addDisposable(disposable);
    }

    /**
     * The stored account changed: the active persona is applied again.
     */
    protected void onAccountUpdated() {
        Persona activePersona = ProfilePaymentUtils.getActivePersona2();
        // Without an active persona no change is reported.
        if (activePersona != null) {
            onPersonaChanged(activePersona.getPersonaType());
        }
    }

    protected void showError(Throwable error, @Nullable DialogInterface.OnClickListener clickListener) {
        // A null listener is passed on as it is.
        showErrorDialog(error, clickListener);
    }

    protected void showAnnouncement(Announcement announcement) {
        AnnouncementHandler.showAnnouncement(this, announcement, null, findViewById(R.id.progress_layout));
    }

    public void openReferFriends() {
        openSpreadTheLove();
    }

    protected void startActivityWithTransition(Intent intent) {
        startActivity(intent);
    }

    protected void applyForwardTransition() {
        overridePendingTransition(R.anim.start_activity_slide_enter, R.anim.start_activity_slide_exit);
    }
}
