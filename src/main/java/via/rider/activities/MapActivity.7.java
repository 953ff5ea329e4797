package via.rider.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import com.google.android.gms.location.LocationCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dc.micro_transit.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.ho.viewmodel.RouteViewModel;
import via.rider.activities.ho.viewmodel.WalkingRoutesHolder;
import via.rider.bus.AppConfig;
import via.rider.bus.PaymentMethodFilter;
import via.rider.bus.PlusOneManager;
import via.rider.bus.RideFlags;
import via.rider.bus.ShareConfigFetcher;
import via.rider.components.ClickListener;
import via.rider.components.CustomButton;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.ToolbarView;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.ViaDrawerToggle;
import via.rider.components.map.AcceptedProposalView;
import via.rider.components.map.DropoffSuggestionsView;
import via.rider.components.map.InRideView;
import via.rider.components.map.MarkerView;
import via.rider.components.map.PassengersBubble;
import via.rider.components.map.PickupDropoffAddressView;
import via.rider.components.map.SuggestedProposalView;
import via.rider.components.support.TripSupportButton;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.DropoffSuggestionsController;
import via.rider.controllers.InRidePresenter;
import via.rider.controllers.MarkerController;
import via.rider.controllers.PickupDropoffPresenter;
import via.rider.controllers.ProposalButtonsController;
import via.rider.controllers.ResizableViewController;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.eventbus.event.DropoffMarkerEvent;
import via.rider.eventbus.event.PanelState;
import via.rider.eventbus.event.SelectEvent;
import via.rider.eventbus.event.TripSupportRequestedEvent;
import via.rider.fragments.DrawerMenuFragment;
import via.rider.fragments.NavigationDrawerFragment;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.ride.model.BookingMode;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.EnjoyTheRideStringsRequest;
import via.rider.frontend.request.ProposalRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.EnjoyTheRideStringsResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.radar.RadarManager;
import via.rider.listeners.ActivityLifecycleAware;
import via.rider.listeners.BottomSheetStateListener;
import via.rider.listeners.DrawerItemSelectedListener;
import via.rider.listeners.MapListener;
import via.rider.callbacks.BoundsCallback;
import via.rider.model.CarLocationKind;
import via.rider.model.LocationAnalytics;
import via.rider.model.RideState;
import via.rider.model.StopType;
import via.rider.model.TripPointType;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.AccountResponseRepository;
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
import via.rider.repository.SearchedAddressRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.TravelReasonRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.util.DeviceInfoProvider;
import via.rider.util.DialogUtils;
import via.rider.util.PermissionHelper;
import via.rider.util.WavToggle;

