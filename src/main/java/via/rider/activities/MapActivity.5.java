package via.rider.activities;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.PermissionDialog;
import via.rider.components.ViaDrawerLayout;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.InRidePresenter;
import via.rider.controllers.MarkerController;
import via.rider.controllers.PickupDropoffAddressController;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.dialog.BoardRideAnnouncementDialog;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.eventbus.event.AddressChangedEvent;
import via.rider.eventbus.event.AllCameraMoveListenersCalledEvent;
import via.rider.eventbus.event.AutocompleteZoomModeCancelEvent;
import via.rider.eventbus.event.BuyViaPassEvent;
import via.rider.eventbus.event.CancelProposalEvent;
import via.rider.eventbus.event.ItemListEvent;
import via.rider.eventbus.event.PanelState;
import via.rider.eventbus.event.PingEvent;
import via.rider.eventbus.event.ProposalExpiredEvent;
import via.rider.eventbus.event.RideStage;
import via.rider.eventbus.event.RouteEvent;
import via.rider.eventbus.event.SearchEvent;
import via.rider.eventbus.event.ShareEvent;
import via.rider.eventbus.event.TripListEvent;
import via.rider.fragments.MenuFragment;
import via.rider.frontend.entity.request.RideRequest;
import via.rider.frontend.entity.ride.Proposal;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.BoardRideRequest;
import via.rider.frontend.request.ProposalRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.OnBoardingResponse;
import via.rider.frontend.response.PaymentMethodResult;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.bus.HeartBeatManager;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.ActivityLifecycleAware;
import via.rider.listeners.DrawerItemSelectedListener;
import via.rider.listeners.MapCameraListener;
import via.rider.callbacks.BoundsCallback;
import via.rider.model.Favorite;
import via.rider.model.LocationAnalytics;
import via.rider.model.StopType;
import via.rider.model.TripPointType;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.TravelReasonRepository;
import via.rider.transit.itinerary.time.ItineraryTime;
import via.rider.util.DialogUtils;
import via.rider.util.SupportJsonBuilder;

