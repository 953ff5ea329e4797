package via.rider.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import f.b.o;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import via.rider.ViaRiderApplication;
import via.rider.activities.ui.route.RouteViewModel;
import via.rider.access.ScreenName;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.MapWrapperLayout;
import via.rider.components.PermissionDialog;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.ViaDrawerToggle;
import via.rider.components.map.PassengersBubble;
import via.rider.components.support.TripSupportButton;
import via.rider.controllers.ExpenseController;
import via.rider.controllers.InRidePresenter;
import via.rider.controllers.MapController;
import via.rider.controllers.MarkerController;
import via.rider.controllers.PickupDropoffPresenter;
import via.rider.controllers.RideDetailsController;
import via.rider.controllers.RideOptionsController;
import via.rider.controllers.RideStatusController;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.controllers.map.RideRouteMap;
import via.rider.controllers.map.WalkingRouteMap;
import via.rider.dialog.AnnouncementDialog3;
import via.rider.dialog.BoardingPassDialog;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.dialog.EtaDelayDialog;
import via.rider.dialog.InfoDialog;
import via.rider.dialog.ManualSelectionDialog;
import via.rider.dialog.PricingInfoDialog;
import via.rider.dialog.PromptDialog;
import via.rider.dialog.PublicTransportDialog;
import via.rider.dialog.RateRideDialog;
import via.rider.dialog.ServiceInactiveDialog;
import via.rider.dialog.SuggestionsDialog;
import via.rider.dialog.WelcomeMessageDialog;
import via.rider.eventbus.event.MapOverlayEvent;
import via.rider.eventbus.event.PanelState;
import via.rider.exception.DoubleProposalException;
import via.rider.fragments.BaseRiderFragment;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.geo.LocationType;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.ride.model.LabeledLocation;
import via.rider.frontend.model.ride.RideDetails;
import via.rider.frontend.ride.model.RideStatus;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.request.AddPaymentMethodRequest;
import via.rider.frontend.request.CreateRideRequest;
import via.rider.frontend.request.UpdateRideRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.ActivityLifecycleAware;
import via.rider.listeners.DrawerItemSelectedListener;
import via.rider.listeners.MapEventsListener;
import via.rider.callbacks.BoundsCallback;
import via.rider.bus.ConfigHolder;
import via.rider.bus.HeartBeatManager;
import via.rider.bus.PlusOneManager;
import via.rider.bus.TimeslotLoader;
import via.rider.model.LocationAnalytics;
import via.rider.model.StopType;
import via.rider.model.TripPointType;
import via.rider.cardedit.WebPaymentsIntentBuilder;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.AppsFlyerEventsRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RateRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.RideFeedbackRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.TravelReasonRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.util.DialogUtils;
import via.rider.util.DoubleClickGuard;
import via.rider.util.EmailIntentBuilder;
import via.rider.util.InboxCounter;
import via.rider.util.LocationReporting;
import via.rider.util.ProfilePaymentUtils;
import via.rider.util.address.format.AddressFormatter;

public class MapActivity extends AddressSearchActivity implements DrawerItemSelectedListener, BaseRiderFragment.Callback, MapEventsListener, BoundsCallback, ActivityLifecycleAware {

