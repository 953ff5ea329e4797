package via.rider.activities;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.mparticle.MParticle;

import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.activities.routes.model.RouteViewModel;
import via.rider.components.PermissionDialog;
import via.rider.components.proposal.ProposalType;
import via.rider.controllers.DropoffSuggestionsController;
import via.rider.controllers.MarkerController;
import via.rider.controllers.PickupDropoffPresenter;
import via.rider.controllers.ProposalButtonsController;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.controllers.ToolbarController;
import via.rider.dialog.AnnouncementDialog2;
import via.rider.dialog.AnnouncementPopupDialog;
import via.rider.dialog.BoardingPassDialog;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.dialog.ManualSelectionDialog;
import via.rider.dialog.TripTypeListDialog;
import via.rider.fragments.SideMenuFragment;
import via.rider.frontend.entity.action.PaymentAction;
import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.geo.LocationType;
import via.rider.frontend.geo.PlaceLocation;
import via.rider.frontend.entity.location.ServiceArea;
import via.rider.frontend.model.billing.PaymentNonce;
import via.rider.frontend.ride.model.BookingMode;
import via.rider.frontend.ride.model.LabeledLocation;
import via.rider.frontend.ride.model.RideProposal;
import via.rider.model.RideState;
import via.rider.frontend.ride.model.RideStatusInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.TravelReasonDetailsRequest;
import via.rider.frontend.request2.DefaultCityRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.FeedbackResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PreScheduleRideResponse;
import via.rider.frontend.response.RideProposalResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.Optional;
import via.rider.interfaces.LocationUpdateListener;
import via.rider.interfaces.MapScreenListener;
import via.rider.interfaces.RideFlowListener;
import via.rider.interfaces.dialog.DialogResultListener;
import via.rider.managers.BatteryEfficiencyManager;
import via.rider.managers.EventTimeTracker;
import via.rider.bus.HeartBeatManager;
import via.rider.model.AddressMode;
import via.rider.model.AddressSet;
import via.rider.model.LocationSelectionAnalytics;
import via.rider.model.StopType;
import via.rider.model.SuggestionSource;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentRequest;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.util.DialogUtils;
import via.rider.util.ScheduledTaskHelper;
import via.rider.util.SessionTimer;

