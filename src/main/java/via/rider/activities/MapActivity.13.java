package via.rider.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.activities.route.viewmodel.RouteViewModel;
import via.rider.bus.AppConfig;
import via.rider.bus.PlusOneManager;
import via.rider.bus.TimeslotLoader;
import via.rider.callbacks.ActivityCallback;
import via.rider.callbacks.ActivityLifecycleAware;
import via.rider.callbacks.AddressResultCallback;
import via.rider.callbacks.DrawerItemSelectedListener;
import via.rider.callbacks.BoundsCallback;
import via.rider.components.PermissionDialog;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.map.PassengersBubble;
import via.rider.controllers.DropoffSuggestionsController;
import via.rider.controllers.InRidePresenter;
import via.rider.controllers.MarkerController;
import via.rider.controllers.ResizableViewController;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.dialog.RateRideDialog;
import via.rider.dialog.ServiceInactiveDialog;
import via.rider.eventbus.event.RideStage;
import via.rider.fragments.MapFragment;
import via.rider.frontend.entity.auth.Credentials2;
import via.rider.frontend.geo.LocationType;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.ride.model.BookingMode;
import via.rider.frontend.ride.model.LabeledLocation;
import via.rider.frontend.ride.model.PassengerCountConfig;
import via.rider.frontend.ride.model.RideRequest;
import via.rider.frontend.ride.model.RideStatus;
import via.rider.frontend.ride.model.RideStatusInfo;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.error.RideRequestRefused;
import via.rider.frontend.request.ProposalRequest;
import via.rider.frontend.response.EnjoyTheRideStringsResponse;
import via.rider.frontend.response.FeedbackResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.ManualSelectionWhitelistsResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.AddressSet;
import via.rider.model.LocationAnalytics;
import via.rider.model.ProposalDeeplink;
import via.rider.model.ProposalInfo;
import via.rider.model.RideState;
import via.rider.model.StopType;
import via.rider.model.TripPointType;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.util.AnalyticsTracker;
import via.rider.util.DialogUtils;
import via.rider.util.EmailIntentBuilder;
import via.rider.util.RideLogger;
import via.rider.util.address.AddressRequestParams;
import via.rider.util.address.format.AddressFormatter;

/**
 * Main booking screen: holds pickup/dropoff state, proposal and prescheduling requests, deeplink
 * handling and the ride-status reaction to heartbeat responses.
 */
