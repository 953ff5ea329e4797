package via.rider.activities;
import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.transition.TransitionManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.mparticle.MParticle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dc.micro_transit.R;
import via.rider.ViaRiderApplication;
import via.rider.components.PermissionDialog;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.ViaDrawerToggle;
import via.rider.components.map.PassengersBubble;
import via.rider.controllers.DropoffSuggestionsController;
import via.rider.controllers.ExpenseCodeController;
import via.rider.controllers.MarkerController;
import via.rider.controllers.PickupDropoffPresenter;
import via.rider.controllers.ProposalButtonsController;
import via.rider.controllers.ResizableViewController;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.controllers.ToolbarController;
import via.rider.bus.AppConfig;
import via.rider.bus.HeartBeatManager;
import via.rider.dialog.AnnouncementDialog2;
import via.rider.dialog.AnnouncementPopupDialog;
import via.rider.dialog.QrScanPermissionsDialog;
import via.rider.eventbus.event.RideStage;
import via.rider.fragments.MapOverlayFragment;
import via.rider.frontend.account.WavSettings;
import via.rider.frontend.ride.model.RideStatus;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.ActivityLifecycleAware;
import via.rider.listeners.DrawerItemSelectedListener;
import via.rider.listeners.MapViewListener;
import via.rider.callbacks.BoundsCallback;
import via.rider.model.LocationAnalytics;
import via.rider.model.ProposalDeeplink;
import via.rider.model.StopType;
import via.rider.model.TripPointType;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RateRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.util.DialogUtils;
import via.rider.util.PermissionHelper;
import via.rider.util.address.AddressRequestParams;
import via.rider.util.address.formatting.AddressFormatter;

