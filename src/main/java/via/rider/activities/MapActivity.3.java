package via.rider.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import via.rider.ViaRiderApplication;
import via.rider.bus.AppConfig;
import via.rider.bus.HeartBeatManager;
import via.rider.components.CustomButton;
import via.rider.components.MapWrapperLayout;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.map.AcceptedProposalView;
import via.rider.components.map.ExpenseCodeMandatoryView;
import via.rider.components.map.PickupDropoffAddressView;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.ExpenseCodeMandatoryController;
import via.rider.controllers.InRidePresenter;
import via.rider.controllers.MarkerController;
import via.rider.controllers.PickupDropoffPresenter;
import via.rider.controllers.ProposalButtonsController;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.controllers.map.RideRouteMap;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.PricingInfoDialog;
import via.rider.eventbus.event.PanelState;
import via.rider.fragments.HostedFragment;
import via.rider.frontend.entities.auth.Credentials;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.ride.model.BookingMode;
import via.rider.frontend.ride.model.LabeledLocation;
import via.rider.frontend.ride.model.RideStatus;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.entities.support.chat.ChatOptions;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.request.ResendVerificationEmailRequest;
import via.rider.frontend.request.RideFeedbackRequest;
import via.rider.frontend.request.ShareConfigRequest;
import via.rider.frontend.response.EnjoyTheRideStringsResponse;
import via.rider.frontend.response.FeedbackResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PreScheduleRideResponse;
import via.rider.frontend.response.PricingResponse;
import via.rider.frontend.response.RideProposalResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.repository.BaseRepository;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.Optional;
import via.rider.interfaces.ActivityLifecycleAware;
import via.rider.interfaces.DrawerItemSelectedListener;
import via.rider.interfaces.MapHost;
import via.rider.callbacks.BoundsCallback;
import via.rider.model.MapPinType;
import via.rider.model.RideState;
import via.rider.model.TripPointType;
import via.rider.repository.AppsFlyerEventsRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.util.DeepLinkRouter;
import via.rider.util.DialogUtils;
import via.rider.util.EmailIntentBuilder;
import via.rider.util.PermissionHelper;
import via.rider.util.SessionLogoutUtils;