public class MapActivity extends AddressSearchActivity implements
        DrawerItemSelectedListener,
        DrawerMenuFragment.DrawerListener,
        MapListener,
        BoundsCallback,
        ActivityLifecycleAware {

    private class EnjoyRideStringsErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            // Hides the progress layout shown before the request was sent in onCreate. The success
            // listener hides it too, so neither outcome leaves it on screen.
            hideProgressLayout2();
            getControllerDispatcher().onEnjoyRideStringsError(error);
            try {
                // Rethrowing dispatches on the error's runtime type; with only an APIError clause,
                // every error reaches this one handler.
                throw error;
            } catch (APIError e) {
                LOGGER.error("OnGetEnjoyTheRideScreenStringsError APIError: " + e.getClass().toString() + ": " + e.getMessage());
                showErrorDialog(e, null);
            }
        }

        /**
         * The activity argument is not stored; the listener reaches the activity through the
         * inner-class reference.
         */
        private EnjoyRideStringsErrorListener(Activity activity) {
        }
    }

    private class ResponseListenerImpl implements ResponseListener<EnjoyTheRideStringsResponse> {
        @Override
        public void onResponse(EnjoyTheRideStringsResponse response) {
            // Controllers get the strings before the progress layout is hidden.
            getControllerDispatcher().onEnjoyRideStringsReceived(response);
            hideProgressLayout2();
        }
    }

    protected class CancelRideErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            getControllerDispatcher().onCancelRideError(error);
            hideProgressLayout2();
            // The auth handling and error dialog run only while a map exists, but the plus-one
            // reset and booking mode change below always run, even when no dialog is shown.
            if (getMapHandler().getMap() != null) {
                try {
                    // Rethrowing lets the catch clauses pick a handler by runtime type. The
                    // AuthError clause must stay ahead of the APIError clause: Java rejects a
                    // subclass catch placed after its superclass's, and any AuthError would
                    // otherwise get the generic dialog.
                    throw error;
                } catch (AuthError e) {
                    AuthErrorHandler.handleAuthError(MapActivity.this, e);
                } catch (APIError e) {
                    LOGGER.debug("Cancel ride error");
                    showErrorDialog(e, null);
                }
            }

            // Clears the plus-one types so a later booking does not reuse the ones from the
            // cancelled ride.
            plusOneManager.setPlusOneTypes(null);
            bookingController.setMode(1);
        }
    }

    private class HeartbeatResponseListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(HeartBeatResponse response) {
            // The heartbeat is processed first, so listeners get the status only after this
            // activity has applied it.
            processHeartBeatResponse2(response);
            forwardRideStatusToListeners(response, rideStatusChanged);
        }
    }

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);

    protected ToolbarController rideController;
    protected DropoffSuggestionsController mapController;
    protected SuggestedProposalPresenter proposalController;
    Handler handler;
    protected AcceptedProposalController acceptedProposalController;
    protected PickupDropoffPresenter mapController2;
    protected InRidePresenter inRideController;
    protected MarkerController bookingController;
    protected ProposalButtonsController bookingStateController;
    protected View contentView;
    protected TextView statusText;
    protected InRideLocationButton inRideLocationButton;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected ABTestingRepository abTestingRepository;
    protected View dropoffEtaBubble;
    protected RideProposalRepository rideProposalRepository;
    private TextView dropoffEtaText;
    private ResizableViewController resizableViewController;
    protected UserHelpInfoRepository userHelpInfoRepository5;
    private RideCounterRepository rideCounterRepository;
    protected PassengersBubble passengersBubble;
    private ZoomTrackingRepository zoomTrackingRepository;
    private EmailVerificationRepository emailVerificationRepository;
    private AppsFlyerEventsRepository appsFlyerEventsRepository;
    private RateRepository rateRepository;
    private PermissionHelper backgroundHelper = new PermissionHelper();
    private Optional<Announcement> pendingAnnouncement = Optional.empty();
    private Optional<String> pendingMessage = Optional.empty();
    private LastFeedbackRepository lastFeedbackRepository;
    RideFeedbackRepository rideFeedbackRepository;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    private LastProposalInfoRepository lastProposalInfoRepository;
    private PlusOneManager plusOneManager;
    TravelReasonRepository travelReasonRepository;

    protected List<View> overlayViews;
    private Optional<String> dropoffNameOptional = Optional.empty();
    protected boolean isResumed = false;
    /**
     * Volatile so a change to this flag made on one thread is seen by reads on other threads.
     */
    private volatile boolean heartBeatRunning = false;
    protected boolean autoZoomEnabled = false;
    private boolean bookingRequested = false;
    protected LocationAnalytics locationAnalytics = new LocationAnalytics();
    private RelativeLayout acceptedRideIssueLayout;
    private ImageView acceptedRideIssueIcon;
    protected boolean errorShown = false;
    protected boolean bookingInProgress2 = false;
    private boolean rideStatusChanged = false;
    private View headerLayout;
    private GenericBottomSheetView bottomSheetView;
    private PanelState bottomSheetState = PanelState.COLLAPSE;
    // Offline: show the no-connection message; online: the tap is handled by the current screen state.
    private View.OnClickListener connectionClickListener = view -> {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionMessage(this);
            return;
        }
        if (rideController.isRideHeaderShown()) {
            onRideHeaderClick();
        } else if (!proposalController.isVisible()) {
            onAddressHeaderClick();
        }
    };
    private TripSupportButton tripSupportButton;
    protected String destinationAddress;
    private ImageView loaderImage;
    private ProposalRequest proposalRequest;
    protected String currentAddress;
    protected Long proposalId;
    double mapZoomLevel;
    private boolean awaitingResult;

    protected Integer originPolygonId;
    protected BookingMode currentRide;
    protected ServicePolygon activeRequest;

    private RouteViewModel bookingSummary;
    private ZendeskSupportActionsController zendeskSupportActions;
    protected ViaDrawerLayout drawerLayout;
    private LocationCallback locationCallback2;

    protected ViaDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate, so the seasonal config is marked loaded before any
        // base-class setup.
        SeasonalConfigRepository.getInstance().setAppLoaded(this);
        super.onCreate(savedInstanceState);
        LOGGER.debug("1CLICK_STEP2, onCreate() MapActivity");
        rideProposalRepository = new RideProposalRepository(this);
        abTestingRepository = new ABTestingRepository(this);
        emailVerificationRepository = new EmailVerificationRepository(this);
        emailVerificationRepository.setEmailResent(false);
        recentExpenseCodeRepository = new RecentExpenseCodeRepository(this);
        lastProposalInfoRepository = new LastProposalInfoRepository(this);
        travelReasonRepository = new TravelReasonRepository(this);

        zendeskSupportActions = new ZendeskSupportActionsController(this);
        zendeskSupportActions.initialize();

        plusOneManager = new PlusOneManager();

        headerLayout = findViewById(R.id.mapShadow);
        bottomSheetView = findViewById(R.id.bsGenericBottomSheet);
        tripSupportButton = findViewById(R.id.supportCenterBtn);
        tripSupportButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                onInRideSupportButtonClick(new TripSupportRequestedEvent());
            }
        });

        if (AppConfig.FrameworksConfig.isLeanplumEnabled() && locationAnalytics != null) {
            locationAnalytics.setEnabled(true);
        }
        rideFeedbackRepository = new RideFeedbackRepository(this);

        handlePageExtra();

        // Radar tracking needs both stored credentials and a non-empty last login email; if either
        // is missing, only a debug line is logged.
        if (credentialsRepository != null && credentialsRepository.getCredentials().isPresent() &&
                loginEmailRepository != null && !TextUtils.isEmpty(loginEmailRepository.getLastLoginEmail())) {
            String riderId = String.valueOf(credentialsRepository.getCredentials().get().getId());
            RadarManager radarManager = new RadarManager(this);
            radarManager.trackOnce(this, riderId, DeviceInfoProvider.getAndroidId(this));
        } else {
            LOGGER.debug("Radar, not doing trackOnce. mCredentialsRepository = " + credentialsRepository + "; mLoginEmailRepository = " + loginEmailRepository);
        }

        LOGGER.debug("onCreate()");
        drawerLayout = findViewById(R.id.drawerLayout);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        getWindow().setStatusBarColor((ContextCompat.getColor(this, R.color.status_bar_color)));
        rideController = new ToolbarController((ToolbarView) findViewById(R.id.toolbar));
        rideController.setMenuClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {

                // Tells the menu whether the accepted-proposal sheet is expanded at the moment it
                // opens.
                drawerLayout.openMenu(getAcceptedProposalController().isExpanded());

                Fragment leftDrawer = getSupportFragmentManager().findFragmentById(R.id.left_drawer);
                // The drawer may hold another fragment type, so the menu is refreshed only for a
                // NavigationDrawerFragment.
                if (leftDrawer instanceof NavigationDrawerFragment) {
                    ((NavigationDrawerFragment) leftDrawer).refreshMenu();
                }
            }
        });
        setupListeners();

        drawerToggle = new ViaDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);

        // Hides the drawer toggle's indicator; the menu opens from the toolbar click listener
        // above.
        drawerToggle.setDrawerIndicatorEnabled(false);

        resizableViewController = new ResizableViewController(infoViewsContainer, findViewById(R.id.rlResizableView));
        getControllerDispatcher().addController(resizableViewController);

        proposalController = new SuggestedProposalPresenter(this, (SuggestedProposalView) findViewById(R.id.describe_proposal_layout));

        PaymentMethodFilter.getInstance().withOptions(proposalController);
        getControllerDispatcher().addController(proposalController);
        getControllerDispatcher().addController(getExpenseCodeController());

        acceptedProposalController = new AcceptedProposalController((AcceptedProposalView) findViewById(R.id.accepted_proposal_layout), findViewById(R.id.ivWfrSupportCenterBtn));

        getControllerDispatcher().addController(getAcceptedProposalController());

        mapController = new DropoffSuggestionsController((DropoffSuggestionsView) findViewById(R.id.dropoff_suggestions_layout));
        mapController.setListener(this);
        getControllerDispatcher().addController(mapController);
        bookingStateController = new ProposalButtonsController((CustomButton) findViewById(R.id.pick_up_button)
                , (CustomButton) findViewById(R.id.drop_off_button), (CustomButton) findViewById(R.id.confirm_proposal_button),
                rideController.getTitleView(), getAcceptedProposalController().getPrimaryActionView(), getAcceptedProposalController().getSecondaryActionView()
                , (RelativeLayout) findViewById(R.id.bottomButtonsLayout));

        getPickupDropoffButtonsController().setProgressView(findViewById(R.id.proposalProgress));


        getControllerDispatcher().addController(getPickupDropoffButtonsController());

        inRideLocationButton = findViewById(R.id.ivInRideLocation);
        inRideLocationButton.setButtonType(CarLocationKind.CURRENT_CAR_LOCATION);
        pricingBreakdownRepository = new PricingBreakdownRepository(this);
        userHelpInfoRepository5 = new UserHelpInfoRepository(this);
        zoomTrackingRepository = new ZoomTrackingRepository(this);
        mapLoaded = false;

        // The status extra applies only to a fresh launch; a recreated activity
        // (savedInstanceState non-null) always starts in NONE. valueOf throws if the extra holds
        // an unknown name, or null.
        if (savedInstanceState == null && getIntent().hasExtra("via.rider.activities.MapActivity.RIDER_STATUS_EXTRA")) {
            rideState = RideState.valueOf(getIntent().getStringExtra("via.rider.activities.MapActivity.RIDER_STATUS_EXTRA"));
        } else {
            rideState = RideState.NONE;
        }

        LOGGER.debug("ViaRiderApplication, onCreate(): mRiderStatus = " + rideState);

        RideSupplier supplierExtra = (RideSupplier) getIntent().getSerializableExtra("rideSupplier");

        // While a driver is being searched for, the search screen opens straight away with the
        // stored proposal id. Page extras are handled again only for other states.
        if (rideState == RideState.SEARCHING_FOR_DRIVER) {
            LOGGER.debug("onCreate() opening SeachForDriverActivity");
            proposalId = rideProposalRepository.updateProposalId(proposalId);
            openSearchForDriverActivity(proposalId,
                    supplierExtra,
                    errorShown, false, true, true);
        } else {
            handlePageExtra();
        }

        // Only one of these extras is used per launch, in this order of priority. The first two
        // are skipped once the welcome message has been shown. Each extra is removed after it is
        // read, so it is not read again if the activity is recreated.
        if (getIntent().hasExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA") && !credentialsRepository.isWelcomeMessageShown()) {
            pendingAnnouncement = Optional.of((Announcement) getIntent().getSerializableExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA"));
            getIntent().removeExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA");
        } else if (getIntent().hasExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA") && !credentialsRepository.isWelcomeMessageShown()) {
            pendingMessage = Optional.of(getIntent().getStringExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA"));
            getIntent().removeExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA");
        } else if (getIntent().hasExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA")) {
            dropoffNameOptional = Optional.of(getIntent().getStringExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA"));
            getIntent().removeExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA");
        }

        mapController2 = new PickupDropoffPresenter((PickupDropoffAddressView) findViewById(R.id.pickupDropoffView), googleApiClient);
        getControllerDispatcher().addController(getPickupDropoffAddressController());
        inRideController = new InRidePresenter((InRideView) findViewById(R.id.spread_the_love_layout), rideController);
        getControllerDispatcher().addController(inRideController);
        bookingController = new MarkerController((MarkerView) findViewById(R.id.cvMarkersView));
        getControllerDispatcher().addController(bookingController);
        rideCounterRepository = new RideCounterRepository(this);
        appsFlyerEventsRepository = new AppsFlyerEventsRepository(this);
        LOGGER.debug("Rides count = " + rideCounterRepository.getFinishedRidesCount());
        LOGGER.debug("Last balance = " + rideCounterRepository.getLastBalanceValue());

        handler = new Handler();

        // Starts with no current, origin or destination address.
        currentAddress = null;
        clearOriginAddress();
        clearDestinationAddress();

        LOGGER.debug("GEOCODER_CHECK 5, mDestinationAddress = " + destinationAddress);

        loaderImage = findViewById(R.id.mapMarkerLoader);

        // The list starts with the progress layout as its only overlay. The double-brace form
        // creates an anonymous subclass that keeps a reference to this activity.
        overlayViews = new ArrayList<View>() {{
            add(progressLayout);
        }};

        // Share config is not fetched when the launch extra says the activity started without
        // internet.
        if (!getIntent().getBooleanExtra("via.rider.activities.MapActivity.EXTRA_START_NO_INTERNET", false)) {
            withAuthCredentials(credentials -> {
                new ShareConfigFetcher().fetchShareConfigFromServer(MapActivity.this, credentials, false, null);
            });
        }

        // The screen starts in pickup mode, and the address view is set to the matching stop type.
        setCurrentMode(TripPointType.PICKUP);
        getPickupDropoffAddressController().setStopType(StopType.PICKUP);
        // Offline, a connection dialog is shown and the strings request is never sent, so the
        // progress layout is not shown either.
        if (!ConnectivityUtils.isConnected(this)) {
            LOGGER.debug("1CLICK_STEP2, not connected");
            DialogUtils.showConnectionDialog(this, null);
        } else {
            showProgressLayout2();
            EnjoyTheRideStringsRequest request = new EnjoyTheRideStringsRequest(getCredentials(), getCityId2(), createRequestHeaders(),
                    new ResponseListenerImpl(), new EnjoyRideStringsErrorListener(this));
            request.send();
        }

        rateRepository = new RateRepository(this);
        lastFeedbackRepository = new LastFeedbackRepository(this);

        // These bubble views are inflated with no parent; they are filled and shown elsewhere.
        contentView = this.getLayoutInflater().inflate(R.layout.bubble_pu_eta, null);
        contentView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        dropoffEtaBubble = this.getLayoutInflater().inflate(R.layout.bubble_do_eta, null);
        statusText = (TextView) contentView.findViewById(R.id.tvText);
        dropoffEtaText = (TextView) dropoffEtaBubble.findViewById(R.id.tvDropffETAText);
        passengersBubble = new PassengersBubble(this);


        // Runs after every controller above has been added, so each one receives the create call.
        getControllerDispatcher().dispatchCreate();

        rideController.init();
        rideController.setPrimaryClickListener(primaryClickListener);
        rideController.setSecondaryClickListener(connectionClickListener);

        LOGGER.debug("RIDER_PROFILE, set cached account response");
        AccountResponseRepository accountResponseRepository = new AccountResponseRepository(MapActivity.this);
        AccountResponse accountResponse = accountResponseRepository.getAccountResponse();
        ViaRiderApplication.getInstance().getDataComponent().setAccountResponse(accountResponse);
        showProfilePaymentView(false);
        enableProfilePaymentView(false);
        // Both views are looked up in the inflated pickup ETA bubble, not in the activity layout.
        acceptedRideIssueLayout = (RelativeLayout) contentView.findViewById(R.id.rlTaxiHat);
        acceptedRideIssueIcon = (ImageView) contentView.findViewById(R.id.ivClockIcon);
        rideController.setInboxBadgeVisibility(shouldShowInboxBadge() ? View.VISIBLE : View.GONE);
        bottomSheetState = PanelState.COLLAPSE;

        bookingSummary = ViewModelProviders.of(this).get(RouteViewModel.class);
        WalkingRoutesHolder inner = bookingSummary.getWalkingRoutes();
        // Observers are tied to this activity's lifecycle. Each route is passed on only when a map
        // handler exists; otherwise that change is dropped.
        inner.getPickupRoute().observe(this, route -> {
            LOGGER.debug("Pickup Walking Route Change Observed");
            if (getMapHandler() != null) {
                getMapHandler().setPickupWalkingRoute(route);
            }
        });
        inner.getDropoffRoute().observe(this, route -> {
            LOGGER.debug("Dropoff Walking Route Change Observed");
            if (getMapHandler() != null) {
                getMapHandler().setDropoffWalkingRoute(route, inner);
            }
        });
        // Markers and plus-one types start empty. The passenger bubble is set up at launch only
        // when the schedule config asks for it.
        bookingController.setMarkers(null);
        plusOneManager.setPlusOneTypes(null);
        if (scheduleConfig.isCallPlusOneTypesOnLaunch()) {
            initPassengerBubble();
        }

        rideController.setWavClickListener(v -> {
            RiderProfile riderProfile = ViaRiderApplication.getInstance().getDataComponent().getAccountData().getRiderAccount().getRiderProfile();
            // prev is the state being requested, the opposite of the current one. The last
            // callback sets the check back to !prev, which restores the state from before the tap.
            boolean prev = !rideController.isWavEnabled();
            WavToggle.toggleWav(this, rideController.getWavView(), riderProfile, progressLayout, prev, response -> {
                rideController.setWavInfo(response.getWavInfo());
            }, error -> {
                getControllerDispatcher().onWavToggleError(error);
                rideController.onWavError(error);
            }, () -> rideController.setWavChecked(!prev), WavToggle.ToggleSource.MAP, true);
        });
    }

    @Override
    public void onCreateSupportNavigateUpTaskStack(TaskStackBuilder builder) {
        super.onCreateSupportNavigateUpTaskStack(builder);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentLocationButtonClick(SelectEvent event) {
        // When the accepted-proposal sheet is expanded, the sheet's state is changed first and the
        // zoom runs from its state-change callback, not at once. The callback zooms on every state
        // it reports.
        if (getAcceptedProposalController().isExpanded()) {
            BottomSheetStateListener stateListener = new BottomSheetStateListener() {
                @Override
                public void onStateChanged(@NonNull View view, int newState) {
                    LOGGER.debug("AcceptedProposal: bottom sheet zoom button, bottom sheet new state: " + newState);
                    getMapHandler()
                            .zoomToCurrentLocation();
                }
            };

            getAcceptedProposalController().setSheetState(4, stateListener);
        } else {
            getMapHandler()
                    .zoomToCurrentLocation();
        }
    }

    @Override
    protected void onDestroy() {
        LOGGER.debug("cancel timer");
        // Searched addresses are cleared before super.onDestroy runs.
        new SearchedAddressRepository().clear();
        super.onDestroy();
        LOGGER.debug("BOOK_FLOW, cancel timer 6");

        // Each part is null-checked, so teardown still works if onCreate stopped before creating
        // it.
        if (getControllerDispatcher() != null) {
            getControllerDispatcher().dispatchDestroy();
        }

        if (rideController != null) {
            rideController.release();
        }
        if (getMapHandler() != null) {
            getMapHandler().destroy();
        }

        if (proposalController != null) {
            proposalController.clear();
        }
        // Clears the ride-pending flag so it does not outlive this activity.
        RideFlags.getInstance().setRidePending(false);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDropoffMarkerClick(DropoffMarkerEvent e) {
        showProposalDialog();
    }
}