public class MapActivity extends AddressSearchActivity implements MapScreenListener, SideMenuFragment.Listener,
        RideFlowListener, DialogResultListener, LocationUpdateListener {

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);

    protected ToolbarController rideController;
    protected DropoffSuggestionsController mapController;
    private AnimationDrawable progressAnimation;
    protected SuggestedProposalPresenter proposalController;

    protected PricingBreakdownRepository pricingBreakdownRepository;

    protected MarkerController bookingController;

    protected ProposalButtonsController bookingStateController;

    private EmailVerificationRepository emailVerificationRepository;

    protected PermissionDialog currentDialog;

    private LastProposalInfoRepository lastProposalInfoRepository;

    protected ManualSelectionDialog manualSelectionDialog;

    private ImageView acceptedRideIssueIcon;

    //LatLng
    @Nullable
    protected LatLng originLatLng;
    private PermissionDialog activeDialog;
    @Nullable
    protected LatLng destinationLatLng;

    protected AnnouncementPopupDialog announcementDialog2;

    //Addresses
    protected String destinationAddress;
    protected String destinationForProposal;

    protected Long proposalId;

    double rideValue;

    private boolean awaitingResult;
    private boolean dropoffSelected;
    protected LatLng pickupLatLng;
    private String pendingAddressText;
    private BoardingPassDialog boardingPassDialog;
    protected LatLng dropoffLatLng;
    private DefaultAnnouncementDialog announcementDialog3;
    protected BookingMode currentRide;
    private RouteViewModel bookingSummary;
    private LocationCallback locationCallback2;
    private LatLng lastCameraLatLng;
    private long lastHeartbeatTime;
    private ScheduledTaskHelper taskHelper = new ScheduledTaskHelper();
    private Optional<Announcement> pendingAnnouncement = Optional.empty();
    private Optional<String> pendingMessage = Optional.empty();
    private Optional<String> pendingMessageTitle = Optional.empty();
    protected boolean isRequestPending = false;
    protected boolean isScreenInitialized = false;
    protected boolean isPaddingDropoff = false;
    public boolean dropoffSuggestionsVisible = true;

    private String requestType = "Other";

    private String originFavoriteLabel = "N/A";
    private String destinationFavoriteLabel = "N/A";

    protected boolean rideRequestSent = false;

    protected boolean paymentFlowCompleted = false;

    protected int heartbeatIntervalMs = 30000;

    protected LocationSelectionAnalytics locationAnalytics = new LocationSelectionAnalytics();

    protected boolean bookingInProgress = false;
    protected boolean isPickupChanged = false;

    boolean ignoreOneHeartbeatResponse = false;
    public boolean wasHeartbeatSkipped = false;
    private boolean wasRideStatusChanged = false;
    private Runnable heartbeatRunnable = new HeartbeatRunnable(this);

    protected interface DialogActionListener {
        void onConfirm();

        void onCancel();
    }

    private class RideFeedbackDetailsListener implements ResponseListener<FeedbackResponse> {

        @Override
        public void onResponse(FeedbackResponse response) {

            // The progress dialog is dismissed only while the activity is alive, because
            // dismissing it on a finishing activity can fail.
            if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // An empty or null feedback text is routed to the failure handler. Dismissing the
            // alert for non-empty text also ends in handleRequestFailure.
            if (response.getFeedbackText() == null || TextUtils.isEmpty(response.getFeedbackText())) {
                handleRequestFailure(new RequestFailureInvestigation(RideFeedbackDetailsListener.class, "OnRideFeedbackDetailsResponse::else"));
            } else {
                DialogUtils.showAlert(MapActivity.this, response.getFeedbackText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleRequestFailure(new RequestFailureInvestigation(getClass(), "OnRideFeedbackDetailsResponse::showAlertDialog"));
                    }
                });
            }
        }
    }

    private class HeartbeatResponseListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(HeartBeatResponse response) {
            processHeartbeat(response);
            // processHeartbeat runs first. wasRideStatusChanged is read only afterwards, so the
            // value passed reflects whatever the shared heartbeat processing did.
            MapActivity activity = MapActivity.this;
            activity.handleHeartbeatResponse(response, activity.wasRideStatusChanged);
        }
    }

    private class BookPrescheduledRideListener implements ResponseListener<PreScheduleRideResponse> {

        @Override
        public void onResponse(PreScheduleRideResponse response) {
            LOGGER.debug("OnBookPrescheduledRideResponseListener.onResponse()");
            // A prescheduled booking reuses the regular ride-request response path. It wraps the
            // result in a RideProposalResponse with USD as the currency, 0 for the numeric field
            // and nulls for the rest. If any of the three checks fails, the response is treated as
            // an error instead.
            if (response != null && getPickupDropoffPresenter() != null &&
                    proposalController.getActiveProposal() != null) {
                new RequestRideResponseListener().onResponse(new RideProposalResponse(response.getUUID(),
                        response.getProposal(),
                        null,
                        null,
                        response.getPricingMessage(),
                        Currency.getInstance(Locale.US).getCurrencyCode(),
                        0,
                        null,
                        null,
                        null));
                return;
            }
            new PreScheduleErrorListener().onErrorResponse(new APIError());
        }
    }

    /**
     * Clears the active request and re-enables the top view on every booking error, whatever its
     * type, so the screen never stays locked after a failure.
     */
    class RideRequestErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 19");
            MapActivity.this.enableTopViewClicks();
            MapActivity activity = MapActivity.this;
            activity.activeRequest = null;
            // Dispatch on the concrete error type
            try {
                throw error;
            } catch (AuthError authError) {
                BaseActivity.handleAuthError(activity, authError);
            } catch (TException tException) {
                // A TException with an empty message produces no dialog and no return to pickup
                // selection. Only the state reset above still takes effect.
                if (!TextUtils.isEmpty(tException.getMessage())) {
                    MapActivity.this.returnToPickupSelection();
                    MapActivity.this.showErrorDialog((Throwable) tException, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError apiError) {
                activity.showRequestError(null, null);
            }
        }
    }

    private void showTravelReasonPopup(@NonNull TripTypeListDialog.TripTypeListener listener) {
        new TravelReasonDetailsRequest(new DefaultCityRequest(getRiderDetails(), getCityId(), getClientDetails()),
                response -> new TripTypeListDialog(this, response.getDialogTitle(),
                        response.getTravelReasonDetailsList(), listener).show(),
                error -> {
                    LOGGER.error("showTravelReasonPopup: error while getting travel reasons from server", error);
                    returnToDropoffSelection();
                    enableTopViewClicks();
                }).send();
    }

    protected void handleRideStatus(RideStatusInfo rideStatus,
                                    boolean isGetRideUUIDRequest,
                                    RideState rideState,
                                    boolean shouldSkipOnError,
                                    Boolean hasRideInfo) {
        updateBottomViews();
        hideProposalViews();
        applyRideStatus(rideStatus, rideState, shouldSkipOnError, hasRideInfo);

        if (isGetRideUUIDRequest) {
            requestRideUuid();
        }

    }

    private void replaceDialog(@Nullable PermissionDialog dialog) {

        // The old dialog is closed only when it is still showing and the activity is not
        // finishing. The reference is replaced in every case, even with null.
        if (!isFinishing() && currentDialog != null && currentDialog.isShowing()) {
            currentDialog.close();
        }

        this.currentDialog = dialog;
    }

    private void showRideError(TException e) {

        if (e.getAnnouncement() != null) {
            DialogUtils.showBillingAnnouncement(this, e.getAnnouncement(), AnnouncementDialog2.AnnouncementType.SKIP_BILLING_PROPOSAL,
                    new AnnouncementDialog2.AnnouncementCallback() {
                        @Override
                        public void onConfirm() {
                            returnToDropoffSelection();
                        }

                        @Override
                        public void onDismiss() {
                            returnToDropoffSelection();
                        }
                    }, dialogContainer);
        } else {
            showErrorDialog(e, (dialog, which) -> returnToDropoffSelection());
        }
    }

    protected void startBraintreeBooking(ActionCallback<PaymentNonce> callback) {
        // proposalId must name a proposal known to proposalController. A missing one fails with an
        // exception on the following line.
        RideProposal rideProposal = proposalController.getProposal(proposalId);
        rideValue = calculateRideValue(rideProposal.getProposal().getRideInfo());
        showBookingProgress();

        paymentFlowCompleted = false;
        proposalController.pauseProposalTimer();
        // The proposal timer is paused while the payment nonce is created so the proposal cannot
        // expire mid-payment. The first callback resumes the timer.
        registerDisposable(createPaymentNonce(new PaymentRequest(rideProposal.getProposal().getRideInfo().getRideCost().intValue(),
                rideProposal.getCurrency(), false, false), PaymentAction.BOOK_RIDE, String.valueOf(rideProposal.getProposal().getProposalId()))
                .a(() -> {
                    proposalController.resumeProposalTimer();
                })
                .a(
                optional -> {
                    LOGGER.debug("Braintree: onNonceCreated()");
                    if (optional.isPresent()) {
                        // The nonce is checked against the proposal state before the callback
                        // runs. An empty result calls back with null, with no such check.
                        checkNonceProposal(((PaymentNonce) optional.get()).getNonce(), nonce -> callback.call(optional.get()));
                    } else {
                        callback.call(null);
                    }
                },
                error -> {
                    LOGGER.error("Braintree: onNonceCreateError()");
                    Integer resultCode = null;
                    if (error instanceof NonceCreationException) {
                        resultCode = ((NonceCreationException) error).getResultCode();
                    }

                    handleNonceFailure(error, resultCode);
                }
        ));
    }

    private void checkNonceProposal(@NonNull String nonce, @NonNull final ActionCallback<String> nonceCallback) {
        // Marked complete on success and on failure alike, so paymentFlowCompleted is true after
        // any outcome of the nonce request.
        paymentFlowCompleted = true;

        // A locked proposal always proceeds. An unlocked one needs to be both unexpired and
        // active. Otherwise booking is aborted, and the book button is re-enabled so the rider can
        // retry.
        if (proposalController.isProposalLocked()
                || (!proposalController.isProposalLocked()
                && (!proposalController.isProposalExpired() && proposalController.hasActiveProposal()))) {
            nonceCallback.call(nonce);
        } else {
            LOGGER.debug("Braintree: onNonceCreated(), proposal expired");
            stopLoading();
            bookingInProgress = false;
            showProposalExpired();
            enableBookButton(true);
        }

    }

    private void handleNonceFailure(@Nullable Throwable e, @Nullable Integer resultCode) {
        paymentFlowCompleted = true;

        stopLoading();

        bookingInProgress = false;
        // A non-null result code means the nonce flow was cancelled rather than failed. If the
        // proposal was lost or the pickup changed meanwhile, the rider sees it as expired.
        // Otherwise the same proposal is shown again.
        if (resultCode != null) {
            LOGGER.error("Braintree: nonce was cancelled");
            if (!proposalController.hasActiveProposal()) {
                showProposalExpired();
            } else if (isPickupChanged) {
                showProposalExpired();
            } else {
                getProposalButtonsController().showProposal(proposalController.getActiveProposal());
            }
        } else {
            LOGGER.error("Unable to generate nonce");
            showPaymentError();
        }
        enableBookButton(true);
    }

    protected void logBookingEvent(String event, Map<String, String> eventInfo) {

        LinkedHashMap<String, String> eventMap = new LinkedHashMap<>();

        // The event is logged only when both pickup and dropoff are known. Every field below
        // depends on them.
        if (pickupLatLng == null || dropoffLatLng == null) {
            return;
        }

        eventMap.put("origin_lat", String.valueOf(pickupLatLng.latitude));
        eventMap.put("origin_long", String.valueOf(pickupLatLng.longitude));
        eventMap.put("destination_lat", String.valueOf(dropoffLatLng.latitude));
        eventMap.put("destination_long", String.valueOf(dropoffLatLng.longitude));
        eventMap.put("n_passengers", String.valueOf(bookingController.getPassengerCount()));
        eventMap.put("city_id", String.valueOf(getCityId()));

        eventMap.put("is_generated_by_deeplink", String.valueOf(proposalDeeplink != null));
        if (proposalDeeplink != null) {
            eventMap.put("referrer", proposalDeeplink.getReferrer());
            eventMap.put("quote_price_in_cents", String.valueOf(proposalDeeplink.getQuotePriceInCents()));
            eventMap.put("quote_eta_in_minutes", String.valueOf(proposalDeeplink.getQuoteEtaInMinutes()));
        }

        if(rideSupplier != null) {
            eventMap.put("ride_supplier", rideSupplier.toString());
        }

        ServiceArea originArea = findServiceArea(pickupLatLng);
        ServiceArea destArea = findServiceArea(dropoffLatLng);

        // The categories are checked in priority order. Airport origin wins over airport
        // destination, which wins over in-city, where the dropoff lies inside the origin service
        // area polygon.
        if (originArea != null && originArea.isManualWhitelistSelection()) {
            requestType = "From airport";

        } else if (destArea != null && destArea.isManualWhitelistSelection()) {
            requestType = "To airport";

        } else if(originArea != null && PolyUtil.containsLocation(dropoffLatLng, originArea.getGoogleTypLatLngList(), false)) {
            requestType = "In city";

        } else {
            requestType = "Other";
        }

        if (requestType != null) {
            eventMap.put("request_type", requestType);
        } else {
            eventMap.put("request_type", "N/A");
        }

        eventMap.put("origin_favorite_label", originFavoriteLabel);
        eventMap.put("destination_favorite_label", destinationFavoriteLabel);

        AccountResponse myAccountResponse = ViaRiderApplication.getInstance().getAccountRepository().getCachedAccount();
        if (myAccountResponse != null) {
            eventMap.put("credit_remaining", String.valueOf(myAccountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit()));
        }

        // Only BookRide events carry the time to book, the proposal id and the proposal type.
        // Booking modes other than IMMEDIATE and PENDING add no type.
        if ("BookRide".equals(event)) {
            String timeToBook = EventTimeTracker.getInstance().getFormattedTime("BookRide");
            if (timeToBook != null) {
                eventMap.put("time to book a ride", timeToBook);
            }

            eventMap.put("proposal_id", String.valueOf(proposalId));
            if (currentRide != null) {
                if (currentRide == BookingMode.IMMEDIATE) {
                    eventMap.put("proposal_type", "immediate");
                } else if (currentRide == BookingMode.PENDING) {
                    eventMap.put("proposal_type", "pending");
                }
            }


            LOGGER.debug("BOOK_EVENT, id = " + proposalId + "; " +
                    "type = " + currentRide + "; " +
                    "time = " + EventTimeTracker.getInstance().getElapsedTime("BookRide"));
        }

        LOGGER.debug("CHECK_MPARTICLE, property = " + event + "; eventInfo = " + eventMap);
        // Caller-supplied entries are merged last, so they override any computed key with the same
        // name. The debug line above logs the map before this merge.
        if (eventInfo != null && !eventInfo.isEmpty()) {
            eventMap.putAll(eventInfo);
        }


        EventsLogger.logCustomProperty(event, MParticle.EventType.Transaction, eventMap);
    }


    protected void showLocationSelection(@NonNull final LocationType type, @Nullable final List<LabeledLocation> elementList) {

        // getMapController() is dereferenced here before the null check on the next line, so it
        // must not be null when this method is called.
        final LatLng currentMapCenter = getMapController().getCameraTarget();
        final ServiceArea serviceArea = findServiceArea(getMapController() != null &&
                getMapController().getPickupMarker() != null
                ? getMapController().getPickupMarker().getPosition() : currentMapCenter);

        LOGGER.debug("1CLICK_STEP2, Try to set " + type.name() + ", openManualSelectionDialog");


        boolean needsEnableClicks = true;
        if (!isFinishing() && elementList != null && !elementList.isEmpty() && serviceArea != null) {

            // With several candidates the rider picks one in a dialog, and the dialog's listeners
            // take over re-enabling clicks. With exactly one, it is applied directly.
            if (elementList.size() > 1) {
                needsEnableClicks = false;
                manualSelectionDialog = ManualSelectionDialog.create(this, elementList, type, serviceArea, new ManualSelectionDialog.ManualSelectionListener() {
                    @Override
                    public void onLocationSelected(@Nullable LabeledLocation location, @NonNull LocationType type) {
                        if (location != null && location.getLatlng() != null) {
                            switch (type) {
                                case PICKUP:
                                    setPickupFromManualSelection(location, serviceArea);
                                    break;
                                case DROPOFF:
                                    applyDropoffSelection(location, serviceArea);
                                    break;

                                default:
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onClose() {
                        enableTopViewClicks();

                        switch (type) {
                            case PICKUP:
                                returnToPickupSelection();
                                break;
                            case DROPOFF:
                                returnToDropoffSelection();
                                break;
                            default:
                                break;
                        }

                    }
                });
                manualSelectionDialog.setCanceledOnTouchOutside(true);
                if (!isFinishing()) {
                    manualSelectionDialog.show();
                }

            } else if (elementList.size() == 1) {

                final LabeledLocation location = elementList.get(0);
                if (location != null && location.getLatlng() != null) {
                    if(type.equals(LocationType.PICKUP)){
                        setPickupFromManualSelection(location, serviceArea);
                    }else
                    {
                        applyDropoffSelection(location,serviceArea);
                    }
                }

                // Clicks stay disabled even when the single entry has no coordinates, because
                // needsEnableClicks is cleared regardless.
                needsEnableClicks = false;

            } else
                LOGGER.debug("BOOK_FLOW, Enable top view clicks 22");

        } else
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 16");

        // Reached for a null or empty list, a missing service area or a finishing activity. Clicks
        // and loading are restored so the screen does not stay blocked.
        if (needsEnableClicks) {
            enableTopViewClicks();
            stopLoading();
        }
    }


    private void applyDropoffSelection(LabeledLocation location, @NonNull ServiceArea placeServiceArea) {
        // Both dropoff fields get separate LatLng instances holding the same point. The address
        // text combines the service area label with the location label.
        dropoffLatLng = new LatLng(location.getLatlng().getLat(), location.getLatlng().getLng());
        destinationLatLng = new LatLng(location.getLatlng().getLat(), location.getLatlng().getLng());
        destinationForProposal = placeServiceArea.getLabel();
        destinationAddress = placeServiceArea.getLabel() + ", " + location.getLabel();
        LOGGER.debug("GEOCODER_CHECK, mDestinationAddress = " + destinationAddress);
        getPickupDropoffPresenter().setDestinationText(destinationAddress);
        dropoffSelected = true;
        getStopController().setStopType(StopType.DROPOFF);
        setDropoff(true, new AddressSet(), "setDropoffFromManualSelection");
    }

    /**
     * Returns the whole screen to the pickup step. keepProposal decides whether fetched proposals
     * survive, and animateMap whether the camera moves.
     */
    public void resetPickup(boolean keepProposal, boolean animateMap) {
        SessionTimer.reset();

        awaitingResult = false;
        dropoffSelected = false;
        if (getMapController() != null) {
            getMapController().clearRoutes();
        }
        clearRoute();

        bookingStateController.reset();

        resetDropoffState();
        setPinVisible(true);

        getProposalButtonsController().setPickupMode(true);
        getProposalButtonsController().setState(ProposalButtonsController.ButtonsState.PICKUP);
        rideController.update(hasPendingRideRequest(), true, false);
        LOGGER.debug("BOOK_FLOW, PICKUP_SET");

        LOGGER.debug("PADDING, reset map padding in pickup");
        setMapBottomPadding(0);
        updateBottomViews();

        initPickupFlow();

        locationAnalytics.setStartTime(System.currentTimeMillis());
        locationAnalytics.setSource("map pin");


        destinationFavoriteLabel = "N/A";

        LOGGER.debug("BOOK_FLOW, cancel timer 2");
        proposalController.cancelTimer();

        suggestionSource = SuggestionSource.NONE;

        resetProposalViews();

        if (this.getMapController() != null) {

            getMapController().clearMarkers();
            setAddressMode(AddressMode.PICKUP);
            updateMarkers();
            getMapController().setStopType(StopType.PICKUP);
            getMapController().refresh();
        }

        getPickupDropoffPresenter().clear();
        getProposalButtonsController().setState(ProposalButtonsController.ButtonsState.PICKUP);
        getProposalButtonsController().setButtonEnabled(true);
        getPickupDropoffPresenter().setStopType(StopType.PICKUP);
        getPickupDropoffPresenter().setTitle(dc.micro_transit.R.string.set_pickup_location_title);
        getPickupDropoffPresenter().setDestinationVisibility(View.GONE);
        getPickupDropoffPresenter().setDestinationText("");

        dropoffSuggestionsVisible = false;
        LOGGER.debug("1CLICK_STEP2, Hide dropoff suggestions list: Reset pickup");
        mapController.hideSuggestions();

        bookingController.setRouteVisibility(View.GONE);
        bookingController.setEtaVisibility(View.GONE);

        bookingController.setPickupPinVisibility(View.VISIBLE);

        bookingController.setCurrentLocationVisibility(View.VISIBLE);

        getPickupDropoffPresenter().setState(PickupDropoffPresenter.PickupState.PICKUP_NOT_SET);

        originFavoriteLabel = "N/A";
        setMapBottomPadding(0);

        // A known origin is animated to first and then cleared. Without one, the map falls back to
        // the rider's own location at zoom 17.
        if (originLatLng != null) {
            if (animateMap) {
                animateMapTo(originLatLng, true, 17);
            }
            setOriginLatLng((LatLng) null, "resetPickup");
        } else {
            resetPickupLocation();
            if (animateMap) {
                animateToMyLocation(true, 17);
            }
        }

        if (!keepProposal) {
            proposalController.clearProposals();
            if (getProposalButtonsController() != null) {
                getProposalButtonsController().setButtonText(getString(ProposalType.VIA_PROPOSAL.getTitleRes()));
            }
        }


        LOGGER.debug("BOOK_FLOW, Enable top view clicks 24");
        enableTopViewClicks();
        proposalDeeplink = null;

        LOGGER.debug("resetPickup - calling restartHeartBeat()");
        // Restarting the heartbeat applies the current heartbeatIntervalMs from a clean schedule.
        restartHeartBeat();

        refreshScreenState();
    }

    @Nullable
    protected PlaceLocation createPlaceLocation(@NonNull final LatLng position, final String title, final boolean isHome) {
        // The null check covers callers that ignore @NonNull. The result's second field is always
        // null.
        if (position == null) {
            return null;
        }
        return new PlaceLocation(new LatLng2(position.latitude, position.longitude), null, title, isHome);
    }

    private void changeHeartBeatDelay(int newHeartbeatDelay, String changeReason) {
        LOGGER.debug("changeHeartBeatDelay() newHeartbeatDelay=" + newHeartbeatDelay + " changeReason=" + changeReason);
        // The heartbeat restarts only when the delay actually changes. Repeated calls with the
        // same value are therefore cheap and do not reset the schedule.
        if (heartbeatIntervalMs != newHeartbeatDelay) {
            heartbeatIntervalMs = newHeartbeatDelay;
            restartHeartBeat();
        }
    }

    /**
     * Handles the boarding pass carried on a heartbeat. The dialog is created lazily the first
     * time a pass appears and is dropped once a response arrives without one, so a pass that
     * reappears later gets a fresh dialog.
     */
    private void handleBoardingPass(HeartBeatResponse response, RideStatusInfo rideStatusInfo) {

        if (response.getBoardingPass() != null) {

            boolean justOpened = false;
            if (boardingPassDialog == null) {
                boardingPassDialog = new BoardingPassDialog(this);
                justOpened = true;
            }

            // Without ride info the dialog keeps its previous pass contents. The popup decision
            // below still runs.
            if (rideStatusInfo.getRideInfo() != null) {
                boardingPassDialog.setBoardingPass(response.getBoardingPass(), rideStatusInfo.getRideInfo().getVanInfo());
            }

            // popUpDisplay() returns a Boolean that may be null, so it is checked before unboxing.
            // The popup is shown once per dialog instance: on creation, or while wasDisplayed() is
            // still false.
            if ( response.getBoardingPass().popUpDisplay() != null && response.getBoardingPass().popUpDisplay() &&
                    (justOpened || !boardingPassDialog.wasDisplayed())) {
                boardingPassDialog.setDisplayed(true);
                boardingPassDialog.showPopup(true);

            }

        } else {
            boardingPassDialog = null;
        }

    }

    private void onRideStatusAccepted(RideStatusInfo response, RideState rideState, boolean skipOnError, boolean hasRideInfo) {

        LOGGER.debug("HB_RIDE_STATUS, onRideStatusAccepted, mWasRideStatusChanged = " + wasRideStatusChanged);
        long lastHeartBeatSentTime = HeartBeatManager.getInstance().getLastHeartBeatSentTime();
        LOGGER.debug("PassengerCountChangeUpdate, onRideStatusAccepted: hbTime = " + lastHeartBeatSentTime + ", updateTime = " + lastHeartbeatTime);
        // The passenger count counts as current only when a heartbeat was sent after
        // lastHeartbeatTime. A heartbeat sent at exactly that time does not count, because the
        // comparison is strict.
        getPassengerCountController().setCountUpToDate(lastHeartBeatSentTime > lastHeartbeatTime);

        // Ride views are reset in two cases: the status changed and this response is not being
        // ignored, or the status is unchanged but the previous accepted response was skipped. The
        // second case ensures a skipped heartbeat is eventually applied. && binds tighter than ||,
        // so each side is one full condition.
        if (wasRideStatusChanged && !ignoreOneHeartbeatResponse ||
                !wasRideStatusChanged && wasHeartbeatSkipped) {

            LOGGER.debug("HB_RIDE_STATUS, onRideStatusAccepted: mIgnoreOneHeartbeatResponse = " + ignoreOneHeartbeatResponse +
                    ", mWasHeartbeatSkiped = " + wasHeartbeatSkipped);
            wasHeartbeatSkipped = false;
            isPaddingDropoff = true;
            proposalId = null;

            hideProposalViews();
            stopLoading();

            resetRideViews();
        }

        // With battery efficiency off, an accepted ride always polls every 10,000 ms. This is
        // faster than the 30,000 ms default set on heartbeatIntervalMs.
        if (!BatteryEfficiencyManager.getInstance().isEnabled()) {
            if (heartbeatIntervalMs != 10000) {
                changeHeartBeatDelay(10000, "Ride Accepted");
            }
        } else {

            try {
                // Milliseconds until the van reaches the pickup
                long eta = response.getRideInfo().getPickup().getInternalEta() * 1000L - System.currentTimeMillis();

                // The two bands overlap. An ETA above the close threshold selects the far
                // interval, and an ETA at or below the far threshold selects the close interval.
                // Each branch also requires that the interval is not already set, so when the far
                // interval is already active, an ETA above the close threshold matches neither
                // branch and nothing changes. changeHeartBeatDelay restarts the heartbeat only on
                // a real change.
                if (eta > BatteryEfficiencyManager.HeartbeatInterval.WFR_VAN_CLOSE.getIntervalMs() && heartbeatIntervalMs != BatteryEfficiencyManager.HeartbeatInterval.WFR_VAN_FAR.getIntervalMs()) {
                    changeHeartBeatDelay(BatteryEfficiencyManager.HeartbeatInterval.WFR_VAN_FAR.getIntervalMs(),
                            "Ride Accepted - Battery Efficient - van far");

                } else if (eta <= BatteryEfficiencyManager.HeartbeatInterval.WFR_VAN_FAR.getIntervalMs() && heartbeatIntervalMs != BatteryEfficiencyManager.HeartbeatInterval.WFR_VAN_CLOSE.getIntervalMs()) {
                    changeHeartBeatDelay(BatteryEfficiencyManager.HeartbeatInterval.WFR_VAN_CLOSE.getIntervalMs(),
                            "Ride Accepted - Battery Efficient - van close");
                }
            } catch (NullPointerException ne) {
                changeHeartBeatDelay(10000, "Ride Accepted - battery efficient mode - NullPointerException: " + ne.getMessage());
            }
        }

        setRideActive(true);

        // While ignoreOneHeartbeatResponse is set, the status is not applied. Instead the skip is
        // recorded, which makes the next accepted response take the reset branch above.
        if (!ignoreOneHeartbeatResponse) {
            LOGGER.debug("HB_RIDE_STATUS, !SKIP onRideStatusAccepted");
            applyRideStatus(response, rideState, skipOnError, Boolean.valueOf(hasRideInfo));
        } else {
            LOGGER.debug("HB_RIDE_STATUS, SKIP onRideStatusAccepted");
            wasHeartbeatSkipped = true;
        }
    }

}