public class MapActivity extends AddressSearchActivity implements DrawerItemSelectedListener, HostedFragment.HostListener, MapHost, BoundsCallback, ActivityLifecycleAware {

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);

    protected ViaDrawerLayout drawerLayout;

    private PermissionHelper backgroundHelper = new PermissionHelper();

    protected boolean isPaddingDropoff = false;

    protected boolean dropoffAddressAdded = true;

    /**
     * Heartbeat interval in milliseconds.
     */
    protected int heartbeatIntervalMs = 30000;

    private boolean autocompleteZoomSuppressed = false;

    private boolean isBookingActive = false;
    protected boolean bookingInProgress2 = false;
    protected boolean isPickupChanged = false;

    protected SuggestedProposalPresenter proposalController;
    protected InRidePresenter inRideController;
    protected MarkerController markerController;
    private LastProposalInfoRepository lastProposalInfoRepository;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    private EmailVerificationRepository emailVerificationRepository;
    private AppsFlyerEventsRepository appsFlyerEventsRepository;
    private ZendeskSupportActionsController zendeskSupportActions;

    protected boolean bookingFlowActive = false;

    protected BookingMode currentRide;

    protected AnnouncementDialog announcementDialog2;

    private PricingInfoDialog pricingDialog;

    protected boolean feedbackSubmitted;

    protected Long proposalId;

    List<LabeledLocation> nearbyVehicles;

    protected Integer etaMinutes;

    Handler handler;

    boolean hasFeedbackPending = false;

    /**
     * User pickup location
     */
    protected LatLng pickupLatLng;

    public boolean heartbeatEnabled = false;

    private String lastRequestId;

    private String pendingAddressText;

    private boolean rideStatusChanged = false;
    private PanelState bottomSheetState = PanelState.COLLAPSE;

    protected interface DialogActionListener {

        void onConfirm();

        void onCancel2();
    }

    private class EnjoyRideStringsErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            hideProgressLayout2();
            getRideInfoPresenter().onEnjoyRideStringsError(error);
            // Rethrowing and catching the error dispatches on its runtime type. Only APIError is
            // caught here, so every error is logged and shown in a dialog with no click action.
            try {
                throw error;
            } catch (APIError e) {
                LOGGER.error("OnGetEnjoyTheRideScreenStringsError APIError: " + e.getClass().toString() +
                        ": " + e.getMessage());
                showErrorDialog((Throwable) e, (DialogInterface.OnClickListener) null);
                return;
            }
        }

        private EnjoyRideStringsErrorListener(Activity activity) {}
    }

    private class ResponseListenerImpl implements ResponseListener<EnjoyTheRideStringsResponse> {

        @Override
        public void onResponse(EnjoyTheRideStringsResponse response) {
            getRideInfoPresenter().onEnjoyRideStrings(response);
            hideProgressLayout2();
        }
    }


    private class RideFeedbackDetailsListener implements ResponseListener<FeedbackResponse> {

        @Override
        public void onResponse(FeedbackResponse feedbackResponse) {
            // The feedback dialog is dismissed only if the activity is still alive and the dialog
            // is showing.
            if (!MapActivity.this.isFinishing() && alertDialog2 != null && alertDialog2.isShowing()) {
                alertDialog2.dismiss();
            }
            // When there is no feedback text, no alert is shown and the ride status is fetched at
            // once.
            if (feedbackResponse.getFeedbackText() != null && !TextUtils.isEmpty(feedbackResponse.getFeedbackText())) {
                DialogUtils.showAlert(MapActivity.this, feedbackResponse.getFeedbackText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reported with the class of this click listener
                        fetchRideStatus(new RequestFailureInvestigation(getClass(),
                                "OnRideFeedbackDetailsResponse::showAlertDialog"));
                    }
                });
            } else {
                fetchRideStatus(new RequestFailureInvestigation(RideFeedbackDetailsListener.class,
                        "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }

    private class HeartBeatErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            // Both presenters may be null while the activity is still being built, so each one is
            // told about the error only if it exists.
            if (getRideInfoPresenter() != null) {
                getRideInfoPresenter().onHeartBeatError(error);
            }
            if (getMapPresenter() != null) {
                getMapPresenter().onHeartBeatError(error);
            }
            // The catch clauses dispatch on the runtime error type. AuthError,
            // UnsupportedAppVersion and TException must come before APIError, or the broader
            // clause would take them.
            try {
                throw error;
            } catch (AuthError e) {
                // The heartbeat is stopped before the auth error is handed on, so no further
                // heartbeat requests go out with the rejected credentials.
                stopHeartBeat();
                AuthErrorHandler.handleAuthError(MapActivity.this, e);
            } catch (UnsupportedAppVersion e) {
                LOGGER.error("MapActivity.OnHeartBeatError UnsupportedAppVersion: " + e.getMessage());
            } catch (TException e) {
                LOGGER.error("MapActivity.OnHeartBeatError TException: " + e.getMessage());
            } catch (APIError e) {
                LOGGER.error("MapActivity.OnHeartBeatError APIError: " +
                        e.getClass().toString() + ": " + e.getMessage());
            }
        }
    }

    private class HeartbeatResponseListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse heartBeatResponse) {
            processHeartBeatResponse2(heartBeatResponse);
            // The heartbeat response is processed first. The listeners then get the
            // rideStatusChanged value as that processing left it.
            forwardRideStatusToListeners(heartBeatResponse, rideStatusChanged);
        }
    }

    private class BookPrescheduledRideListener implements ResponseListener<PreScheduleRideResponse> {

        @Override
        public void onResponse(PreScheduleRideResponse response) {
            LOGGER.debug("OnBookPrescheduledRideResponseListener.onResponse()");

            // A missing response, a missing address controller or a missing schedule is all routed
            // to the prescheduling error listener with a plain APIError, so the caller sees one
            // failure path.
            if (response == null || getPickupDropoffAddressController() == null || proposalController.getRideSchedule2() == null) {
                new PreScheduleErrorListener().onErrorResponse(new APIError());
                return;
            }

            // The preschedule response is adapted into a RideProposalResponse so the normal
            // ride-request listener can handle it. The currency code is taken from Locale.US
            // ("USD"), the numeric field is 0, and the fields with no preschedule value are null.
            new RequestRideResponseListener().onResponse(new RideProposalResponse(response.getUUID(), response.getProposal(),
                    null, null, response.getPricingMessage(), Currency.getInstance(Locale.US).getCurrencyCode(), 0, null, null, null));
        }
    }

    private void resetPickupForNewRide() {
        // In DROPOFF button mode the current pickup is kept, and nothing here runs.
        if (!getPickupDropoffButtonsController().getButtonMode().equals(ProposalButtonsController.ButtonMode.DROPOFF)) {
            hideDropoffBubble();
            pickupLatLng = null;
            LOGGER.debug("CHECK_DO_DUPLICAION, 9. mPickupLatLng = " + pickupLatLng);

            // The ride ID counts as present only when it is non-null and not an empty Optional.
            // Tipping is re-allowed before the stored ride is dropped.
            if (rideRepository.getRideId() != null
                    && !rideRepository.getRideId().equals(Optional.empty())) {
                inRideController.setTippingAllowed(true);
                rideRepository.drop();
            }
            // The booking UI is reset only when no ride is accepted or boarded.
            resetIfNotAccepted();
        }
    }

    private void onRideStatusCancelled() {
        LOGGER.debug("HB_RIDE_STATUS, onRideStatusCancelled, mWasRideStatusChanged = " + rideStatusChanged);
        // Java binds && tighter than ||, so this resets in two cases: the status just changed and
        // no feedback is pending, or the status did not change and heartbeatEnabled is set.
        // Otherwise the else branch sets heartbeatEnabled, so the next unchanged cancelled status
        // does reset.
        if (rideStatusChanged && !hasFeedbackPending || !rideStatusChanged && heartbeatEnabled) {
            LOGGER.debug("HB_RIDE_STATUS, !SKIP onRideStatusCancelled");
            rideState = RideState.NONE;
            proposalId = null;
            prepareActivity2(true);
            updateMapPadding(0);
            heartbeatEnabled = false;
            isPaddingDropoff = false;
            setProposalType(RideSupplier.VIA);
            resetMapState();
            appsFlyerEventsRepository.drop();
            clearRideRepositories2();
            if (rideRepository != null)
                rideRepository.drop();
            if (getMapPresenter() != null) {
                getMapPresenter().resetRide();
            }
            // A ride may have sped up the heartbeat. Once the ride is cancelled, the interval goes
            // back to the 30000 ms default, and only if it differs, so the delay is not
            // rescheduled needlessly.
            if (heartbeatIntervalMs != 30000) {
                changeHeartBeatDelay2(30000, "Ride Canceled");
            }
        } else {
            LOGGER.debug("HB_RIDE_STATUS, SKIP onRideStatusCancelled");
            // Arms the second half of the condition above, so a repeated cancelled status without
            // a change resets the ride on the next heartbeat.
            heartbeatEnabled = true;
        }
    }

    private void onRideStatusPickupMissed() {
        LOGGER.debug("HB_RIDE_STATUS, onRideStatusPickupMissed, mWasRideStatusChanged = " + rideStatusChanged);
        // Only a real status change resets the activity, so a repeated pickup-missed heartbeat
        // does nothing.
        if (rideStatusChanged) {
            rideState = RideState.NONE;
            proposalId = null;
            isPaddingDropoff = false;
            setProposalType(RideSupplier.VIA);
            updateMapPadding(0);
            prepareActivity2(true);
            resetMapState();
            appsFlyerEventsRepository.drop();
            hideDropoffBubble();
            rideRepository.drop();
            if (getMapPresenter() != null) {
                getMapPresenter().resetRide();
            }

            if (rideRepository != null) rideRepository.drop();

            // After the reset the heartbeat is rescheduled from scratch rather than left on its
            // previous timer.
            restartHeartBeat2();
        }
    }

    private void onRideStatusReassigned() {
        LOGGER.debug("HB_RIDE_STATUS, onRideStatusReassigned, mWasRideStatusChanged = " + rideStatusChanged);
        // As with the other status handlers, the repositories and the booking UI are cleared only
        // when the status actually changed.
        if (rideStatusChanged) {
            clearRideRepositories2();
            resetBookingUi();
            isPaddingDropoff = false;
        }
    }

    private void handlePageExtra() {
        String pageExtra = getIntent().getStringExtra("page");
        if (!TextUtils.isEmpty(pageExtra)) {
            // This page value opens support chat directly instead of going through DeepLinkRouter.
            if (pageExtra.equals("zopim_chat_page")) {
                zendeskSupportActions.openChat((ChatOptions) null);
            } else {
                Intent requestedActivityIntent = new DeepLinkRouter().buildIntent(MapActivity.this, pageExtra, getIntent().getStringExtra("promo_code"),
                        getIntent().getStringExtra("purchase_subscription_id"), getIntent().getStringExtra("~campaign"),
                        AppConfig.AccountConfig.hasPaidBillingType(), remoteFlags.isInboxEnabled(), scheduleConfig.allowPreschedulingRides());
                // The router may return null for a page it does not map. In that case nothing is
                // launched and deepLinkHandled stays as it was.
                if (requestedActivityIntent != null) {
                    deepLinkHandled = true;
                    startSlideActivity(requestedActivityIntent);
                }
            }
            // The consumed extras are removed so that reusing the same intent does not open the
            // deep link or the chat a second time.
            getIntent().removeExtra("page");
            getIntent().removeExtra("promo_code");
            getIntent().removeExtra("purchase_subscription_id");
        }
    }

    private void showProposalDialog() {
        PricingResponse pricingResponse = ViaRiderApplication.getInstance().getDataComponent().getPricingResponse();
        // The dialog is shown only when the server config allows it, the activity is alive and a
        // pricing response is cached.
        if (serverConfig.shouldShowPricingInfo() && !isFinishing() && pricingResponse != null) {
            initMapFragment();
            pricingDialog = new PricingInfoDialog(this, pricingResponse);
            pricingDialog.setPricingInfo(getPricingInfo());
            pricingDialog.setPassengerCount(markerController.getPassengerCount());
            // Miles driven is set only when a pickup marker exists. It is the distance from the
            // pickup marker to the current camera target.
            if (getMapPresenter().getPickupMarker() != null) {
                pricingDialog.setMilesDriven(distanceInMiles(getMapPresenter().getPickupMarker().getPosition(), getMapPresenter().getCameraTarget()));
            }
            // The finishing check is repeated because initMapFragment and the dialog setup run
            // between the first check and show().
            if(!isFinishing()) {
                pricingDialog.show();
            }
        }
    }

    private void removeVanMarkers2() {

        LOGGER.debug("removeVanMarkers()");

        // The map presenter can be null, so each call on it is guarded. The location button and
        // the booking flags are reset either way.
        if (getMapPresenter() != null) getMapPresenter().removeVanMarkers();

        currentLocationButton.setTag(MapPinType.LOCATION);
        currentLocationButton.setImageResource(dc.micro_transit.R.drawable.bg_focus_map_btn);
        isBookingActive = false;
        stopWalkingPathUpdates();
        resetFlowStates();
        if (getMapPresenter() != null) getMapPresenter().updateMarkers();
    }

    private void requestShareConfiguration() {
        LOGGER.debug("Requesting share configuration");

        setLoadingState(true);
        new ShareConfigRequest(getCredentials(), getCityId2(), createRequestHeaders(), Arrays.asList(new String[]{"contact_us_email_address"}),
                response -> {
                    LOGGER.debug("Share configuration received");
                    // Any missing response or configuration value leads to
                    // sendFeedbackEmail(null), which is also what the error callback does.
                    if (response != null && response.getShareConfiguration() != null) {
                        String address = (String) response.getShareConfiguration().get("contact_us_email_address");
                        sendFeedbackEmail(address);
                    } else {
                        sendFeedbackEmail(null);
                    }
                },
                error -> {
                    LOGGER.debug("Share configuration: error " + error.getMessage());
                    sendFeedbackEmail(null);
                }).send();
    }

    private void requestProposalsAgain() {
        // With a ride schedule set, the prescheduled ride is validated again instead of requesting
        // fresh on-demand proposals.
        if (proposalController != null && proposalController.getRideSchedule2() != null) {
            requestPrescheduledRideValidation2(false);
        } else {
            requestProposal2("requestProposalsAgain");
        }
        if (getMapPresenter() != null) getMapPresenter().updateMarkers();
    }

    private void requestResendVerificationEmail() {
        Optional credentials = credentialsRepository.getCredentials();
        showProgressLayout2();
        // The request is sent only with stored credentials. Without them only a warning is logged,
        // and the progress layout already shown is not hidden here.
        if (credentials.isPresent()) {
            BaseRequest c = new ResendVerificationEmailRequest(credentials.isPresent() ? (Credentials) credentials.get() : null,
                    getCityId2(),
                    createRequestHeaders(),
                    response -> {
                        LOGGER.error("requestResendVerificationEmail SUCCEED");
                        // The verification state is copied into the cached rider account only when
                        // that account is loaded. The banner is hidden and the resent flag is set
                        // regardless.
                        if (ViaRiderApplication.getInstance().getDataComponent().getAccountData().getRiderAccount() != null) {
                            ViaRiderApplication.getInstance().getDataComponent().getAccountData().getRiderAccount()
                                    .setEmailVerificationState(response.getEmailVerificationState());
                        }

                        emailVerificationBanner.setVisibility(View.GONE);

                        emailVerificationRepository.setEmailResent(true);
                    },
                    error -> {
                        LOGGER.error("requestResendVerificationEmail onErrorResponse: " + error.getMessage());
                        hideProgressLayout2();
                        showErrorDialog((Throwable) error, (DialogInterface.OnClickListener) null);
                    }
            );
            c.send();
        } else {
            LOGGER.warning("requestResendVerificationEmail was called while user is not logged in");
        }
    }

    private void resetIfNotAccepted() {
        // The booking UI is reset only when the heartbeat status is neither ACCEPTED nor BOARDED,
        // so an ongoing ride keeps its UI.
        if (!RideStatus.ACCEPTED.equals(HeartBeatManager.getInstance().getCurrentRideStatus())
                && !RideStatus.BOARDED.equals(HeartBeatManager.getInstance().getCurrentRideStatus())) {
            resetBookingUi();
        }
    }

    private void clearRideState() {
        resetMapState();
        updateMapPadding(0);
        removeVanMarkers2();
        rideState = RideState.NONE;
        hideDropoffBubble();
        // This call is not null-checked, unlike the other getMapPresenter() calls, so the
        // presenter must exist here.
        getMapPresenter().reset();
        bookingInProgress2 = false;
        isPickupChanged = false;
    }

    private void restartHeartBeat() {
        LOGGER.debug("restartHeartBeat()");
        // The scheduled flag and any pending heartbeat runnable are cleared before starting again,
        // so only one heartbeat loop runs.
        heartBeatScheduled = false;
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacks(heartBeatRunnable);
        }
        startHeartBeat(false);
    }

    private void restartHeartBeat2() {
        restartHeartBeat();
    }

    protected void disableInfoWindowClicks() {
        MapWrapperLayout layout = mapWrapperLayout;
        if (layout != null && googleMap != null) {
            layout.setInfoWindowClickable(false);
            googleMap.setOnInfoWindowClickListener(null);
            if (isInfoWindowTouchEnabled()) {
                mapWrapperLayout.setInfoWindowTouchistener(infoWindowTouchListener);
            } else {
                mapWrapperLayout.setInfoWindowTouchistener(null);
            }
        }
    }

    protected void showProposalExpiredDialog() {
        // While an inbox check is pending, the expired dialog is not shown at all and
        // canShowExpiredPopup keeps its value.
        if (ViaRiderApplication.getInstance().isInboxCheckPending()) {
            return;
        }

        // Further expired popups are blocked, and any open dialog or pickup sheet is dismissed, so
        // only this dialog shows.
        canShowExpiredPopup = false;
        if (currentDialog2 != null && currentDialog2.isShowing()) {
            currentDialog2.dismissSafely();
        }
        if (pickupBottomSheet != null && pickupBottomSheet.isShowing()) {
            pickupBottomSheet.dismissSafely();
        }

        currentDialog2 = DialogUtils.showAlert(this,
            getString(dc.micro_transit.R.string.proposal_expired),
            getString(via.rider.infra.R.string.yes),
            (dialogInterface, i) -> {
                LOGGER.debug("BOOK_FLOW, proposal expired dialog. click on 'request new'");
                requestProposalsAgain();
            },
            getString(via.rider.infra.R.string.no),
            (dialogInterface, i) -> {
                // Declining drops the active request and the booking flag, and hides the overlay
                // unless a ride is active.
                activeRequest = null;
                bookingInProgress = false;
                LOGGER.debug("BOOK_FLOW, confirmProposalExpired: hideCancelProposalButton");
                hideOverlayUnlessRideActive();
            }, false);
    }

    /**
     * Disables all views while the user sets the drop off or pick up address on the map
     */
    protected void disableViewsWhilePickupDropoff() {
        LOGGER.debug("SUGGESTIONS_ISSUES, disableViewsWhileSettingPickupDropoff");
        getPickupDropoffAddressController().disableViews();
        getMapPresenter().disableViews();
        mapController.disableViews();
        proposalController.disableRecyclerView();
    }

    protected void refreshBookingViews() {
        showProgressLayout2();
    }

    /**
     * Invoked whenever the user gets back from setting the drop off or pick up address
     */
    protected void enableViewsAfterPickupDropoffSet() {
        LOGGER.debug("SUGGESTIONS_ISSUES, enableViewsAfterPickupDropoffSet");
        getPickupDropoffAddressController().enableViews();
        if (getMapPresenter() != null) getMapPresenter().enableViews();
        mapController.enableViews();
        getPickupDropoffButtonsController().setPickupButtonEnabled(true);
        getPickupDropoffButtonsController().setDropoffButtonEnabled(true);
        getPickupDropoffButtonsController().setConfirmButtonEnabled(true);
        getPickupDropoffButtonsController().setConfirmButtonEnabled(true);
        proposalController.enableRecyclerView();
    }

    public void hideAcceptedProposal() {

        getAcceptedProposalController().hide();
        rideController.updateButtons(false, false, false);
    }

    public AcceptedProposalController getAcceptedProposalController() {
        // The controller is created lazily from layout views on first access. Callers must not use
        // it before the content view is set.
        if (acceptedProposalController == null) {
            AcceptedProposalView acceptedProposalView = (AcceptedProposalView)this.findViewById(dc.micro_transit.R.id.accepted_proposal_layout);
            acceptedProposalController = new AcceptedProposalController(acceptedProposalView, (View)this.findViewById(dc.micro_transit.R.id.ivWfrSupportCenterBtn));
        }

        return acceptedProposalController;
    }

    public void expandBottomSheet() {
        showWavButton(true);
    }

    public void fetchProfilePaymentAccountData() {
        LOGGER.debug("PROFILES, getAccountDataForProfilePaymentView");
        rideController.showLoading(true);
        // The pricing loading state is shown only while the proposal timer runs, so there is no
        // spinner without a live proposal.
        if(proposalController.isProposalTimerActive()) {
            proposalController.setPricingLoading(true);
        }
        fetchRideStatus(new RequestFailureInvestigation(MapActivity.class, "getAccountDataForProfilePaymentView"));
    }

    protected void stopHeartbeatAndClear() {
        if (rideCounterRepository != null)
            rideCounterRepository.drop();

        if (credentialsRepository != null) {
            credentialsRepository.drop();
        }

        if (rideDetailsRepository != null) {
            rideDetailsRepository.drop();
        }

        if (rideRepository != null) {
            LOGGER.debug("BOOK_FLOW, clearRideRepositories() 3");
            clearRideRepositories2();
        }

        // The repositories are dropped before the heartbeat stops and the session logs out, so
        // nothing from the old session remains.
        stopHeartBeat();

        LOGGER.error("stopHeartbeat before star");
        SessionLogoutUtils.logout(this);
    }

    /**
     * Top inset for panning and zooming.
     *
     * @return top inset in pixels
     */
    public int getTopInset() {
        final int unadjustedInset = ActivityUtil.getStatusBarHeight(this);

        // The status bar height plus the ride controller's top height, or only the status bar
        // height if no ride controller exists. For example, a 24 px status bar and a 100 px top
        // height give 124.
        return rideController != null? unadjustedInset + rideController.getTopHeight() : unadjustedInset;
    }


    public void resetPickupDropoffState() {
        getPickupDropoffButtonsController().reset();
        proposalController.cancelProposalTimer();
    }

    /**
     * Bottom inset for panning and zooming.
     *
     * @return bottom inset in pixels
     */
    public int getBottomInset() {
        // This starts from the status bar height, the same as the top inset, and adds the ride
        // controller's bottom height when the controller exists.
        final int unadjustedInset = ActivityUtil.getStatusBarHeight(this);
        return rideController != null? unadjustedInset + rideController.getBottomHeight() : unadjustedInset;
    }

    public ProposalButtonsController getPickupDropoffButtonsController() {
        if (proposalButtonsController == null) {
            // This is built lazily and needs rideController and the accepted-proposal views, so it
            // must not be called before they exist.
            proposalButtonsController = new ProposalButtonsController(
                    (CustomButton) findViewById(dc.micro_transit.R.id.pick_up_button),
                    (CustomButton) findViewById(dc.micro_transit.R.id.drop_off_button),
                    (CustomButton) findViewById(dc.micro_transit.R.id.confirm_proposal_button),
                    rideController.getActionButton(),
                    this.getAcceptedProposalController().getPrimaryView(),
                    this.getAcceptedProposalController().getSecondaryView(),
                    (RelativeLayout) findViewById(dc.micro_transit.R.id.bottomButtonsLayout));
        }
        return proposalButtonsController;
    }

    public void sendRideFeedbackRequest() {
        withAuthCredentials(new ActionCallback<Credentials>() {
            @Override
            public void call(Credentials credentials) {
                new RideFeedbackRequest(credentials,
                        getCityId2(),
                        (Long) rideRepository.getRideId().orElse(null),
                        createRequestHeaders(),
                        getRideOptionsModel(),
                        new CancelFeeResponseListener(),
                        new RideStatusErrorListener()
                ).send();
            }
        });
    }

    public ExpenseCodeMandatoryController getExpenseCodeController() {
        if (expenseController == null) {
            expenseController = new ExpenseCodeMandatoryController(this, (ExpenseCodeMandatoryView) findViewById(dc.micro_transit.R.id.expenseCodeMandatoryView));
        }
        return expenseController;
    }

    public TripPointType getRideStatusType() {
        return addressType;
    }

    public int getBottomButtonsHeight() {
        View buttonsLayout = findViewById(dc.micro_transit.R.id.bottomButtonsLayout);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // The layout is measured at the exact screen width with the screen height as its limit, so
        // a height is returned even before the layout has been drawn.
        buttonsLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        return buttonsLayout.getMeasuredHeight();
    }

    public int getBottomSheetOffset() {
        if (getPickupDropoffAddressController().isExpanded()) {
            // When expanded, the offset also includes the map controller's height. Both branches
            // add the top inset.
            return getPickupDropoffAddressController().getExpandedHeight() + mapController.getHeight() + getTopInset();
        } else {
            return getPickupDropoffAddressController().getCollapsedHeight() + getTopInset();
        }
    }

    public PickupDropoffPresenter getPickupDropoffAddressController() {
        // This stays null until googleApiClient exists, so callers can get null during early
        // setup.
        if (mapController2 == null && googleApiClient != null) {
            mapController2 = new PickupDropoffPresenter((PickupDropoffAddressView) findViewById(dc.micro_transit.R.id.pickupDropoffView), googleApiClient);
        }
        return mapController2;
    }

    protected RideSupplier getRideOptionsModel() {
        return mapProvider;
    }

    public RideRouteMap getMapCameraController() {
        // This is created only once a GoogleMap is available, so it returns null before the map is
        // ready.
        if (cameraPaddingController == null) {
            GoogleMap map = googleMap;
            if (map != null) {
                cameraPaddingController = new RideRouteMap(this, map);
            }
        }
        return cameraPaddingController;
    }


    @Override
    public void onMapRefresh() {
        super.onMapRefresh();
        getMapPresenter().setButtonMode(getPickupDropoffButtonsController().getButtonMode());
    }

    protected ServicePolygon getServicePolygonAtCamera() {
        LatLng cameraTarget = getMapPresenter().getCameraTarget();
        LOGGER.debug("getServicePolygonOnCameraLocation cameraTarget=" + cameraTarget);
        return findPolygonForLocation(cameraTarget);
    }

    protected void handleWavAppExtras() {
        String wavAppToOpen = null;

        // The package extra takes priority over the web URL extra when picking what to open.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA"))) {
            wavAppToOpen = getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA");
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA"))) {
            wavAppToOpen = getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA");
        }

        if (wavAppToOpen != null) {
            String wavAppPackage;
            if (TextUtils.isEmpty(getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA"))
                    && TextUtils.isEmpty(getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA"))) {
                wavAppPackage = "com.dctc.rider"; // WAV app id is used only if no app params
            } else {
                wavAppPackage = getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA");
            }
            String wavAppWebUrl = getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA");
            // Both the package and the web URL are passed, so the launcher gets the URL even when
            // a package is also set.
            EmailIntentBuilder.launchApp(this, wavAppPackage, wavAppWebUrl);
        }

        // Both WAV extras are cleared whether or not an app was launched, so the launch happens at
        // most once per intent.
        getIntent().removeExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA");
        getIntent().removeExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA");
    }

    @Override
    protected String getCurrentAddress() {
        String address = null;
        // Returns null when addressType is neither PICKUP nor DROPOFF.
        if (TripPointType.PICKUP.equals(addressType)) {
            address = originAddress;
        } else if (TripPointType.DROPOFF.equals(addressType)) {
            address = destinationAddress;
        }
        return address;
    }

    public void refreshMapOverlay() {
        if (getMapPresenter() != null) getMapPresenter().refresh();
    }

}