    /**
     * Converts every API error into a user-facing outcome: auth errors go to the shared auth
     * handler, anything else shows an error dialog.
     */
    private class AuthErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(final APIError error) {
            // Rethrowing lets the typed catch clauses below pick the most specific handler;
            // AuthError must stay before APIError or it would fall into the generic dialog branch.
            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handleAuthError(MapActivity.this, authError);
            } catch (APIError apiError) {
                showErrorDialog(apiError,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismissing the error dialog resets the click state of an open
                                // suggestions dialog so it can be tapped again after the failed
                                // request.
                                if (alertDialog2 != null && alertDialog2.isShowing()) {
                                    alertDialog2.resetClickState();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Handles heartbeat failures. Both map managers are told first, whatever the error type, and
     * only then is the error classified.
     */
    private class HeartBeatErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(final APIError error) {
            // Either manager may be absent depending on the current screen state, so each one is
            // null-checked on its own.
            if (getDriverMapManager() != null) {
                getDriverMapManager().onHeartBeatError(error);
            }

            if (getMapManager() != null) {
                getMapManager().onHeartBeatError(error);
            }

            // The catch order runs from most to least specific; only an auth error stops the
            // heartbeat, and the other types are only logged, so polling goes on.
            try {
                throw error;
            } catch (AuthError authError) {
                // The heartbeat is stopped before auth handling so no further requests go out with
                // credentials that were rejected.
                stopHeartBeat();
                AuthErrorHandler.handleAuthError(MapActivity.this, authError);
            } catch (UnsupportedAppVersion unsupportedAppVersion) {
                LOGGER.error("MapActivity.OnHeartBeatError UnsupportedAppVersion: " + unsupportedAppVersion.getMessage());
            } catch (TException tException) {
                LOGGER.error("MapActivity.OnHeartBeatError TException: " + tException.getMessage());
            } catch (APIError apiError) {
                LOGGER.error("MapActivity.OnHeartBeatError APIError: " + apiError.getClass().toString() + ": " + apiError.getMessage());
            }
        }
    }

    /**
     * The heartbeat response is processed before its ride status is forwarded, so listeners see
     * state that is already updated.
     */
    private class HeartbeatResponseListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse response) {
            processHeartBeatResponse2(response);
            MapActivity activity = MapActivity.this;
            // The rideStatusChanged flag is passed as it stands when the response arrives.
            activity.forwardRideStatusToListeners(response, activity.rideStatusChanged);
        }
    }

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);
    /**
     * Volatile so that a write on one thread is seen by reads on other threads without extra
     * locking.
     */
    public static volatile boolean sDebugMode = false;
    protected ToolbarController rideController;
    protected MapController mapController;
    private AnimationDrawable loaderAnimation;
    protected SuggestedProposalPresenter proposalController;
    Handler handler;
    protected RideStatusController rideStatusController;
    protected View contentView;
    protected PickupDropoffPresenter pickupDropoffController;
    protected TextView statusText;
    protected InRidePresenter inRideController;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected InRideLocationButton inRideLocationButton;
    protected MarkerController bookingController;
    protected ABTestingRepository abTestingRepository;
    protected View overlayView;
    protected RideDetailsController rideDetailsController;
    protected RideProposalRepository rideProposalRepository;
    private TextView dropoffEtaText;
    private RideOptionsController rideOptionsController;
    protected UserHelpInfoRepository userHelpInfoRepository;
    private RideRouteMap rideRouteMap;
    private RideCounterRepository rideCounterRepository;
    protected PassengersBubble passengersBubble;
    private ExpenseController expenseController;
    private ZoomTrackingRepository zoomTrackingRepository;
    RateRideDialog alertDialog;
    private EmailVerificationRepository emailVerificationRepository;
    protected Integer etaMinutes;
    private AppsFlyerEventsRepository appsFlyerEventsRepository;
    protected String selectedAddressId;
    private RateRepository rateRepository;
    protected boolean feedbackSubmitted;
    private PermissionDialog currentDialog;
    private LastFeedbackRepository lastFeedbackRepository;
    RideFeedbackRepository rideFeedbackRepository;
    protected PermissionDialog errorDialog;
    List<LabeledLocation> nearbyVehicles;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    protected PermissionDialog noShowDialog;
    private LastProposalInfoRepository lastProposalInfoRepository;
    protected PermissionDialog cancelRideDialog;
    private PromptDialog promptDialog;
    private PlusOneManager passengerCountRepository;
    protected ManualSelectionDialog manualSelectionDialog;
    private PromptDialog confirmationDialog;
    TravelReasonRepository travelReasonRepository;
    private ServiceInactiveDialog serviceInactiveDialog;
    private EtaDelayDialog etaDelayDialog;
    protected List<View> overlayViews;
    private SuggestionsDialog alertDialog2;
    private RelativeLayout acceptedRideIssueLayout;
    private PermissionDialog activeDialog;
    private ImageView acceptedRideIssueIcon;
    @Nullable
    protected LatLng originLatLng;
    private PermissionDialog pickupDialog;
    private View rideIssueView;
    @Nullable
    protected LatLng dropoffLatLng;
    protected InfoDialog announcementDialog2;
    private GenericBottomSheetView bottomSheetView;
    protected String originAddress;
    private PricingInfoDialog pricingDialog;
    private TripSupportButton tripSupportButton;
    protected String originAddressLine2;
    protected String originForProposal;
    protected String destinationAddress;
    private ImageView loaderImage;
    protected String destinationAddress2;
    protected String destinationForProposal;
    private CreateRideRequest createRideRequest;
    protected String currentAddress;
    UpdateRideRequest updateRideRequest;
    private String pendingDeeplinkId;
    protected Long proposalId;
    double distanceToPickup;
    private boolean isHeartbeatPaused;
    private boolean awaitingResult;
    protected LatLng lastPickupLatLng;
    private String bookingCostHeader;
    private BoardingPassDialog boardingPassDialog;
    protected LatLng destinationLatLng;
    private String bookingEtaHeader;
    private DefaultAnnouncementDialog defaultAnnouncementDialog;
    private String bookingPickupHeader;
    private String lastRequestId;
    private String dropoffPlaceName;
    protected Integer originPolygonId;
    private String feedbackResponseText;
    protected Integer destinationPolygonId;
    protected RideDetails currentRideDetails;
    protected ServicePolygon pickUpPolygonZone;
    protected ServicePolygon dropoffPolygonZone;
    private RouteViewModel bookingSummary;
    private ZendeskSupportActionsController zendeskSupportActionsController;
    protected ViaDrawerLayout drawerLayout;
    private LocationCallback locationCallback;
    protected ViaDrawerToggle drawerToggle;
    private PublicTransportDialog publicTransportDialog;
    private LatLng lastWalkingOrigin;
    private LatLng lastWalkingDestination;
    private long lastHeartbeatTime;
    private boolean wasCenteredOnStartLocation;
    private DoubleClickGuard doubleClickGuard = new DoubleClickGuard();
    /**
     * The three pending slots hold at most one item each and are emptied once shown, so each
     * message appears only once.
     */
    private Optional<Announcement> pendingAnnouncement = Optional.empty();
    private Optional<String> pendingMessage = Optional.empty();
    private Optional<String> pendingRideMessage = Optional.empty();
    private boolean announcementShown = false;
    protected boolean isResumed = false;
    protected boolean isDeeplinkPending = false;
    protected boolean isCheckingDirections = false;
    public boolean isFirstResume = true;
    private TripPointType addressType = TripPointType.PICKUP;
    private boolean addressPanelShown = false;
    protected boolean hasPickupAddress = true;
    protected boolean dropoffAddressAdded = true;
    private String cancelReason = "Other";
    private String originFavoriteLabel = "N/A";
    private String destinationFavoriteLabel = "N/A";
    protected LocationType lastSelectedType = null;
    protected boolean acceptingProposal = false;
    private boolean autoRefresh = true;
    private boolean dropoffSelected = false;
    /**
     * Volatile because it is read inside the credentials callback passed to the heartbeat manager,
     * which may run on another thread.
     */
    private volatile boolean heartBeatRunning = false;
    protected boolean bookingInProgress = false;
    protected boolean heartbeatSuspended = false;
    /**
     * Heartbeat interval in milliseconds; 30000 is 30 seconds.
     */
    protected int heartbeatIntervalMs = 30000;
    protected boolean bookingRequested = false;
    private boolean autocompleteZoomSuppressed = false;
    private boolean isCameraAutoFollow = true;
    protected boolean canShowExpiredPopup = false;
    private boolean walkingPathUpdated = false;
    private boolean hasAppliedDeeplink = false;
    protected LocationAnalytics locationAnalytics = new LocationAnalytics();
    protected int retryCount = 0;
    protected boolean isPickupChanged = false;
    protected boolean dropoffInfoShown = false;
    protected boolean bookingFlowStarted = false;
    protected boolean bookingFlowActive = false;
    private long lastProposalTimestamp = 0L;
    boolean isMapLoaded = false;
    public boolean heartbeatEnabled = false;
    private boolean rideStatusChanged = false;
    private RideStatus rideStatus = null;
    protected boolean isProposalShown = false;
    protected boolean isRideShown = false;
    private boolean pendingMapRefresh = false;
    private int dropoffState = 0;
    private boolean isBottomSheetExpanded = false;
    private boolean isInfoWindowShown = false;
    private PanelState bottomSheetState = PanelState.COLLAPSE;
    /**
     * Always resolves to the code of the US dollar, whatever the device locale is.
     */
    String currencyCode = Currency.getInstance(Locale.US).getCurrencyCode();
    private boolean tripSupportShown = false;
    private Runnable heartbeatRunnable = new HeartBeatRunnable(this);
    /**
     * Performs single one-time Heartbeat request
     */
    private Runnable singleHeartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            LOGGER.debug("mSingleHeartbeat.run()");
            if (!isFinishing()) {
                sendHeartbeat();
                LOGGER.debug("Single Heartbeat");
            }
        }
    };
    private boolean isWalkingPathVisible = false;
    /**
     * Redraws the walking path to pickup on each location update, but only while a walking path
     * exists and the ride is ACCEPTED; at any other stage an update only logs.
     */
    private WalkingRouteMap.LocationUpdateListener pickupWalkingUpdateListener = new WalkingRouteMap.LocationUpdateListener() {
        @Override
        public void onLocationUpdated(Location location) {
            LOGGER.debug("Walking path update: new loc = " + location);
            if (getMapManager().getWalkingPath() != null && RideStatus.ACCEPTED.equals(HeartBeatManager.getInstance().getRideStatus())) {
                // Set before the request so other code can tell that a walking path refresh has
                // been triggered.
                walkingPathUpdated = true;
                LOGGER.debug("Walking path update: call update");
                MapActivity activity = MapActivity.this;
                activity.updateWalkingPathToPickup(activity.getPickupLocation(), toLatLng(location),
                        new RequestFailureInvestigation(getClass(),
                                "mPickupWalkingMapUpdateController::updateWalkingPathToPickup"));
            }
        }
    };
    /**
     * Resolves a stop type to the address the pickup and dropoff controller currently shows; any
     * type other than PICKUP or DROPOFF yields null.
     */
    private AddressFormatter addressResolver2 = new AddressFormatter() {
        @Override
        public String getAddress(StopType type) {
            switch (type) {
                case PICKUP:
                    return getPickupDropoffAddressController().getPickupAddress();
                case DROPOFF:
                    return getPickupDropoffAddressController().getDropoffAddress();
                default:
                    return null;
            }
        }
    };
    private WalkingRouteMap.PathUpdater.Callback walkingPathCallback = this::initMapFragment;
    private TimeslotLoader locationHelper = new TimeslotLoader();

    /**
     * Handles a tap on the payment or profile control. No connection shows the connection dialog,
     * several personas open the selector for the current screen, and otherwise account data is
     * fetched unless a proposal is still loading.
     */
    private View.OnClickListener primaryClickListener = view -> {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this);
        } else if (rideController.hasMultiplePersonas()) {
            // Starts as SetPickup; the checks below override it in priority order: address entry,
            // then accepted proposal, then in ride, then proposal.
            ScreenName screen = ScreenName.SetPickup;
            if (getPickupDropoffAddressController().isActive()) {
                screen = getPickupDropoffAddressController().isDropoffSelected() ? ScreenName.SetDropoff : ScreenName.SetPickup;
            } else if (getAcceptedProposalController().isActive()) {
                screen = ScreenName.WaitForRide;
            } else if (inRideController.isActive()) {
                screen = ScreenName.InRide;
            } else if (proposalController.isActive()) {
                screen = ScreenName.Proposal;
            }

            ProfilePaymentUtils.showProfileSelector(this, screen, false, progressLayout);

        } else if (!proposalController.isLoading()) {
            fetchProfilePaymentAccountData();
        }
    };

    /**
     * Same connectivity and persona checks as the listener above, but with several personas the
     * personas are fetched rather than a selector being opened.
     */
    private View.OnClickListener connectionClickListener = view -> {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this);
        } else if (rideController.hasMultiplePersonas()) {
            fetchPersonas();
        } else if (!proposalController.isLoading()) {
            fetchProfilePaymentAccountData();
        }
    };

    /**
     * A map touch moves the booking flow forward only when pickup or dropoff may still be set. A
     * cancelled gesture passes false so the step is not advanced.
     */
    private MapWrapperLayout.OnMapTouchListener mapTouchListener = cancelled -> {
        if (canSetPickupDropoff()) {
            // Set first so the autocomplete camera zoom does not override the position the user
            // just dragged to.
            autocompleteZoomSuppressed = true;
            navigateToStep(!cancelled);
            refreshMapIfReady();
        }
    };

    /**
     * Sends one heartbeat unless heartbeats are suspended. Any scheduled heartbeat is cancelled
     * first so two requests are not in flight at once.
     */
    final void sendHeartbeat() {
        if (!heartbeatSuspended) {
            cancelScheduledHeartbeat();

            withAuthCredentials(credentials -> {
                // The last location is sent only when location reporting is enabled; otherwise
                // null is passed.
                HeartBeatManager.getInstance().sendHeartBeat(MapActivity.this, credentials, heartBeatRunning, getCityId(),
                        LocationReporting.getInstance().isEnabled() ? lastLocation : null,
                        proposalId, false, new RequestFailureInvestigation(MapActivity.class, "sendHeartBeat"),
                        new HeartbeatResponseListener(),
                        new HeartBeatErrorListener());

                // Cleared after the first send, so only the first request after it is set carries
                // heartBeatRunning as true.
                heartBeatRunning = false;
            });
        }
    }

    /**
     * Resumes the map only when pickup or dropoff can be set and the booking controller exists.
     */
    private void refreshMapIfReady() {
        if (canSetPickupDropoff() && this.bookingController != null) {
            onMapResumed();
        }
    }

    /**
     * Puts the screen into the waiting-for-proposals state. The booking state and map are reset
     * first, and proposal loading starts only after that.
     */
    private void setWaitingForProposalsState() {
        resetPickupDropoffState();
        // The supplier is reset to VIA on each new proposal request, and listeners are told before
        // the proposal controller is reset.
        rideSupplier = RideSupplier.VIA;
        onRideSupplierChanged(rideSupplier);
        proposalController.reset();
        enableViewsAfterPickupDropoffSet();
        mapController.reset();
        getMapManager().setMapPadding(0);
        getPickupDropoffAddressController().collapse();
        mapController.clearRoute();
        clearMap();
        getPickupDropoffAddressController().setEditable(false);
        if (getMapManager().getPickupMarker() != null) {
            getMapManager().getPickupMarker().setVisible(true);
        }

        // Marks booking as in progress before proposals are requested; the device location layer
        // is turned off while waiting.
        bookingInProgress = true;
        enableMyLocation(false);
        bookingController.clearMarkers();
        rideDetailsController.hide();

        proposalController.setOrigin(originLatLng);
        proposalController.setDestination(destinationLatLng);
        String lastOrigin = (lastProposalInfoRepository.getLastProposalInfo() != null) ? lastProposalInfoRepository.getLastProposalInfo().getOrigin() : null;
        String lastDestination = (lastProposalInfoRepository.getLastProposalInfo() != null) ? lastProposalInfoRepository.getLastProposalInfo().getDestination() : null;
        LOGGER.debug("ADDRESS_ISSUES, lastOrigin = " + lastOrigin + ", origin = " + originForProposal + ", lastDestination = " + lastDestination + ", destination = " + destinationForProposal);
        // An empty origin or destination text falls back to the last stored proposal info, which
        // itself may be null, so both fields can still end up null.
        originForProposal = !TextUtils.isEmpty(originForProposal) ? originForProposal : lastOrigin;
        destinationForProposal = !TextUtils.isEmpty(destinationForProposal) ? destinationForProposal : lastDestination;
        proposalController.setOriginAddress(originForProposal);
        proposalController.setDestinationAddress(destinationForProposal);

        proposalController.setRideSupplier(rideSupplier);
        proposalController.startWaitingForProposals();

        // The fragment setup and loading display need the map manager, but the proposal wait above
        // has already started either way.
        if (getMapManager() != null) {
            initMapFragment();
            ViaRiderApplication.getInstance().getExceptionHandlerWrapper().logMessage(
                    String.format("setWaitingForProposalsState: mOriginLatLng = %1$s, mDropoffLatLng = %2$s",
                            originLatLng, dropoffLatLng));

            getMapManager().showProposalsLoading(true, rideSupplier, getRequestedTimeslot(),
                    proposalController, getEntryPoint());
        }

        updateMapControllers();

        // Clears current proposals and updates the toolbar loader after a half-second delay.
        refreshProposalDelayed();
    }

    /**
     * Returns true only while a booking flow is active, the A/B flag is on, and less than three
     * seconds have passed since lastProposalTimestamp. Every branch taken during an active flow
     * logs which case applied.
     */
    private boolean isParallelProposalBlocked() {
        boolean isDoubleProposalPrevented = abTestingRepository.isABBooleanEnabled("ignore_parallel_proposal_requests");
        if (bookingFlowActive) {
            if (isDoubleProposalPrevented) {
                long currentTime = System.currentTimeMillis();
                // Despite its name this holds the time elapsed since the last proposal; for
                // example, a timestamp 1200 ms ago gives 1200, which is under 3000, so the request
                // is blocked.
                long lastProposalTime = currentTime - lastProposalTimestamp;
                long leanplumDelay = TimeUnit.SECONDS.toMillis(3);
                // a second request within three seconds of the previous one is dropped
                if (lastProposalTime < leanplumDelay) {
                    ViaRiderApplication.getInstance().getExceptionHandlerWrapper().logException(new DoubleProposalException.DoubleProposalBlockedException());
                    return true;
                } else {
                    ViaRiderApplication.getInstance().getExceptionHandlerWrapper().logException(new DoubleProposalException.DoubleProposalNotBlockedTimerangeException());
                }
            } else {
                ViaRiderApplication.getInstance().getExceptionHandlerWrapper().logException(new DoubleProposalException.DoubleProposalNotBlockedLeanplumException());
            }
        }
        return false;
    }

    /**
     * The badge shows only when the inbox is enabled and at least one message is unread.
     */
    private boolean shouldShowInboxBadge() {
        if (RemoteFlags.isInboxEnabled()) {
            int count = InboxCounter.getUnreadCount();
            LOGGER.debug("INBOX_CHECK, setToolBarBadge2 = " + count);
            return count > 0;
        } else {
            return false;
        }
    }

    /**
     * Shows the pending deep link message. Confirming clears it before the launch intent is
     * handled again, so the same message is not shown twice.
     */
    private void showPendingErrorDialog() {
        DialogUtils.showAlert(this, pendingDeeplinkId, (dialogInterface, i) -> {
            pendingDeeplinkId = null;
            handleIntent(getLaunchIntent());
        });
    }

    /**
     * Books a ride once credentials and a payment nonce are ready. A ride with both a from time
     * and a start date is treated as prebooked and goes to the recurring booking path.
     */
    private void bookRide() {
        withAuthCredentials(credentials -> startBraintreeBooking(nonce -> {
            Date fromTime = getDriverInfoController() != null ? getDriverInfoController().getFromTime() : null;
            Date startDate = getDriverInfoController() != null ? getDriverInfoController().getToTime() : null;
            // With no driver info controller the end date falls back to the current time, while
            // the other two dates stay null.
            Date endDate = getDriverInfoController() != null ? getDriverInfoController().getDate() : new Date();

            String eventName = fromTime != null && startDate != null ? "prebook" : "on_demand";
            Map extraParams = new RideAnalyticsParams(MapActivity.this, eventName);
            logBookingEvent("BookRide", extraParams);

            // If a proposal is already being accepted and either there is no nonce or the ride is
            // prebooked, clicks are enabled again and state is reset instead of booking a second
            // time.
            if (acceptingProposal && (nonce == null || fromTime != null && startDate != null)) {
                LOGGER.debug("BOOK_FLOW, acceptProposalPriceIncrease: enable confirm proposal button");
                enableProposalClicks(true);

                LOGGER.debug("BOOK_FLOW, cancel timer, ignore flag");
                resetPickupDropoffState();
            } else {
                bookingInProgress = false;
                // Set before the request is sent so a repeated call takes the branch above.
                acceptingProposal = true;
                if (dropoffAddressAdded) {
                    LOGGER.debug("1CLICK_STEP2, Add dropoff");
                    saveSuggestion(destinationLatLng, destinationAddress, destinationAddress2);
                }

                if (hasPickupAddress) {
                    LOGGER.debug("1CLICK_STEP2, Add pickup");
                    saveSuggestion(originLatLng, originAddress, originAddressLine2);
                }

                if (fromTime != null && startDate != null) {
                    bookPrescheduledRecurringRide(proposalController.getTimeslotController().getSelectedTimeslotMethod(), fromTime, startDate, endDate);
                } else {
                    sendConfirmAcceptProposal(credentials, proposalId, getProposalExtras(), nonce, response ->
                            handleAcceptProposalResponse(credentials, response));
                }
            }
        }));
    }

    /**
     * Shows at most one pending item per call, in priority order: announcement, welcome message,
     * ride message, profile deep link notice, then the battery popup.
     */
    private void showAdditionalMessages() {
        LOGGER.debug("WELCOME_MESSAGE, showAdditionalMessages");
        if (announcementShown) {
            LOGGER.debug("WELCOME_MESSAGE, welcome is shown");
        } else if (!isFinishing() && pendingAnnouncement.isPresent()) {
            // Marked as shown before the dialog is built so later calls skip the announcement.
            announcementShown = true;
            AnnouncementDialog3 announcementDialog = new AnnouncementDialog3(this, pendingAnnouncement.get(), null, view -> {
                EventsLogger.logCustomProperty("email_validation_welcome_message", "action_type", "close_popup", MParticle.EventType.Transaction);
                showWelcomeMessage();
                updateEmailVerificationState();

            }, action -> {
                if (AnnouncementButtonAction.OPEN_MAIL.equals(action)) {
                    EventsLogger.logCustomProperty("email_validation_welcome_message", "action_type", "go_to_mail", MParticle.EventType.Transaction);
                    EmailIntentBuilder.openMailApp((Context) this);

                } else if (AnnouncementButtonAction.RESEND_EMAIL.equals(action)) {
                    requestResendVerificationEmail();
                }
            });
            pendingAnnouncement = Optional.empty();
            DialogUtils.showDialog(this, announcementDialog);
        } else if (!isFinishing() && pendingMessage.isPresent()) {
            LOGGER.debug("WELCOME_MESSAGE, welcome is present");

            WelcomeMessageDialog dialog = new WelcomeMessageDialog(this, pendingMessage.get(), () ->
                    ActivityUtil.scheduleOnMainThread(() -> showWelcomeMessage(), 150L));
            CredentialsHolder.setWelcomeMessageShown(true);
            pendingMessage = Optional.empty();
            DialogUtils.showDialog(this, dialog);
        } else if (pendingRideMessage.isPresent()) {
            LOGGER.debug("Show ride message");
            DialogUtils.showAlert(this, pendingRideMessage.get(), (dialog, which) ->
                    ActivityUtil.scheduleOnMainThread(() -> showWavMessage(), 150L));
            pendingRideMessage = Optional.empty();
        } else if (getIntent().hasExtra("profile_deeplink_extra")) {
            // The extra is removed before the alert so the notice appears only once per intent.
            getIntent().removeExtra("profile_deeplink_extra");
            DialogUtils.showAlert(this, getString(dc.micro_transit.R.string.signup_deeplink_already_logged_msg),
                    (dialog, which) -> showBatteryEfficientModePopup());

        } else {
            showBatteryEfficientModePopup();
        }
    }

    /**
     * Web payment processors get a URL from the server and open a page for it; otherwise the
     * in-app add payment screen opens. A missing config value counts as false.
     */
    private void addPaymentMethod() {
        boolean isWebPaymentProcessor = (Boolean) ObjectUtils.resolveOrElse(() ->
                getConfiguration().getAppConfigurationMap().isWebPaymentProcessor(), false);

        if (isWebPaymentProcessor) {
            showProgress(true);
            new AddPaymentMethodRequest(getUserIdentity(), null, getCityId(),
                    "add_payment_method", LocaleUtils.getLocale(MapActivity.this),
                    response -> {
                        showProgress(false);
                        // An empty URL is treated as a server error.
                        if (!TextUtils.isEmpty(response.getUrl())) {
                            ProposalRequestHandler slideUpdater = new ProposalRequestHandler(this);

                            ConfigHolder configHolder = ConfigHolder.getInstance();
                            configHolder.addListener(slideUpdater);

                            WebPaymentsIntentBuilder paymentsIntentBuilder = new WebPaymentsIntentBuilder();
                            paymentsIntentBuilder.setActivity(this);
                            paymentsIntentBuilder.setWebPage(response);
                            paymentsIntentBuilder.setProfileId(ProfilePaymentUtils.getActivePersona2().getPersonaId());
                            // Request code 14 identifies this result when it comes back to the
                            // activity.
                            startSlideActivityForResult(paymentsIntentBuilder.buildIntent(), 14);

                        } else {
                            DialogUtils.showAlert(this, getString(via.rider.infra.R.string.error_server));
                        }
                    },
                    error -> {
                        showErrorDialog((Throwable) error, (DialogInterface.OnClickListener) null);
                        // Progress is hidden on both the success and error paths.
                        showProgress(false);
                        LOGGER.error("addPaymentMethod.onError" + error);
                    }).send();

        } else {
            openAddPaymentMethod();
        }
    }

    /**
     * Assumes loaderImage's background is an AnimationDrawable once marker_loader is set; any
     * other drawable would fail the cast.
     */
    final void showProgressLayout() {
        LOGGER.debug("showProgressLayout()");
        progressLayout.setVisibility(View.VISIBLE);
        loaderImage.setBackgroundResource(dc.micro_transit.R.drawable.marker_loader);
        loaderAnimation = (AnimationDrawable) loaderImage.getBackground();
        loaderAnimation.start();
    }

    /**
     * The toolbar overlay is turned off before the map overlay event is sent.
     */
    private void hideMapOverlay() {
        rideController.setOverlayEnabled(false);
        onUpdateMapOverlay(new MapOverlayEvent(false));
    }

    /**
     * Proposals are cleared at once; the toolbar loading state is refreshed 500 ms later and the
     * WAV button is hidden.
     */
    private void refreshProposalDelayed() {
        getMapManager().clearProposals();
        o.d(500L, TimeUnit.MILLISECONDS,
                f.b.z.b.a_2.a())
                .a(() -> {
                    rideController.setLoading(proposalController.isLoading());
                    showWavButton(false);
                }).h();
    }
}