public class MapActivity extends AddressSearchActivity
        implements DrawerItemSelectedListener, MapOverlayFragment.Listener, MapViewListener,
        BoundsCallback, ActivityLifecycleAware {

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);

    protected ToolbarController rideController;
    protected DropoffSuggestionsController mapController;
    protected SuggestedProposalPresenter proposalController;
    protected View contentView;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected MarkerController bookingController;
    protected ProposalButtonsController bookingStateController;
    protected RideProposalRepository rideProposalRepository;
    private ResizableViewController proposalEventSender;
    private RideCounterRepository rideCounterRepository;
    protected PassengersBubble passengersBubble;
    private ExpenseCodeController expenseController;
    private EmailVerificationRepository emailVerificationRepository;
    protected Integer etaMinutes;
    private RateRepository rateRepository;
    private LastProposalInfoRepository lastProposalInfoRepository;
    protected PermissionDialog currentDialog2;
    protected List<View> overlayViews;

    protected ViaDrawerLayout drawerLayout;
    protected ViaDrawerToggle drawerToggle;

    private PermissionHelper backgroundHelper = new PermissionHelper();

    private PermissionDialog noShowDialog;
    private Optional<Announcement> pendingAnnouncement = Optional.empty();
    private boolean isBookingInProgress = false;
    protected boolean addressFlowActive = false;
    protected boolean isResumed = false;
    private boolean isAutocompleteZoomMode = false;
    protected AnnouncementPopupDialog announcementDialog2;
    protected boolean hasPickupAddress = true;
    protected boolean dropoffAddressAdded = true;
    private String originFavoriteLabel = "N/A";
    private String destinationFavoriteLabel = "N/A";
    private boolean autoRefresh = true;
    private boolean isHeartbeatStarted = false;
    private volatile boolean heartBeatRunning = false;
    protected boolean bookingInProgress = false;
    protected boolean isDeeplinkPending = false;
    private boolean autocompleteZoomSuppressed = false;
    private boolean isCameraAutoFollow = true;
    protected boolean autoZoomEnabled = false;
    private boolean isBookingActive = false;
    private boolean bookingRequested = false;
    protected LocationAnalytics locationAnalytics = new LocationAnalytics();
    protected int passengerCount = 0;
    private RideStatus rideStatus = null;
    private boolean isAddressSyncing = false;
    private boolean wasCenteredOnStartLocation = false;
    private boolean isMapTouched = false;
    @Nullable
    protected LatLng originLatLng;
    protected String originAddress;
    protected String dropoffLabel;
    protected String destinationAddress;
    protected String destinationForProposal;
    protected LatLng pickupLatLng;
    protected LatLng dropoffLatLng;
    protected String currentAddress;
    protected Long proposalId;
    protected Integer originPolygonId;
    protected Integer destinationPolygonId;

    private boolean awaitingResult;
    private Runnable heartbeatRunnable = new HeartBeatRunnable(this);

    /**
     * Resolves a stop's address from the pickup/dropoff address controller. Any stop type other
     * than PICKUP or DROPOFF yields null.
     */
    private AddressFormatter addressResolver2 = new AddressFormatter() {
        @Override
        public String getAddress(StopType stopType) {
            switch (stopType) {
                case PICKUP:
                    return getPickupDropoffAddressController().getPickupAddress();
                case DROPOFF:
                    return getPickupDropoffAddressController().getDropoffAddress();
                default:
                    return null;
            }
        }
    };

    public interface Action2 {
        void method();
    }

    @Override
    protected void onInternetConnected2() {
        super.onInternetConnected2();
        LOGGER.debug("RIDER_PROFILE, BOOK_FLOW, onInternetConnected()");
        LOGGER.debug("onInternetConnected sending important hearbeat isDuringRide()=" + isDuringRide2());
        sendImportantHeartbeat(isDuringRide2());
        fetchRideStatus(new RequestFailureInvestigation(
                MapActivity.class, "onInternetConnected"));

    }
    @Override
    public void setupMapUi() {
        if (getGoogleMapController2() != null) {
            getGoogleMapController2().setResizableViewController(proposalEventSender);
            getGoogleMapController2().setButtonsController(getPickupDropoffButtonsController());
        }
    }

    /**
     * The in-ride flag is stored as the camera-follow setting before the heartbeat is sent, so the
     * heartbeat sees the current mode.
     */
    protected void sendImportantHeartbeat(boolean inRide) {
        isCameraAutoFollow = inRide;
        heartBeatRunning = true;
        LOGGER.debug("sendImportantHeartbeat sending Heartbeat");
        sendHeartbeat();
    }

    /**
     * Moves the flow from pickup to dropoff. The address step resets to 0 and dropoff becomes the
     * active stop. The camera target is recorded as the origin before the pickup pin is locked.
     * pickupLatLng must be non-null here, because it is dereferenced for logging.
     */
    public void setPickUp(boolean isPickupEnabled) {
        LOGGER.debug("1CLICK_STEP2, Hide dropoff suggestions list: set pickup");
        mapController.hideSuggestions();
        if (getGoogleMapController2().shouldRefreshRideStatus()) {
            requestRideStatus(null, true, new RequestFailureInvestigation(
                    MapActivity.class, "setPickUp "));
        }
        sendPickupAnalytics();
        initMapFragment();
        LOGGER.debug("pickup set: " + pickupLatLng.toString());

        currentAddress = null;
        getPickupDropoffAddressController().setStep(0);
        getPickupDropoffAddressController().setDropoffEnabled(true);
        getPickupDropoffAddressController().setDropoffHint(getString(R.string.dropoff_default_address));
        getPickupDropoffAddressController().setStopType(StopType.DROPOFF);
        bookingController.setPickupPinVisibility(View.INVISIBLE);
        getGoogleMapController2().setStopType(StopType.DROPOFF);
        getGoogleMapController2().updateCenterPin();
        // The origin is read from the camera target after updateCenterPin, so it matches the pin
        // the user confirmed.
        setOriginLatLng(getGoogleMapController2().getCameraTarget(), "setPickUp");

        getGoogleMapController2().lockPickupPin();

        getPickupDropoffAddressController().setPickupState(PickupDropoffPresenter.PickupState.PICKUP_SET);
        LOGGER.debug("DROPOFF BLOCKED set dropoff state to false in setPickUp");
        getPickupDropoffAddressController().setDropoffState(PickupDropoffPresenter.DropoffState.DROPOFF_NOT_SET);
        // Dropoff suggestions are disabled while a dropoff is being chosen; hideSuggestions above
        // has already cleared the list.
        mapController.setEnabled(false);
        updateMapPadding(0);

        getPickupDropoffAddressController().setEditing(false);
        getGoogleMapController2().resetDropoffPin();
        getGoogleMapController2().setDropoffMode(isPickupEnabled, this);
        setCurrentMode(TripPointType.DROPOFF);
        bookingController.setPassengersButtonVisibility(View.VISIBLE);
        refreshMapIfReady();
        bookingController.setDropoffPinVisibility(View.VISIBLE);

        getPickupDropoffButtonsController().setMode(ProposalButtonsController.Mode.DROPOFF);
        hideProgressLayout2();
        if (mapOverlayFragment != null) {
            mapOverlayFragment.setActive(true);
        }

        LOGGER.debug("ADDRESS_ISSUES, setPickUp, origin = " + originAddress
                + ", originForProposal = " + dropoffLabel
                + ", destination = " + destinationAddress
                + ", destinationForProposal = " + destinationForProposal);
    }

    /**
     * A new proposal is requested when the profile changes while a proposal is shown and on-demand
     * booking is allowed, or while the expense panel is shown. Both cases require the container to
     * be visible.
     */
    public void showProfilePaymentView(boolean containerVisibility) {
        LOGGER.debug("PROFILES, showProfilePaymentView");
        rideController.updateProfilePaymentView(hasPendingRideRequest(),
                false, containerVisibility);
        if (proposalController != null) {
            LOGGER.debug("CHECK_NEW_PROPOSAL, update proposal profile view");
            proposalController.updateProfileView();

            if (proposalController.isShown() && containerVisibility && !serviceSettings.shouldBlockOnDemandBooking()) {
                LOGGER.debug("CHECK_NEW_PROPOSAL, switch profiles, request new proposals");
                requestProposal2("showProfilePaymentView, switch profiles");
            }
        }
        if (expenseController != null && expenseController.isShown() && containerVisibility) {
            LOGGER.debug("CHECK_NEW_PROPOSAL, update from expense profile view");
            KeyboardUtils.hideKeyboard(this);
            requestProposal2("showProfilePaymentView, updates expenses");
        }
    }

    /**
     * Asks for camera access through an explanatory dialog first. The callback receives true when
     * the permission is already granted and false if the user dismisses the dialog. Otherwise it
     * receives the result of the system request.
     */
    private void requestCameraPermission(@NonNull ActionCallback<Boolean> callback) {
        if (!PermissionHelper.hasPermissions(this, PermissionHelper.cameraPermissions)) {
            EventsLogger.logCustomProperty("camera_permission_impression", MParticle.EventType.Other,
                    new HashMap<String, String>() {{
                        put("ride_id", String.valueOf(getCurrentRideId()));
                    }});
            // This announcement is built locally for the dialog and has a fixed id.
            Announcement announcementCustom = new Announcement(123L,
                    getString(R.string.qr_scan_permission_message),
                    Arrays.asList(
                            new AnnouncementButton(getString(R.string.dismiss), AnnouncementButtonAction.DISMISS, null),
                            new AnnouncementButton(getString(R.string.continue_btn), AnnouncementButtonAction.OPEN_CAMERA_PERMISSION, null)),
                    null, getString(R.string.qr_scan_permission_title), true);
            new QrScanPermissionsDialog(this, AnnouncementDialog2.AnnouncementListener.QR_CODE_PERMISSION,
                    announcementCustom, new AnnouncementDialog2.AnnouncementCallback() {
                @Override
                public void onConfirm() {
                    requestPermission(callback);
                    logCameraPermissionResult(true);
                }

                @Override
                public void onDismiss() {
                    callback.call(false);
                    logCameraPermissionResult(false);
                }
            }).show();
        } else {
            callback.call(true);
        }
    }

    /**
     * Handles a proposal deeplink, choosing a branch from the current booking state. A link
     * without both ends only shows an error. During a ride the user gets a message: an
     * accepted-proposal screen counts as "in pickup", anything else as "in ride". While a proposal
     * is on screen, the link replaces it only if an open dialog is showing. If no dialog is open
     * and the timer is running, nothing happens.
     */
    private void handleDeeplink(@NonNull ProposalDeeplink deeplink) {
        // This null check stays even though the parameter is marked @NonNull. The annotation is
        // not enforced at runtime.
        if (deeplink == null || !deeplink.hasOriginAndDestination()) {
            showMessageDialog(getString(R.string.deeplinking_wrong_link_msg));
        } else if (isDuringRide2()) {
            if (getAcceptedProposalController() != null &&
                    getAcceptedProposalController().isShown()) {
                showMessageDialog(getString(R.string.deeplinking_already_in_pickup_msg));
            } else {
                showMessageDialog(getString(R.string.deeplinking_already_in_ride_msg));
            }
        } else if (proposalLayout.getVisibility() == View.VISIBLE ||
                proposalController.isShown()) {
            if (proposalController.isProposalTimerPaused()) {
                showMessageDialog(getString(R.string.deeplinking_already_in_proposal_msg));

            } else if (currentDialog2 != null && currentDialog2.isShowing()) {
                // The pending booking and the booking UI are reset before the new proposal is
                // processed, so the old proposal's buttons do not carry over into the deeplinked
                // flow.
                currentDialog2.dismissSafely();
                bookingInProgress = false;
                getPickupDropoffButtonsController().reset();
                resetBookingUi();
                processProposalDeeplink(deeplink);
            }

        } else {
            processProposalDeeplink(deeplink);
        }
    }

    /**
     * Unknown or empty time types give an empty label rather than null.
     */
    private String getSchedulerTimeLabel(String timeType) {
        String timeLabel = "";
        if (!TextUtils.isEmpty(timeType)) {
            if ("arrival".equals(timeType)) {
                timeLabel = getString(R.string.scheduler_arrive_by);
            } else if ("departure".equals(timeType)) {
                timeLabel = getString(R.string.scheduler_depart_at);
            }
        }
        return timeLabel;
    }

    private void requestPermission(ActionCallback<Boolean> callback) {
        backgroundHelper.requestPermissionsWithCallback(this, 8, callback,
                PermissionHelper.cameraPermissions);
    }

    /**
     * Hides every overlay view, the accepted-proposal panel, the overlay and the map markers. Ride
     * state and the info window are cleared only when clearRideState is true. overlayViews must be
     * initialized before this is called.
     */
    private void hideAllLayouts(boolean clearRideState) {
        LOGGER.debug("Hide all layouts");
        for (View v : overlayViews) {
            v.setVisibility(View.GONE);
        }
        getAcceptedProposalController().setHidden(true);

        getOverlayController().hide();

        if (getGoogleMapController2() != null) {
            getGoogleMapController2().hideMarkers();
        }

        if (clearRideState) {
            clearRideState();
            hideMapInfoWindow();
        }
    }

    private void setProposalViewVisible(boolean visible) {
        if (proposalController != null) {
            proposalController.setViewVisible(visible);
        }
    }

    public void enableProfilePaymentView(boolean enabled) {
        LOGGER.debug("PROFILES, enableProfilePaymentView = " + enabled);
        rideController.setProfilePaymentEnabled(enabled);
    }

    @SuppressLint("MissingPermission")
    public void enableMyLocation(boolean enabled) {
        if (getGoogleMapController2() != null &&
                PermissionHelper.hasPermissions(this,
                        PermissionHelper.locationPermissions)) {
            getGoogleMapController2().setMyLocationEnabled(enabled);
        }
    }

    public void setDrawerEnabled(boolean isEnabled) {
        drawerLayout.setDrawerEnabled(isEnabled);
        drawerToggle.updateDrawerIndicator(isEnabled);
    }

    /**
     * Switches the heartbeat's camera-follow flag. The repeating runnable is started only once.
     * When the flag goes from off to on, the running heartbeat is stopped first. Later calls
     * change only the flag, because isHeartbeatStarted stays true once set.
     */
    private void enableRidingHeartbeat(boolean enable) {
        LOGGER.debug("mIsEnabledRidingHeartbeat = " + isCameraAutoFollow);

        if (!isCameraAutoFollow && enable) {
            stopHeartBeat();
        }

        isCameraAutoFollow = enable;
        if (isHeartbeatStarted) {
            return;
        }

        LOGGER.debug("startHeartBeat()");
        // Calling run() on the UI thread starts the first beat at once; the runnable schedules any
        // further beats itself.
        heartbeatRunnable.run();
        isHeartbeatStarted = true;
    }

    private void showMessageDialog(@NonNull String message) {
        if (currentDialog2 != null && currentDialog2.isShowing()) {
            currentDialog2.dismissSafely();
        }
        currentDialog2 = DialogUtils.showAlert(this, message);
    }


    /**
     * Collapses an open expense-code panel with an animated transition before the proposal is
     * shown, then moves the resizable view to the proposal stage.
     */
    public void updateProposalView(boolean proposalOnly) {
        if (getExpenseCodeController().isShown()) {
            ViewGroup rootView = findViewById(R.id.rideFlowLayout);
            TransitionManager.beginDelayedTransition(rootView);
            getExpenseCodeController().collapse();
        }
        if (proposalOnly) {
            proposalController.showProposalOnly();
        } else {
            proposalController.showProposal();
        }
        proposalEventSender.onStageChanged(RideStage.PROPOSAL);
        refreshProposalDelayed();
    }

    private void enableProposalClicks(boolean enable) {
        LOGGER.debug("CHECK_PRICING_BREAKDOWN, enableProposalClicks = " + enable);
        if (proposalController != null) {
            proposalController.setClickable(enable);
        }
        if (getPickupDropoffButtonsController() != null) {
            getPickupDropoffButtonsController().setClickable(enable);
        }
    }

    /**
     * The WAV button is shown only when all of these hold: the configuration enables it in the
     * map, WAV settings exist, and the flow is at the pickup/dropoff stage or has no stage. If the
     * configuration lookup fails, resolveOrElse falls back to false.
     */
    public void showWavButton(boolean show) {
        if (!show) {
            rideController.setWavButtonVisible(false);
            return;
        }

        boolean isShowWavButton = ObjectUtils.resolveOrElse(() ->
                getConfiguration().getAppConfigurationMap()
                        .shouldDisplayWavToggleInMap(), false);
        // getRideStage is called before the null check on the next line, so that check cannot
        // prevent a failure here.
        RideStage rideStage = getPickupDropoffButtonsController().getRideStage();
        boolean isPU_DO =
                (getPickupDropoffButtonsController() != null
                        && (RideStage.PU_DO.equals(rideStage)
                        || RideStage.NONE.equals(rideStage)));
        WavSettings wavSettings = getWavSettings();
        if (rideController != null) {
            isShowWavButton = isShowWavButton && wavSettings != null && isPU_DO;
            LOGGER.debug("Show Wav button " + isShowWavButton);
            rideController.updateWavButton(isShowWavButton, wavSettings);
        }
    }

    /**
     * Rebuilds the screen for the current ride state. NONE resets the whole pickup flow, but only
     * when isPrepareApp is true. ACCEPTED_RIDE sends a heartbeat and reports a deeplink that
     * cannot be used during a ride. Afterwards the map is centered on the start location at most
     * once in the activity's lifetime.
     */
    private void prepareActivity2(boolean isPrepareApp) {
        LOGGER.debug(String.format("prepareActivity() -- %s", rideState));
        ProposalDeeplink deeplink = extractDeeplink(getIntent());

        switch (rideState) {
            case NONE:
                if (!isPrepareApp) {
                    LOGGER.debug(String.format("prepareActivity() -- %s break", rideState));
                    break;
                }

                {
                    locationAnalytics.setStartTime(System.currentTimeMillis());
                    LOGGER.debug("IN_RIDE, hide in prepareActivity");
                    resetPickupDropoffState();
                    if (getGoogleMapController2() != null) {
                        getGoogleMapController2().clearRoute();
                    }
                    hideDropoffBubble();
                    if (getGoogleMapController2() != null) {
                        getGoogleMapController2().clearMarkers();
                    }
                    bookingController.setDropoffPinVisibility(View.GONE);
                    bookingController.setRouteVisibility(View.GONE);
                    bookingController.setPickupPinVisibility(View.VISIBLE);
                    boolean isInsideServiceArea = getGoogleMapController2() != null
                            && getGoogleMapController2().isInsideServiceArea();
                    // Outside the service area, the passengers button stays hidden unless the
                    // configuration allows changing the passenger count there. The button keeps
                    // its space (INVISIBLE rather than GONE), so the layout does not shift.
                    bookingController.setPassengersButtonVisibility(
                            !isInsideServiceArea && !AppConfig.PickupDropoffConfig.isAllowPaxChangeOutOfPolygon()
                                    ? View.INVISIBLE : View.VISIBLE);
                    setCurrentMode(TripPointType.PICKUP);
                    refreshMapIfReady();

                    if (getGoogleMapController2() != null) {
                        getGoogleMapController2().setStopType(StopType.PICKUP);
                        getGoogleMapController2().updateCenterPin();
                    }
                    setCurrentMode(TripPointType.PICKUP);
                    LOGGER.debug("1CLICK_STEP2, set pickup controller prepare activity");

                    mapController.prepareForPickup();
                    // The deeplink is handled after the pickup state has been prepared, so
                    // processing it starts from a reset flow.
                    if (deeplink != null) {
                        handleDeeplink(deeplink);
                    }

                    getPickupDropoffButtonsController().setMode(ProposalButtonsController.Mode.PICKUP);

                    getPickupDropoffAddressController().setStopType(StopType.PICKUP);
                    getPickupDropoffAddressController().resetAddresses();
                    resetFlowStates();
                    if (getMapCameraController() != null) {
                        getMapCameraController().reset();
                    }

                    break;
                }
            case REQUESTED_RIDE:
                LOGGER.debug("1CLICK_STEP2, rider status = REQUESTED_RIDE");
                break;
            case ACCEPTED_RIDE:
                LOGGER.debug("1CLICK_STEP2, rider status = ACCEPTED_RIDE");

                sendImportantHeartbeat(isDuringRide2());
                LOGGER.debug("prepareActivity sending important hearbeat");

                // The ride status extra is removed once it has been read, so a later prepare pass
                // does not show the same message again. RideStatus.valueOf throws if the extra is
                // not a constant name.
                if (deeplink != null && deeplink.hasOriginAndDestination()
                        && getIntent().hasExtra("via.rider.activities.MapActivity.RIDE_STATUS_EXTRA")) {
                    RideStatus rideStatus = RideStatus.valueOf(
                            getIntent().getStringExtra("via.rider.activities.MapActivity.RIDE_STATUS_EXTRA"));
                    getIntent().removeExtra("via.rider.activities.MapActivity.RIDE_STATUS_EXTRA");
                    if (rideStatus != null) {
                        if (RideStatus.ACCEPTED.equals(rideStatus)) {
                            showMessageDialog(getString(R.string.deeplinking_already_in_pickup_msg));
                        } else if (RideStatus.BOARDED.equals(rideStatus)) {
                            showMessageDialog(getString(R.string.deeplinking_already_in_ride_msg));
                        }
                    }
                }
                break;
            default:
                break;
        }

        LOGGER.debug("SEARCHING MADDNESS mIsActivityPrepared = true");
        isAutocompleteZoomMode = true;
        boolean isInPuNotSetMode = getPickupDropoffAddressController() != null &&
                getPickupDropoffAddressController().isShown() &&
                getPickupDropoffAddressController().getPickupState() == PickupDropoffPresenter.PickupState.PICKUP_NOT_SET;

        LOGGER.debug("CHECK_CURRENT_LOCATION, prepareActivity" +
                ", mWasCenteredOnStartLocation = " + wasCenteredOnStartLocation +
                ", mWasMapTouched = " + isMapTouched + ", isInPuNotSetMode = " + isInPuNotSetMode +
                ", googleMapController = " + getGoogleMapController2());
        //centering map on current location only if map is not touched, it is booking flow and
        // pickup is not set yet
        if (!wasCenteredOnStartLocation && !isMapTouched && isInPuNotSetMode &&
                getGoogleMapController2() != null && deeplink == null) {
            LOGGER.debug("CHECK_CURRENT_LOCATION, prepareActivity, centerOnStartLocation");
            getIntent().removeExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT");
            getIntent().removeExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG");
            centerOnStartLocation2();
        }
        // This is set whether or not the map was centered, so any later prepare pass never
        // re-centers the map.
        wasCenteredOnStartLocation = true;
    }

    @Override
    public void onHelpCenterClick() {
        EventsLogger.logCustomProperty("help_center_click",
                MParticle.EventType.Transaction, new HashMap<String, String>() {{
                    put("ride_id", rideRepository.getRideId().isPresent() ?
                            String.valueOf(rideRepository.getRideId().orElse(null)) : "NULL");
                    put("ride_status", isStartedInRide() && rideRepository.getRideId().isPresent() ?
                            (HeartBeatManager.getInstance().getCurrentRideStatus() != null ?
                                    HeartBeatManager.getInstance().getCurrentRideStatus().name() : "NULL") : "NULL");
                    put("origin", "live_support");
                }});
    }

    /**
     * Only the first call sets the flag; later calls return immediately.
     */
    @Override
    public void onActivityReady() {
        if (bookingRequested) {
            return;
        }
        bookingRequested = true;

    }

    /**
     * Checks pickup and dropoff before asking for a proposal. Without a connection, it shows a
     * retry dialog and re-enables the views. Without both points, it only re-enables the views.
     * Otherwise it logs the trip analytics and validates the dropoff as a pre-scheduled stop. The
     * proposal id is cleared first, so no earlier proposal is reused.
     */
    private void requestPrescheduledRideValidation2(boolean isClickFromAutoComplete) {
        proposalId = null;
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, (dialogInterface, i) -> {
                hideOverlayUnlessRideActive();
                LOGGER.debug("requestPrescheduledRideValidation, Enable top view clicks 23");
                enableViewsAfterPickupDropoffSet();
            });

            return;
        }
        LOGGER.debug("requestPrescheduledRideValidation()");
        if (pickupLatLng != null && dropoffLatLng != null) {

            getPickupDropoffAddressController().setRequestInProgress(true);
            // Old pricing data is dropped and the current passenger count is saved before
            // validation, so the breakdown matches this request.
            pricingBreakdownRepository.drop();
            pricingBreakdownRepository.savePassengersCount(bookingController.getPassengersCount());

            // update analytics location
            locationAnalytics.updateLocations(getPickupDropoffAddressController(),
                    pickupLatLng, dropoffLatLng);

            // The analytics use the passengerCount field. The pricing repository uses the count
            // from bookingController instead, so the two can differ.
            locationAnalytics.setPassengersCount(passengerCount);

            Map<String, String> values = locationAnalytics.toMap();
            // add source param for event
            values.put("is_generated_by_deeplink", String.valueOf(proposalDeeplink != null));
            values.put("source", AppConfig.KioskConfig.isKioskModeEnabled() ?
                    "kiosk" : "NULL");
            if (originPolygonId != null) {
                values.put("origin_polygon_id", String.valueOf(originPolygonId));
            }
            if (destinationPolygonId != null) {
                values.put("destination_polyogn_id", String.valueOf(destinationPolygonId));
            }

            EventsLogger.logCustomProperty(
                    "requested ride - set pickup and drop off", MParticle.EventType.Transaction, values);

            hasPickupAddress = locationAnalytics.hasPickupAddress();
            LOGGER.debug("requestPrescheduledRideValidation, add pickup address = " + hasPickupAddress + "; " + pickupLatLng);

            dropoffAddressAdded = locationAnalytics.hasDropoffAddress();
            LOGGER.debug("requestPrescheduledRideValidation, add dropoff address = " + dropoffAddressAdded + "; " + dropoffLatLng);

            // Views are disabled only after credentials are available, just before the validation
            // request is sent.
            withAuthCredentials(fcmToken -> {
                LOGGER.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 6");
                disableViewsWhilePickupDropoff();
                refreshBookingViews();

                validateAddress(new AddressRequestParams(dropoffLatLng,
                                StopType.PRESCHEDULED_DROPOFF,
                                false,
                                new AddressValidationListener(this, fcmToken)),
                        addressResolver2);
            });
        } else {
            LOGGER.debug("requestPrescheduledRideValidation, Enable top view clicks 2");
            enableViewsAfterPickupDropoffSet();
        }
    }

    /**
     * Frames the origin and the given destination together on the map. The padding is chosen from
     * the direction of travel, so the markers and the passengers bubble are not hidden under the
     * toolbar or the bottom buttons. The destination may be null; only the heading calculation
     * guards against that.
     */
    public void showOriginAndDestination(LatLng destination) {
        LOGGER.debug("CHECK_DO_ISSUE, showOriginAndDestination");
        ProposalButtonsController buttonsController = getPickupDropoffButtonsController();
        buttonsController.setVisible(false);
        // Registering this activity as the bounds callback lets it react to the map bounds
        // produced by the animation below.
        autocompleteZoomSuppressed = false;
        getGoogleMapController2().setBoundsCallback(this);

        int markerHeight = ResourcesCompat.getDrawable(ViaRiderApplication.getInstance().getResources(),
                R.drawable.marker_origin, null).getIntrinsicHeight();
        // measure(0, 0) passes two UNSPECIFIED measure specs, so the bubble reports its natural
        // size even if it has not been laid out yet. Without this call, getMeasuredHeight and
        // getMeasuredWidth could return 0 for a view that has never been shown.
        passengersBubble.measure(0, 0);
        int bubbleHeight = passengersBubble.getMeasuredHeight();
        int buttonHeight = getBottomButtonsHeight();

        // The bottom padding is half the bubble's width or the bottom buttons' height, whichever
        // is larger. A 120 px wide bubble and 48 px of buttons give max(60, 48) = 60 px. The same
        // value is passed to the camera animation below.
        int bottomPadding = Math.max(passengersBubble.getMeasuredWidth() / 2,
                buttonHeight);
        // If either end of the route is unknown, the heading falls back to 0 and is treated as
        // "north". The top padding then includes the bubble height.
        double heading;
        if (originLatLng != null && destination != null) {
            heading = SphericalUtil.computeHeading(originLatLng, destination);
        } else {
            heading = 0;
        }
        int additionalPadding = 0;
        // heading is in degrees within [-180, 180); |heading| < 90 means the destination lies north of the origin
        if (Math.abs(heading) < 90) {
            additionalPadding = markerHeight + bubbleHeight - bottomPadding;
        } else if (Math.abs(heading) > 90) {
            additionalPadding = markerHeight - bottomPadding;
        }

        LOGGER.debug("AUTOCOMPLETE_ZOOM, heading = " + heading +
                ", additionalTopPadding = " + additionalPadding +
                ", offset = " + bottomPadding);

        updateMapPadding(additionalPadding);
        bookingController.setDropoffPinVisibility(View.GONE);
        bookingController.setPassengersButtonVisibility(View.GONE);

        getGoogleMapController2().showDestinationMarker(destination);
        getPickupDropoffAddressController().setCollapsed(true);
        onMapResumed();

        // Both onFinish and onCancel lead to onTypeInActivated. Type-in mode therefore starts even
        // when another camera move interrupts this animation.
        getGoogleMapController2().animateToOriginAndDestination(originLatLng, destination, bottomPadding, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                LOGGER.debug("CHECK_DO_ISSUE, onOriginAndDestinationAnimationEnd finish");
                onTypeInActivated();
            }

            @Override
            public void onCancel() {
                LOGGER.debug("CHECK_DO_ISSUE, onOriginAndDestinationAnimationEnd cancel");
                onTypeInActivated();
            }
        });
    }

}