public class MapActivity extends AddressSearchActivity implements DrawerItemSelectedListener, MapFragment.Callback, ActivityCallback, BoundsCallback, ActivityLifecycleAware {

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);

    // controllers
    protected DropoffSuggestionsController mapController;
    protected SuggestedProposalPresenter proposalController;
    protected InRidePresenter inRideController;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected MarkerController bookingController;

    protected ABTestingRepository abTestingRepository;
    private ResizableViewController proposalEventSender;
    protected PassengersBubble passengersBubble;

    RateRideDialog alertDialog;
    private EmailVerificationRepository emailVerificationRepository;
    private LastFeedbackRepository lastFeedbackRepository;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;

    private LastProposalInfoRepository lastProposalInfoRepository;
    private PlusOneManager passengerCountRepository;

    private ServiceInactiveDialog bookingDialog;

    protected List<View> overlayViews;

    @Nullable
    protected LatLng originLatLng;

    private PermissionDialog activeDialog;

    @Nullable
    protected LatLng destinationLatLng;

    protected String originAddress;
    protected String dropoffLabel;

    protected String destinationAddress;
    protected String destinationForProposal;

    private ProposalRequest proposalRequest;
    private String pendingDeeplinkId;

    protected Long proposalId;
    private boolean awaitingResult;
    private boolean dropoffSelected;
    protected LatLng pickupLatLng;
    protected LatLng dropoffLatLng;

    private DefaultAnnouncementDialog announcementDialog3;
    private String bookingCostHeader;

    protected BookingMode currentRide;

    protected ServicePolygon pickUpPolygonZone;
    protected ServicePolygon activeRequest;
    private RouteViewModel routeViewModel;
    protected ViaDrawerLayout drawerLayout;

    private Optional<String> dropoffNameOptional = Optional.empty();
    private boolean isBookingInProgress = false;
    protected boolean addressFlowActive = false;
    protected boolean isPaddingDropoff = false;
    public boolean dropoffSuggestionsVisible = true;
    private TripPointType addressType = TripPointType.PICKUP;
    private boolean isAutocompleteZoomMode = false;
    protected boolean hasPickupAddress = true;
    protected boolean dropoffAddressAdded = true;
    protected LocationType lastSelectedType = null;
    protected boolean acceptingProposal = false;
    private boolean autoRefresh = true;
    protected boolean isDeeplinkPending = false;
    private boolean autocompleteZoomSuppressed = false;
    private boolean bookingRequested = false;
    protected LocationAnalytics locationAnalytics = new LocationAnalytics();
    // Number of passengers
    protected int passengerCount = 0;
    protected boolean bookingFlowActive = false;
    private long lastProposalTimestamp = 0L;
    boolean hasFeedbackPending = false;
    public boolean heartbeatEnabled = false;
    private boolean rideStatusChanged = false;
    protected boolean canShowExpiredPopup = false;
    private boolean isAddressSyncing = false;
    private boolean isMapTouched = false;
    /**
     * Maps a stop type to the address currently shown in the pickup/dropoff controller; any stop
     * type other than PICKUP or DROPOFF yields null.
     */
    private AddressFormatter addressResolver2 = new AddressFormatter() {
        @Override
        public String format(StopType stopType2) {
            switch (stopType2) {
                case PICKUP:
                    return getPickupDropoffAddressController().getPickupAddress();
                case DROPOFF:
                    return getPickupDropoffAddressController().getDropoffAddress();
            }
            return null;
        }
    };
    private TimeslotLoader locationHelper = new TimeslotLoader();

    /**
     * Error path for loading the enjoy-the-ride strings: the progress layout is hidden and the
     * visibility controller told before the error is logged and shown in a dialog.
     */
    private class EnjoyRideStringsErrorListener implements ErrorListener {
        private EnjoyRideStringsErrorListener(Activity activity) {
        }

        @Override
        public void onErrorResponse(APIError error) {
            hideProgressLayout2();
            getVisibilityController().onStringsError(error);
            // Rethrowing and catching the same APIError only routes it into the logging and dialog
            // code below; nothing escapes this method.
            try {
                throw error;
            } catch (APIError error2) {
                LOGGER.error("OnGetEnjoyTheRideScreenStringsError APIError: " + error2.getClass().toString() + ": " + error2.getMessage());
                MapActivity.this.showErrorDialog((Throwable) error2, (DialogInterface.OnClickListener) null);
            }
        }
    }

    private class ResponseListenerImpl implements ResponseListener<EnjoyTheRideStringsResponse> {
        @Override
        public void onResponse(EnjoyTheRideStringsResponse response) {
            getVisibilityController().onStringsLoaded(response);
            hideProgressLayout2();
        }
    }

    /**
     * Dismisses the rate dialog when the feedback response arrives, then shows the feedback text
     * if there is any, and in both cases finishes by fetching the ride status again.
     */
    private class RideFeedbackDetailsListener implements ResponseListener<FeedbackResponse> {
        @Override
        public void onResponse(FeedbackResponse response) {
            // The isFinishing check keeps dismiss from running on a window that is being torn
            // down.
            if (!isFinishing() && alertDialog2 != null && alertDialog2.isShowing()) {
                alertDialog2.dismiss();
            }
            // Empty feedback text counts as no text, so the ride status is fetched at once without
            // showing an alert.
            if (response.getFeedbackText() != null && !TextUtils.isEmpty(response.getFeedbackText())) {
                DialogUtils.showAlert(MapActivity.this, response.getFeedbackText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MapActivity.this.fetchRideStatus(new RequestFailureInvestigation(getClass(),
                                "OnRideFeedbackDetailsResponse::showAlertDialog"));
                    }
                });
            } else {
                MapActivity.this.fetchRideStatus(new RequestFailureInvestigation(RideFeedbackDetailsListener.class, "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }

    /**
     * The heartbeat response is processed first so that rideStatusChanged has its new value before
     * it is forwarded to listeners.
     */
    private class HeartbeatResponseListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse response) {
            MapActivity.this.processHeartBeatResponse2(response);
            MapActivity mapActivity = MapActivity.this;
            mapActivity.forwardRideStatusToListeners(response, mapActivity.rideStatusChanged);
        }
    }

    public interface Action2 {
        void execute();
    }

    /**
     * Starts the prescheduled booking flow. The proposal id and current ride are cleared first, so
     * an early return never leaves stale values behind. With no connection or a missing pickup or
     * dropoff, the views are just re-enabled and the callback is never called.
     */
    private void requestPrescheduledRide(final ActionCallback<Boolean> callback) {
        proposalId = null;
        currentRide = null;
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, (dialog, which) -> {
                hideOverlayUnlessRideActive();
                enableViewsAfterPickupDropoffSet();
            });
        } else if (pickupLatLng == null || dropoffLatLng == null) {
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 2");
            enableViewsAfterPickupDropoffSet();
        } else {
            // The address controller is locked and the pricing breakdown cleared before the
            // analytics snapshot, so the passenger count saved here matches the request.
            getPickupDropoffAddressController().setLocked(true);
            pricingBreakdownRepository.drop();
            pricingBreakdownRepository.savePassengersCount(bookingController.getPassengersCount());

            locationAnalytics.update(getPickupDropoffAddressController(), pickupLatLng, dropoffLatLng);
            locationAnalytics.setPassengerCount(passengerCount);
            // These flags follow the analytics snapshot taken just above, so they must be read
            // after update().
            hasPickupAddress = locationAnalytics.hasPickup();
            dropoffAddressAdded = locationAnalytics.hasDropoff();
            disableViewsWhilePickupDropoff();
            onNoLocationSelected("onDropoffSetForPrescheduledRide");
            // The timeslot load is asynchronous. On success, the request dialog and progress are
            // cleared and map interaction is restored before the timeslots are shown.
            loadTimeslots(new TimeslotLoader.LoadCallback() {
                @Override
                public void onLoaded() {
                    LOGGER.error("Prescheduling: timeslots loaded");
                    replaceDialog((PermissionDialog) null);
                    hideProgressLayout2();
                    if (mapFragmentHost != null) {
                        mapFragmentHost.setMapInteractionEnabled(true);
                    }
                    updateAddresses(dropoffLabel, destinationForProposal);
                    canShowExpiredPopup = false;
                    isPaddingDropoff = true;
                    // The callback only fires when the presenter has timeslots; otherwise the
                    // caller is never notified.
                    if (proposalController != null && proposalController.hasTimeslots()) {
                        proposalController.showTimeslots(locationHelper, loaded -> {
                            if (loaded) {
                                updateProposalView(true);
                            } else {
                                enableViewsAfterPickupDropoffSet();
                            }
                            // The proposal view is hidden whether or not the timeslots loaded,
                            // before the caller is told the result.
                            setProposalViewVisible(false);
                            if (callback != null) {
                                callback.call(loaded);
                            }
                        });
                    }
                    // Ride state is set to requested even when no timeslots were shown, because
                    // this line sits outside the hasTimeslots branch.
                    rideState = RideState.REQUESTED_RIDE;
                    acceptingProposal = false;
                }

                @Override
                public void onError(APIError error) {
                    LOGGER.error("Prescheduling: can't load timeslots");
                    // A timeslot failure goes through the same error handling as a failed ride
                    // request.
                    new RequestRideErrorListener().onErrorResponse(error);
                }
            });
        }
    }

    protected void onRideDetailsReceived(RideSupplier supplier) {
        showEtaDelayDialog2(supplier);
    }

    private void showLoadingDialog(@Nullable String title, @Nullable String msg) {
        // The dialog is built even while finishing, but it is only shown when the activity is
        // still alive. Outside taps may cancel it.
        bookingDialog = new ServiceInactiveDialog(this, () -> showFullscreenLoading(), title, msg);
        if (!isFinishing()) {
            bookingDialog.setCanceledOnTouchOutside(true);
            bookingDialog.show();
        }
    }

    /**
     * Marks the map as touched and, in autocomplete zoom mode, decides whether the drag started on
     * a pin or on the passengers bubble. Such drags set autocompleteZoomSuppressed.
     */
    @Override
    public void onMapDragged(float x, float y) {
        super.onMapDragged(x, y);
        int mapHeightPadding = 0;
        dropoffSuggestionsVisible = false;
        isMapTouched = true;
        locationAnalytics.onMapTouched(bookingController);

        if (isAutocompleteZoomModeActive()) {
            int pinHeight = ResourcesCompat.getDrawable(ViaRiderApplication.getInstance().getResources(), dc.micro_transit.R.drawable.marker_origin, null).getIntrinsicHeight();
            int pinWidth = ResourcesCompat.getDrawable(ViaRiderApplication.getInstance().getResources(), dc.micro_transit.R.drawable.marker_origin, null).getIntrinsicWidth();

            // Measuring with 0, which is MeasureSpec.UNSPECIFIED, gives the bubble's natural size
            // before any layout pass.
            passengersBubble.measure(mapHeightPadding, mapHeightPadding);
            int measuredHeight = passengersBubble.getMeasuredHeight();
            int measuredWidth = passengersBubble.getMeasuredWidth();
            Point originLatLngPoint = getGoogleMapController2().getScreenPoint(getGoogleMapController2().getPickupMarker());
            Point destinationLatLngPoint = getGoogleMapController2().getScreenPoint(getGoogleMapController2().getDropoffMarker());
            // If either marker has no screen point, the flag is cleared and the pin hit test is
            // skipped.
            if (originLatLngPoint == null || destinationLatLngPoint == null) {
                this.autocompleteZoomSuppressed = false;
                return;
            }
            // Touch areas of the pickup pin, the dropoff pin and the passengers bubble above the dropoff pin
            Rect pickUpRect = new Rect(originLatLngPoint.x - (pinWidth / 2), originLatLngPoint.y - pinHeight, (pinWidth / 2) + originLatLngPoint.x, originLatLngPoint.y);
            Rect dropoffRect = new Rect(destinationLatLngPoint.x - (pinWidth / 2), destinationLatLngPoint.y - pinHeight, (pinWidth / 2) + destinationLatLngPoint.x, destinationLatLngPoint.y);
            // The bubble rect stacks directly above the dropoff pin: its bottom is the pin top,
            // and its top is pinHeight plus the bubble height above the anchor.
            Rect dropoffBubbleRect = new Rect(destinationLatLngPoint.x - (measuredWidth / 2), (destinationLatLngPoint.y - pinHeight) - measuredHeight, (measuredWidth / 2) + destinationLatLngPoint.x, destinationLatLngPoint.y - pinHeight);
            if (pickUpRect.contains((int) x, (int) y) || dropoffRect.contains((int) x, (int) y)) {
                this.autocompleteZoomSuppressed = true;
            } else {
                boolean z;
                // A bubble hit counts only when a dropoff marker exists and lies inside the
                // service area.
                if (getGoogleMapController2().getDropoffMarker() == null || !isLocationInServiceArea(getGoogleMapController2().getDropoffMarker().getPosition()) || !dropoffBubbleRect.contains((int) x, (int) y)) {
                    z = false;
                } else {
                    z = true;
                }
                this.autocompleteZoomSuppressed = z;
            }
        }
    }

    /**
     * Applies a deeplink pickup. The pickup is centred, reverse-geocoded, then re-requested on the
     * map before the deeplink flow continues. continueWithDeeplink only runs after both lookups
     * finish.
     */
    private void applyDeeplinkPickup(@NonNull final ProposalDeeplink deeplink) {
        pickUpPolygonZone = null;
        lastSelectedType = null;
        pickupLatLng = deeplink.getOriginLatLng();
        setOriginLatLng(deeplink.getOriginLatLng(), "setDeeplinkPickup");
        AddressResultCallback callback = address -> {
            setOriginAddress(address);
            setOriginLatLng(pickupLatLng, "setDeeplinkPickup mPickupLatLng");
            getGoogleMapController2().centerOn(pickupLatLng);
            getGoogleMapController2().requestAddress(pickupLatLng, "", false, 0, () -> {
                // A proposal the rider has already seen keeps the deeplink's address. Otherwise
                // the geocoded address wins, falling back to the deeplink's address when it is
                // empty.
                if (deeplink.isProposalSeen()) {
                    getPickupDropoffAddressController().setPickupAddress(deeplink.getOriginAddress());
                } else {
                    getPickupDropoffAddressController().setPickupAddress(TextUtils.isEmpty(address.getDefaultAddress()) ? deeplink.getOriginAddress() : address.getDefaultAddress());
                }
                continueWithDeeplink(deeplink);
            });
        };
        resolveAddress(new AddressRequestParams(pickupLatLng, StopType.PICKUP, false, callback), addressResolver2);
    }

    /**
     * When the response asks for manual dropoff selection, the choice list is shown. Otherwise the
     * first whitelisted location becomes the dropoff, labelled with the polygon's label. An empty
     * or null list does nothing.
     */
    protected void handleManualSelectionWhitelists(ServicePolygon servicePolygon, ManualSelectionWhitelistsResponse detailsResponse) {
        if (detailsResponse.isShowManualSelectionAtDropoff()) {
            showLocationSelection(LocationType.DROPOFF, detailsResponse.getLocations());
        } else if (detailsResponse.getLocations() != null && detailsResponse.getLocations().size() > 0) {
            LabeledLocation selectedLocation = detailsResponse.getLocations().get(0);
            dropoffLatLng = new LatLng(selectedLocation.getLatlng().getLat(), selectedLocation.getLatlng().getLng());
            destinationLatLng = new LatLng(selectedLocation.getLatlng().getLat(), selectedLocation.getLatlng().getLng());
            destinationForProposal = servicePolygon.getLabel();
            destinationAddress = servicePolygon.getLabel();
            LOGGER.debug("GEOCODER_CHECK, mDestinationAddress = " + destinationAddress);
            getPickupDropoffAddressController().setDropoffAddress(servicePolygon.getLabel());
            getAddressSearchController().setActiveStop(StopType.DROPOFF);
            setDropOff2(true, new AddressSet(), "handleManualSelectionWhitelistsResponse");
        }
    }

    /**
     * Resets the proposal UI: progress is reset, proposal clicks are disabled and proposals are
     * cleared before the views are restored. The id is only written to the ride log.
     */
    protected void onNoLocationSelected(String locationId) {
        RideLogger.logStep(locationId);
        resetProgressLayout();
        enableProposalClicks(false);
        proposalController.clearProposals();
        restoreViewsAfterReset();
    }

    /**
     * A null intent, or one not started from the splash screen, resets the booking state.
     */
    private void handleStartIntent(Intent intent) {
        if (intent == null || !intent.getBooleanExtra("startFromSplash", false)) {
            resetBookingState();
        } else {
            handleStartFromSplash();
        }
    }

    /**
     * A non-empty id is stored and additional messages are shown after 1.6 s on the main thread.
     * Otherwise a pending profile deeplink extra is consumed once, so the "already logged in"
     * message is not repeated.
     */
    public void showWelcomeMessage(String locationId) {
        if (!TextUtils.isEmpty(locationId)) {
            dropoffNameOptional = Optional.of(locationId);
            ActivityUtil.scheduleOnMainThread(new Runnable() {
                @Override
                public void run() {
                    MapActivity.LOGGER.debug("WELCOME_MESSAGE, show additional messages 1");
                    MapActivity.this.showAdditionalMessages();
                }
            }, 1600L);
        } else if (getIntent().hasExtra("profile_deeplink_extra")) {
            getIntent().removeExtra("profile_deeplink_extra");
            DialogUtils.showMessage(this, getString(dc.micro_transit.R.string.signup_deeplink_already_logged_msg));
        }
    }

    /**
     * Every origin change is logged to both the exception handler and the debug log before
     * assignment, so a wrong origin can be traced to its source label.
     */
    private void setOriginLatLng(LatLng latlng, String extraInfo) {
        String message = String.format("Setting mOriginLatLng with %s for %s", latlng, extraInfo);
        ViaRiderApplication.getInstance().getExceptionHandlerWrapper().logMessage(message);
        LOGGER.debug(message);
        originLatLng = latlng;
    }

    protected void showRideRefusedDialog(final RideRequestRefused refused) {
        DialogUtils.showAlert(this, refused.getMessage(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LOGGER.debug("FTTG: url = " + refused.getUrl());
                // The booking state is reset only when no ride is in progress. The refusal URL, if
                // any, is opened after that.
                if (!isDuringRide2()) {
                    resetBookingState();
                }
                if (!TextUtils.isEmpty(refused.getUrl())) {
                    EmailIntentBuilder.openUrl(MapActivity.this, refused.getUrl());
                }
            }
        });
    }

    /**
     * Sends a proposal request unless a parallel one is blocked. Special requests reuse the last
     * saved proposal info, with a new passenger count, and copy its coordinates and labels back
     * into the fields. Without saved info, a special request falls back to building fresh info.
     */
    protected void requestProposal(Credentials2 credentials, boolean isSpecialReq, int numOfPassengers) {
        if (!isParallelProposalBlocked()) {
            bookingFlowActive = true;
            lastProposalTimestamp = System.currentTimeMillis();
            LOGGER.verbose("proposal is starting");
            ProposalInfo proposalInfo;
            AnalyticsTracker.logEvent("ForterSDK: request proposal, report location", featureConfig.isFortedSdkEnabled());
            if (!isSpecialReq || lastProposalInfoRepository.getLastProposalInfo() == null) {
                MarkerController controller = bookingController;
                proposalInfo = new ProposalInfo(createLocation(originLatLng, getPickupDropoffAddressController().getPickupAddress(), awaitingResult),
                        createLocation(destinationLatLng, getPickupDropoffAddressController().getDropoffAddress(), dropoffSelected),
                        controller != null ? controller.getPassengersCount() : 1, dropoffLabel, destinationForProposal);
            } else {
                proposalInfo = lastProposalInfoRepository.getLastProposalInfo();
                proposalInfo.setPassengersCount(Integer.valueOf(numOfPassengers));
                pickupLatLng = new LatLng(proposalInfo.getOrigin().getLatLng().getLat(), proposalInfo.getOrigin().getLatLng().getLng());
                dropoffLatLng = new LatLng(proposalInfo.getDestination().getLatLng().getLat(), proposalInfo.getDestination().getLatLng().getLng());
                originAddress = proposalInfo.getOrigin().getGeocodedAddress();
                destinationAddress = proposalInfo.getDestination().getGeocodedAddress();
                dropoffLabel = proposalInfo.getOriginLabel();
                destinationForProposal = proposalInfo.getDestinationLabel();
            }
            // The info used is saved, so a later special request can replay it.
            lastProposalInfoRepository.save(proposalInfo);
            resetPickup2();
            proposalRequest = new ProposalRequest(credentials, getPickupDropoffButtonsController2(),
                    new RideRequest(credentials.getId(), proposalInfo.getOrigin(), proposalInfo.getDestination(), proposalInfo.getPassengersCount(), null, null, null, passengerCountRepository.getPlusOneInfo(this)),
                    null, getLocationStream(), true, true, abTestingRepository.getABValuesMap(), true, true, true, true, true, true,
                    new RequestRideResponseListener(), new RequestRideErrorListener());
            proposalRequest.setFailureInvestigation(new RequestFailureInvestigation(MapActivity.class, "sendProposalRequest"));
            proposalRequest.send();
        }
    }

    @Override
    protected void updateAddressViews(boolean isInServiceArea) {
        super.updateAddressViews(isInServiceArea);
        // In autocomplete zoom mode, service-area state is taken from the dropoff marker rather
        // than the value passed in. This assumes a dropoff marker exists.
        if (isAutocompleteZoomModeActive()) {
            isInServiceArea = isLocationInServiceArea(getGoogleMapController2().getDropoffMarker().getPosition());
        }
        bookingController.setServiceAreaState(isInServiceArea);
        bookingController.setButtonsEnabled(isInServiceArea);
        getPickupDropoffAddressController().setInServiceArea(isInServiceArea);
        if ((bookingController.isPickupMode() || bookingController.isDropoffMode()) && ((addressType.equals(TripPointType.PICKUP) || addressType.equals(TripPointType.DROPOFF)) && !RideState.ACCEPTED_RIDE.equals(rideState))) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE. The passenger picker stays visible out of
            // area only when config allows changing the passenger count there.
            bookingController.setPassengersVisibility((isInServiceArea || AppConfig.PickupDropoffConfig.isAllowPaxChangeOutOfPolygon()) ? 0 : 4);
        }
        getPickupDropoffButtonsController().updateState(isInServiceArea, getGoogleMapController2().getPickupPinState(), getGoogleMapController2().getDropoffPinState());
        if (!isInServiceArea) {
            getPickupDropoffButtonsController().hideAddresses();
        } else {
            getPickupDropoffButtonsController().showPickupAddress(getPickupDropoffAddressController().getPickupAddress());
            getPickupDropoffButtonsController().showDropoffAddress(getPickupDropoffAddressController().getDropoffAddress());
        }
    }

    /**
     * Reports a mismatch between the requested and actual dropoff, together with the A/B delay
     * variant, which defaults to 300.
     */
    private void logDropoffMismatch(final LatLng requested, final LatLng actual) {
        final int resetDropoffAnimDelay = new ABTestingRepository(ViaRiderApplication.getInstance()).getABIntegerVariable("delay_reset_dropoff_anim", 300);

        EventsLogger.logCustomProperty("set_dropoff_latlng_mismatch", MParticle.EventType.Other, new HashMap<String, String>() {{
            put("requested_dropoff_lat", String.valueOf(requested.latitude));
            put("requested_dropoff_lng", String.valueOf(requested.longitude));
            put("actual_dropoff_lat", String.valueOf(actual.latitude));
            put("actual_dropoff_lng", String.valueOf(actual.longitude));
            put("lp_delay_reset_dropoff_anim", String.valueOf(resetDropoffAnimDelay));
        }});
    }

    private void processProposalDeeplink(@NonNull ProposalDeeplink deeplink) {
        LOGGER.debug("processProposalDeeplink");
        // Drawers and an open dialog are closed, and the top, bottom and passenger views hidden (8
        // is View.GONE), before the ride status is requested for the deeplink.
        drawerLayout.closeDrawers();
        if (isDialogShowing()) {
            alertDialog.close();
        }
        bookingController.setTopViewVisibility(8);
        bookingController.setBottomViewVisibility(8);
        refreshBookingViews();

        bookingController.setPassengersVisibility(8);
        bookingController.setPassengersCount(deeplink.getPassengersCount());
        requestRideStatus(new ProposalDeeplinkListener(this, deeplink), false,
                new RequestFailureInvestigation(MapActivity.class, "processProposalDeeplink"));
    }

    /**
     * Reverse-geocodes a map point into the pickup or dropoff address. This is skipped in
     * autocomplete zoom mode, and while a proposal is shown unless address selection is active.
     */
    @Override
    protected void showLocationAddress(LatLng selLatLng) {
        LOGGER.debug("ADDRESS_ISSUES, setAddressByLocation() latLng: latLng: " + selLatLng);
        if (!isAutocompleteZoomModeActive()) {
            boolean isDropoffOrPUDO = false;
            boolean isDropoff = proposalEventSender != null && proposalEventSender.getStage() == RideStage.PU_DO;
            if (getPickupDropoffAddressController() != null && getPickupDropoffAddressController().isInAddressSelection()) {
                isDropoffOrPUDO = true;
            }
            if (!proposalController.isProposalShown() || isDropoffOrPUDO) {
                if (isDropoff || isDropoffOrPUDO) {
                    // The address type is captured now so a late geocoder result updates the stop
                    // that was active when the request was made.
                    final TripPointType tripPointType = addressType;
                    AddressResultCallback callback = address -> {
                        LOGGER.debug("GEOCODER_CHECK, setAddressByLocation, onAddress");
                        if (TripPointType.PICKUP.equals(tripPointType)) {
                            LOGGER.debug("GEOCODER_CHECK, setAddressByLocation, PU = " + address.getDefaultAddress());
                            setOriginAddress(address);
                        } else if (TripPointType.DROPOFF.equals(tripPointType)) {
                            LOGGER.debug("GEOCODER_CHECK, setAddressByLocation, DO = " + address.getDefaultAddress());
                            setDestination(address);
                        }
                    };
                    resolveAddress(new AddressRequestParams(selLatLng, tripPointType.getType(), isDetailedZoom(getCameraZoom()), callback), addressResolver2);
                }
            }
        }
    }

    /**
     * Dispatches on the heartbeat ride status. The follow-up steps run only when the status
     * changed. The boarding pass is handled on every non-null status.
     */
    private void handleRideStatus(HeartBeatResponse response) {
        if (response != null && response.getCurrentRideDetails() != null && response.getCurrentRideDetails().getRideStatus() != null) {
            RideStatusInfo rideStatusInfo = response.getCurrentRideDetails();
            switch (rideStatusInfo.getRideStatus()) {
                case ACCEPTED:
                    PassengerCountConfig passengerCountConfig = response.getPassengerCountChangeInfo();
                    // A missing passenger-count config means the count cannot be changed.
                    onRideStatusAccepted(rideStatusInfo, response.getRideSupplier(), response.getBoardingPass() != null, passengerCountConfig != null ? passengerCountConfig.isPassengerCountChangeEnabled() : false);
                    break;
                case BOARDED:
                    onRideStatusBoarded(rideStatusInfo, response.getTaboolaNewsfeedConfig());
                    break;
                case NO_SHOW:
                    onRideStatusNoShow(rideStatusInfo);
                    break;
                case CANCELLED:
                    onRideStatusCancelled();
                    break;
                case PICKUP_MISSED:
                    onRideStatusPickupMissed();
                    break;
                case REASSIGN:
                    onRideStatusReassigned();
                    break;
                default:
                    break;
            }
            if (rideStatusChanged) {
                // Accepted rides, and boarded rides when POIs are shown during rides, use padding
                // mode 1. All other statuses use 0.
                if (rideStatusInfo.getRideStatus().equals(RideStatus.ACCEPTED) || (rideStatusInfo.getRideStatus().equals(RideStatus.BOARDED) && featureConfig.isShowPoiDuringRide())) {
                    updateMapPadding(1);
                } else {
                    updateMapPadding(0);
                }
                // Heartbeat stays enabled only for accepted or cancelled rides.
                if (!rideStatusInfo.getRideStatus().equals(RideStatus.ACCEPTED) && !rideStatusInfo.getRideStatus().equals(RideStatus.CANCELLED)) {
                    heartbeatEnabled = false;
                }
                // Leaving the accepted state clears the saved expense code and closes ride-time
                // dialogs. The fields are nulled so each dialog is closed once.
                if (!rideStatusInfo.getRideStatus().equals(RideStatus.ACCEPTED)) {
                    LOGGER.debug("EXPENSE_CODE, clear recent expense code");
                    this.recentExpenseCodeRepository.save(null);
                    if (activeDialog != null) {
                        activeDialog.close();
                        activeDialog = null;
                    }
                    if (announcementDialog3 != null) {
                        announcementDialog3.close();
                        announcementDialog3 = null;
                    }
                }
            }
            handleBoardingPass(response, rideStatusInfo);
        }
    }

}