public class MapActivity extends AddressSearchActivity implements DrawerItemSelectedListener,
        MenuFragment.Listener, MapCameraListener, BoundsCallback, ActivityLifecycleAware {

    /**
     * Logger
     */
    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);

    protected SuggestedProposalPresenter proposalController;

    protected AcceptedProposalController acceptedProposalController;

    protected View contentView;

    protected PickupDropoffAddressController mapController2;
    protected InRidePresenter bookingController;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected MarkerController inRideController;
    protected ABTestingRepository abTestingRepository;

    protected RideProposalRepository rideProposalRepository;
    private EmailVerificationRepository emailVerificationRepository;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    private LastProposalInfoRepository lastProposalInfoRepository;
    protected PermissionDialog permissionDialog;
    TravelReasonRepository travelReasonRepository;
    private GenericBottomSheetView bottomSheetView;
    private ProposalRequest proposalRequest;
    private String pendingAction;
    protected Long selectedProposalId;
    private boolean heartbeatInitialized;
    private DefaultAnnouncementDialog announcementDialog;
    protected Proposal selectedProposal;
    protected RideRequest activeRequest;
    protected ViaDrawerLayout drawerLayout;
    private Optional<String> pendingMessage = Optional.empty();
    protected boolean bookingRequested = false;
    private TripPointType addressType = TripPointType.PICKUP;
    private boolean cameraIdle = false;
    private String selectedTravelReason = "Other";
    protected boolean acceptingProposal = false;
    protected boolean bookingInProgress = false;
    private boolean repositoriesCleared = false;
    private boolean pendingRefresh = false;
    protected LocationAnalytics locationAnalytics = new LocationAnalytics();
    protected boolean driverSearchActive = false;
    boolean searchCancelled = false;
    private boolean rideStatusChanged = false;
    protected boolean proposalExpired = false;
    protected boolean confirmingProposal = false;
    private PanelState bottomSheetState = PanelState.COLLAPSE;

    private class RideFeedbackDetailsListener implements ResponseListener<RideFeedbackDetailsResponse> {
        @Override
        public void onResponse(RideFeedbackDetailsResponse response) {
            // The activity may already be finishing when the response arrives, so the loading
            // dialog is dismissed only while it is still attached and showing.
            if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // A null or empty feedback text skips the alert. Both branches end in a ride status
            // refresh, and with feedback text the refresh waits until the user taps the alert.
            if (response.getFeedbackText() != null && !TextUtils.isEmpty(response.getFeedbackText())) {
                DialogUtils.showAlert(MapActivity.this, response.getFeedbackText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshRideStatus(new RequestFailureInvestigation(getClass(),
                                "OnRideFeedbackDetailsResponse::showAlertDialog"));
                    }
                });
            }
            else {
                refreshRideStatus(new RequestFailureInvestigation(RideFeedbackDetailsListener.class,
                        "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }

    private class HeartbeatResponseListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse response) {
            processHeartBeatResponse2(response);
            // Listeners get the current value of rideStatusChanged, not a flag derived from this
            // response.
            forwardRideStatusToListeners(response, rideStatusChanged);
        }
    }

    class BookFlowErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 19");
            // The top views are re-enabled and activeRequest is cleared before any error handling,
            // so every error type leaves the booking flow unlocked.
            enableViewsAfterPickupDropoffSet();
            activeRequest = null;
            // Rethrowing the error routes it to the matching catch by its runtime type. The more
            // specific AuthError and TException catches must stay ahead of APIError, or they would
            // never be reached.
            try {
                throw error;
            }
            catch (AuthError authError) {
                AuthErrorHandler.handleAuthError(MapActivity.this, authError);
            }
            catch (TException tException) {
                // A TException with an empty message resets nothing and shows no dialog.
                if (!TextUtils.isEmpty(tException.getMessage())) {
                    resetIfNotAccepted();
                    showErrorDialog(tException, null);
                }
            }
            catch (APIError apiError) {
                showRequestError(null, null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGGER.debug("onActivityResult()");
        switch (requestCode) {
            case 5: {
                if (resultCode == RESULT_OK) {
                    // This reads the result extra without checking data for null, so an OK result
                    // must always carry the favorite extra.
                    Favorite favorite = (Favorite) data.getSerializableExtra("result.favorite.extra");
                    HashMap<String, String> favoriteAttributes = new HashMap<>();
                    favoriteAttributes.put("favorite_option", "Dropoff suggestion bar");
                    int favoriteType = favorite.getType();
                    favoriteAttributes.put("favorite_type",
                            favoriteType == 1 ? "Work" : favoriteType == 2 ? "Home" : "Other");
                    EventsLogger.logCustomProperty("addfavorite", MParticle.EventType.Other, favoriteAttributes);
                }
                break;
            }

            case 20: {
                if (resultCode == RESULT_OK) {
                    LOGGER.debug("PROFILES, CHANGE_PAYMENT_METHOD_REQUEST_CODE");
                    reloadProfiles(false);
                }
                break;
            }

            case 3124: {
                if (resultCode == RESULT_OK) {
                    LOGGER.debug("CHECK_LOGOUT, logout");
                    logout();
                }
                break;
            }

            case 7:
            case 8:
            case 10: {
                if (resultCode == RESULT_OK) {
                    updateRideCreditBalance(data.getStringExtra("via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE"));
                }
                break;
            }

            case 9: {
                LOGGER.debug("SHARED_TAXI_LOG, SEARCH_FOR_DRIVER_REQUEST_CODE");
                LOGGER.debug("BOOK_FLOW, enable confirm proposal button, SearchForDriverActivity result");
                // This flag is cleared on every result for this request code, including the
                // untouched result code 3. The confirm button is re-enabled at the end of this
                // case for the same reason.
                confirmingProposal = false;
                if (resultCode == RESULT_CANCELED) {
                    searchCancelled = true;
                    driverSearchActive = false;
                    getPickupDropoffButtonsController().restoreProposal(proposalController.getCurrentProposal());
                    // On cancel, the proposal is restored in the buttons controller before the
                    // ride repository is dropped, so the user returns to the proposal they had
                    // picked.
                    rideRepository.drop();
                    LOGGER.debug("mRideRepository.drop() called in onActivityResult. case RiderConsts.SEARCH_FOR_DRIVER_REQUEST_CODE. resultCode == RESULT_CANCELED");
                    // The extra is read only when data exists and contains it. A missing extra
                    // counts as false.
                    if (data != null && data.hasExtra("gotFTTGError")
                            && data.getBooleanExtra("gotFTTGError", false)) {
                        LOGGER.debug("BOOK_FLOW, cancel timer, Stop the timer: we got an error AND there\u2019s only 1 proposal, send the user back to setting dropoff");
                        updateProposalViews();
                        String noDriverMessage = data.getStringExtra("noAvailableDriverMessage");
                        handleSearchForDriverResult(data);
                        DialogUtils.showAlert(this, noDriverMessage, null);
                    }
                    else if (proposalExpired && proposalController.getProposalCount() > 1) {
                        showProposalExpiredDialog();
                        LOGGER.debug("BOOK_FLOW, keep the user on the proposal screen and show proposal expired popup");
                    }
                    else {
                        LOGGER.debug("BOOK_FLOW, keep the timer and keep the user on the proposal screen");
                        handleSearchForDriverResult(data);
                        updateProposalViews();
                    }
                }
                // result code 3 leaves the proposal state untouched
                else if (resultCode != 3) {
                    LOGGER.debug("case RiderConsts.SEARCH_FOR_DRIVER_REQUEST_CODE. else part");
                    // Every result other than cancel or 3 clears the selected proposal and stops
                    // its timer before the accepted ride state is applied.
                    selectedProposalId = null;
                    selectedProposal = null;
                    LOGGER.debug("BOOK_FLOW, cancel timer, IMMEDIATE type");
                    stopProposalTimer(true);
                    updateProposalViews();
                    hideProposalViews();
                    getExpenseCodeController().hide();
                    // In this branch data is dereferenced without a null check, so callers must
                    // return an intent here.
                    HeartBeatResponse heartBeatResponse = (HeartBeatResponse) data.getSerializableExtra("heartBeat");
                    RideSupplier rideSupplier = (RideSupplier) data.getSerializableExtra("rideSupplier");
                    boolean showBoardingPass = data.getBooleanExtra("showBoardingPass", false);
                    LOGGER.debug("ACCEPTED_PROPOSAL, search for driver handleAcceptedProposal: " + rideSupplier);
                    if (heartBeatResponse != null) {
                        // The passenger count flag is passed as null, not false, when the response
                        // carries no change info, so "unknown" stays separate from "disabled".
                        handleRideStatus(heartBeatResponse.getCurrentRideDetails(), true, rideSupplier, showBoardingPass,
                                heartBeatResponse.getPassengerCountChangeInfo() != null
                                        ? Boolean.valueOf(heartBeatResponse.getPassengerCountChangeInfo().isPassengerCountChangeEnabled())
                                        : null);
                        LOGGER.debug("VanMarker: update markers from SearchingForDriverActivity");
                        // Listeners are forced to treat this as a status change (true), so markers
                        // update even when the status matches the last heartbeat.
                        forwardRideStatusToListeners(heartBeatResponse, true);
                        updateRideDetails(heartBeatResponse, heartBeatResponse.getCurrentRideDetails());
                    }
                    if (heartBeatResponse != null && !TextUtils.isEmpty(heartBeatResponse.getLongEtaDissMsg())) {
                        LOGGER.debug("onActivityResult() after driver accept calling showEtaDelayDialog");
                        showEtaDelayDialog(heartBeatResponse.getLongEtaDissMsg(), rideSupplier);
                    }
                    // An action deferred while searching for a driver runs only after the accepted
                    // ride state has been applied above.
                    if (!TextUtils.isEmpty(pendingAction)) {
                        handlePendingAction();
                    }
                }
                enableConfirmProposalButton(true);
                break;
            }

            case 11:
            case 12: {
                if (resultCode == RESULT_OK && data != null
                        && data.hasExtra("via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA")
                        && data.getBooleanExtra("via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA", false)) {
                    // The drawer is closed only for an OK result that explicitly sets the pickup
                    // time extra to true.
                    if (drawerLayout != null && drawerLayout.isAnyDrawerOpen()) {
                        drawerLayout.closeDrawers();
                    }
                }
                break;
            }

            case 14: {
                if (resultCode == RESULT_OK) {
                    refreshRideStatus(new RequestFailureInvestigation(MapActivity.class, "onActivityResult"));
                    if (data != null && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")) {
                        DialogUtils.showAlert(this,
                                ((PaymentMethodResult) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD"))
                                        .getMessage());
                    }
                }
                break;
            }

            case 15: {
                if (resultCode == RESULT_OK) {
                    // Both timestamps are in milliseconds. A missing timestamp reads as -1, which
                    // marks the range as not set through the rideTimestamp > 0 flag.
                    long rideTimestamp = data.getLongExtra("public_transport_ride_timestamp", -1L);
                    long rideEndTimestamp = data.getLongExtra("public_transport_ride_end_timestamp", -1L);
                    long walkingTimeSeconds = data.getLongExtra("walking_time_to_wlp", 0L);
                    // The walking time arrives in seconds and is converted before subtracting. For
                    // example, a ride at 1,000,000 ms with 300 s of walking gives a pickup time of
                    // 700,000 ms. If the ride timestamp is missing, the result is negative.
                    long pickupTime = rideTimestamp - TimeUnit.SECONDS.toMillis(walkingTimeSeconds);
                    ItineraryTime.Range itineraryRange = new ItineraryTime.Range(rideTimestamp > 0L, rideTimestamp, rideEndTimestamp);
                    proposalController.setItineraryTime(itineraryRange);
                    // The pickup time is applied only after the proposals have refreshed, so the
                    // refresh cannot overwrite it.
                    refreshProposals(result -> proposalController.setPickupTime(pickupTime));
                }
                break;
            }

            case 16: {
                // Here data is read without a null check, so an OK result must carry an intent.
                if (resultCode == RESULT_OK && data.getBooleanExtra("CLOSE_PROPOSALS", false)) {
                    if (permissionDialog != null) {
                        permissionDialog.dismiss();
                    }
                    resetBookingUi();
                }
                break;
            }

            default: {
                break;
            }
        }
        // The superclass sees every result after the cases above, including the default case.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressChanged(AddressChangedEvent event) {
        // Address labels are applied only while the activity is active.
        if (isActive()) {
            if (event.getPlace() == StopType.PICKUP) {
                getPickupDropoffButtonsController().setPickupAddress(event.getLabel());
            }
            else if (event.getPlace() == StopType.DROPOFF) {
                getPickupDropoffButtonsController().setDropoffAddress(event.getLabel());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAllCameraMoveListenersCalled(AllCameraMoveListenersCalledEvent event) {
        LOGGER.debug("CAM_LISTENER, AllCameraMoveListenersCalledEvent");
        // The camera listener is re-registered only when pickup or dropoff can still be set and a
        // map controller exists.
        if (canSetPickupDropoff() && getMapController() != null) {
            getMapController().addCameraMoveListener((MapCameraListener) this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        updateMapPadding(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutocompleteZoomModeCancelEvent(AutocompleteZoomModeCancelEvent event) {
        LOGGER.debug("AUTOCOMPLETE_ZOOM, onAutocompleteZoomModeCancelEvent");
        if (canSetPickupDropoff()) {
            LOGGER.debug("AUTOCOMPLETE_ZOOM, AutocompleteZoomModeCancelEvent");
            final PickupDropoffAddressController modeController = getPickupDropoffAddressController();
            // Refreshing is turned off before leaving zoom mode, so the camera move from exiting
            // zoom does not trigger an address refresh.
            modeController.setCanRefresh(false);

            getMapController().exitZoomMode();

            refreshMapOverlay();

            if (event.isRestoreRequested()) {
                if (inRideController != null) {
                    inRideController.refreshMarkers();
                    // Ride markers are shown only when a route is displayed. Otherwise they are
                    // set invisible rather than gone.
                    inRideController.setMarkersVisibility(getMapController() != null && getMapController()
                            .isRouteShown() ? View.VISIBLE : View.INVISIBLE);

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        LOGGER.debug("onBackPressed()");
        final RideStage rideStage = getPickupDropoffButtonsController().getRideStage();

        // Back presses are handled in priority order: drawer, expanded bottom sheet, accepted
        // proposal, booking in progress, dropoff step, booked ride details, and finally the exit
        // prompt. Only the first match acts.
        if (drawerLayout != null && drawerLayout.isAnyDrawerOpen()) {
            drawerLayout.closeDrawers();
        }
        else if (bottomSheetView != null && bottomSheetView.isExpanded()) {
            bottomSheetView.setState(5);
        }
        else if (acceptedProposalController.isOpen()) {
            acceptedProposalController.close();
        }
        else if (bookingInProgress) {
            // With an expired proposal, back restarts the driver search only if a sticky expiry
            // event is still held. Otherwise back does nothing here.
            if (proposalController != null && proposalController.isExpired()) {

                ProposalExpiredEvent proposalExpiredEvent = ViaRiderApplication.getInstance()
                        .getServiceComponent().getStickyEvent(ProposalExpiredEvent.class);
                if (proposalExpiredEvent != null) {
                    startSearchingForDriver();
                }
            }
            else {
                onCancelProposal(null);
            }
        }
        else if (rideStage.equals(RideStage.PU_DO) && addressType
                .equals(TripPointType.DROPOFF)) {
            resetBookingUi();
        }
        else if (bookingController != null && rideStage.equals(RideStage.BOOKED)
                && (bookingController.isDetailsOpen() || bottomSheetState.equals(PanelState.EXPAND))) {
            // When both the details and the expanded panel are open, only the details are closed
            // on this press.
            if (bookingController.isDetailsOpen()) {
                bookingController.setDetailsState(4);
            } else if (bottomSheetState.equals(PanelState.EXPAND)) {
                bookingController.collapsePanel();
            }
        }
        else if (rideStage.equals(RideStage.PU_DO) && addressType
                .equals(TripPointType.PICKUP) || rideStage.equals(RideStage.BOOKED)) {
            DialogUtils.showAlert(this, getString(dc.micro_transit.R.string.wish_to_exit),
                    getString(via.rider.infra.R.string.yes), (dialogInterface, which) -> {
                        // An in-flight proposal request is cancelled before finishing, so its
                        // response does not arrive after the activity is gone.
                        if (this.proposalRequest != null) {
                            LOGGER.debug("CHECK_DO_ISSUE, Cancel ProposalRequest, isCancelled = " + this.proposalRequest
                                    .isCancelled() + ", isExecuted = " + this.proposalRequest.isExecuted());
                            this.proposalRequest.cancel();
                        }

                        finish();
                    }, getString(via.rider.infra.R.string.no), null, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoardRideClicked(ShareEvent event) {

        // When offline, the loading state is cleared here, since no request will be sent to clear
        // it.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, null);
            getAcceptedProposalController().setLoading(false);
            return;
        }

        LOGGER.debug("onBoardRideClicked()");
        showProgressLayout2();

        // remove keyboard
        KeyboardUtils.hideKeyboard(this);

        // A missing ride id is sent as null, not as an error.
        withAuthCredentials(callback -> new BoardRideRequest(getWhoAmI(),
                getCityId(), rideRepository.getRideId().orElse(null), getClientDetails(),
                new ResponseListener<OnBoardingResponse>() {
                    @Override
                    public void onResponse(final OnBoardingResponse onBoardingResponse) {
                        final Announcement announcement = onBoardingResponse.getAnnouncement();
                        if (announcement != null && announcement.isValid()) {
                            new BoardRideAnnouncementDialog(MapActivity.this, announcement, null).show();
                        }
                        getAcceptedProposalController().setLoading(false);
                        resumeHeartbeat();
                        hideProgressLayout2();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(final APIError error) {
                        try {
                            throw error;
                        }
                        catch (AuthError authError) {
                            AuthErrorHandler.handleAuthError(MapActivity.this, authError);
                        }
                        catch (RideStatusError rideStatusError) {
                            DialogUtils.showAlert(MapActivity.this, rideStatusError.getMessage(), (dialog, which) -> {
                                // Do Nothing
                            });
                        }
                        catch (APIError apiError) {
                            // The heartbeat resumes only after the user dismisses the error
                            // dialog. AuthError and RideStatusError do not resume it here.
                            showErrorDialog(apiError, (dialog, which) -> {
                                LOGGER.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
                                resumeHeartbeat();
                            });
                        }
                        hideProgressLayout2();
                    }
                }).send());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyViaPass(BuyViaPassEvent event) {
        startViaPassActivity(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelAcceptedProposal(PingEvent event) {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, null);
            // The cancel button is re-enabled when offline, so the user can retry after
            // reconnecting.
            getPickupDropoffButtonsController().setCancelEnabled(true);
            return;
        }

        trackRideProperties("Cancel_ride_request");
        // Without a ride id there is nothing to cancel on the server. Local ride state is cleared
        // and the heartbeat resumes.
        if (!rideRepository.getRideId().isPresent()) {
            LOGGER.error("onCancelAcceptedProposal ! mRideRepository.getRideId().isPresent()");
            LOGGER.debug("BOOK_FLOW, clearRideRepositories() 4");
            clearRideRepositories2();
            hideMapOverlays();
            LOGGER.debug("Calling sendExtraHeartbeat() 4");
            resumeHeartbeat();
        }
        else {
            LOGGER.debug("onCancelAcceptedProposal()");
            showProgressLayout2();

            // With a ride id, cancellation continues through the ride feedback request. Its
            // listener refreshes the ride status afterwards.
            sendRideFeedbackRequest();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelProposal(final CancelProposalEvent event) {
        LOGGER.debug("showCancelRequestDialogifPossible()");
        // An expired proposal is never cancelled from here. The driver search restarts only when
        // the sticky expiry event is present, and the method returns either way.
        if (proposalController != null && proposalController.isExpired()) {
            final ProposalExpiredEvent proposalExpiredEvent
                    = ViaRiderApplication.getInstance().getServiceComponent().getStickyEvent(ProposalExpiredEvent.class);
            if (proposalExpiredEvent != null) {
                startSearchingForDriver();
            }
            return;
        }

        // This guard blocks re-entry while a cancel confirmation is pending. The flag is set just
        // before the dialog opens.
        if (acceptingProposal) {
            return;
        }

        // While expense codes are shown, a cancel either confirms discarding the selection or
        // collapses the expanded list. The proposal itself is not cancelled.
        if (getExpenseCodeController().isShown()) {
            if (getExpenseCodeController().hasSelection()) {
                confirmCancelProposalDialog(confirmed -> {
                    if (confirmed) {
                        LOGGER.debug("BOOK_FLOW, confirm cancel proposal: confirmed. "
                                + "Hide expense codes");
                        getExpenseCodeController().hide();
                        getPickupDropoffButtonsController().resetButtons();
                        if (getMapController() != null) {
                            getMapController().clearProposalRoute();
                        }

                    }
                });
            }
            else if (getExpenseCodeController().isExpanded()) {
                getExpenseCodeController().collapse();
            }
        }
        else {
            final Map<String, String> eventAttributes = new HashMap<>();
            // The ride id and status are logged only when present, so the event may carry no
            // attributes at all.
            if (rideRepository.getRideId().isPresent()) {
                eventAttributes.put("ride_id",
                        String.valueOf(rideRepository.getRideId().orElse(null)));
            }
            if (HeartBeatManager.getInstance().getCurrentRideStatus() != null) {
                eventAttributes.put("ride_status", HeartBeatManager.getInstance()
                        .getCurrentRideStatus().name());
            }

            EventsLogger.logCustomProperty("proposal cancelled", MParticle.EventType.Transaction,
                    eventAttributes);
            // The flag is raised before the dialog, so repeated cancel events are ignored until it
            // is cleared.
            acceptingProposal = true;
            confirmCancelProposalDialog((ActionCallback) null);
        }
    }


    @Subscribe
    public void onCenterOnCurrentLocationCalled(SearchEvent event) {
        // The location source is recorded only while pickup is being set.
        if (addressType.equals(TripPointType.PICKUP)) {
            locationAnalytics.setSource("current location");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeConfirmProposalButtonText(RouteEvent event) {
        getPickupDropoffButtonsController();
        event.getRoute();
        throw null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePassengersConfirm(TripListEvent event) {

        String pastPassengersCountJson = SupportJsonBuilder.toPassengersCountJson(event.getPastTrips());
        String futurePassengersCountJson = SupportJsonBuilder.toPassengersCountJson(event.getFutureTrips());

        // The change is logged whenever plus-one types are disabled. When they are enabled, it is
        // logged only if the passenger breakdown changed between past and future trips.
        if (!featureManager.isPlusOneTypesEnabled() || !pastPassengersCountJson.equals(futurePassengersCountJson)) {
            logPaxChange("change_pax_confirm", event.getPassengerCountBefore(), event.getPassengerCountAfter(),
                    rideRepository.getRideId().orElse(null), null, null,
                    SupportJsonBuilder.toPassengersCountJson(event.getPastTrips()),
                    SupportJsonBuilder.toPassengersCountJson(event.getFutureTrips()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePassengersStart(ItemListEvent event){
        Long rideId = rideRepository.getRideId().orElse(null);
        String passengerTypes = SupportJsonBuilder.toPassengersCountJson(event.getItems());
        EventsLogger.logCustomProperty("change_pax_start", MParticle.EventType.Transaction, new HashMap<String, String>() {{
            put("num_of_pax", String.valueOf(event.getCount()));
            // Pax types are added only when the JSON could be built.
            if (passengerTypes != null) {
                put("pax_types", passengerTypes);
            }
            // Without a ride id, the change happens during pickup and dropoff setup. With one, the
            // ride id is logged along with the "wfr" phase.
            if (rideId == null) {
                put("phase", "set_pu_do");
            }
            else {
                put("phase", "wfr");
                put("ride_id", String.valueOf(rideId));
            }
        }});
    }
}
