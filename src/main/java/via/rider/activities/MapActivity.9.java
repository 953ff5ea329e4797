package via.rider.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import androidx.transition.TransitionManager;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.model.LatLng;
import com.leanplum.Leanplum;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dc.micro_transit.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.ho.model.RouteViewModel;
import via.rider.components.PermissionDialog;
import via.rider.controllers.DropoffSuggestionsController;
import via.rider.controllers.FlowController;
import via.rider.controllers.InRidePresenter;
import via.rider.controllers.MarkerController;
import via.rider.controllers.PickupDropoffPresenter.DropoffState;
import via.rider.controllers.PickupDropoffPresenter.PickupState;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.controllers.map.RideRouteMap;
import via.rider.dialog.AnnouncementDialog2;
import via.rider.dialog.BoardingPassDialog;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.dialog.ManualSelectionDialog;
import via.rider.dialog.PromptDialog;
import via.rider.eventbus.event.CameraAnimationEvent;
import via.rider.eventbus.event.CloseEvent;
import via.rider.eventbus.event.DelayEvent;
import via.rider.eventbus.event.DismissEvent;
import via.rider.eventbus.event.EmptyMarkerEvent;
import via.rider.eventbus.event.EventMarker;
import via.rider.eventbus.event.GpsLostEvent;
import via.rider.eventbus.event.LoadEvent;
import via.rider.eventbus.event.MarkersStateEvent;
import via.rider.eventbus.event.PanRangeEvent;
import via.rider.eventbus.event.PanelState;
import via.rider.eventbus.event.PassengerCountUpdateEvent;
import via.rider.eventbus.event.ResetEvent;
import via.rider.eventbus.event.ShowWalkingRouteEvent;
import via.rider.eventbus.event.StartSearchEvent;
import via.rider.eventbus.event.Suggestion2;
import via.rider.eventbus.event.TextEvent;
import via.rider.eventbus.event.TimeSlotEvent;
import via.rider.eventbus.event.UpdateMapPaddingsEvent;
import via.rider.eventbus.event.UserInactivityDialogHiddenEvent;
import via.rider.eventbus.event.VisibilityFlag;
import via.rider.eventbus.event.WaitForRideInitialZoomEvent;
import via.rider.fragments.AddressFragment;
import via.rider.frontend.entity.request.ManualSelectionParams;
import via.rider.frontend.ride.model.RideStatus;
import via.rider.frontend.entity.ride.WhitelistLocation;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.PassengerCountChangeUpdateRequest;
import via.rider.frontend.response.ManualSelectionWhitelistsResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.Optional;
import via.rider.listeners.DrawerItemSelectedListener;
import via.rider.listeners.LocationSelectionListener;
import via.rider.listeners.NoLocationListener;
import via.rider.listeners.RideFlowListener;
import via.rider.listeners.map.MapEventsListener;
import via.rider.model.AddressSet;
import via.rider.model.AddressType;
import via.rider.model.HistoryAddress;
import via.rider.model.LocationAnalytics;
import via.rider.model.RideState;
import via.rider.model.Suggestion;
import via.rider.model.SuggestionType;
import via.rider.model.TripPointType;
import via.rider.bus.HeartBeatManager;
import via.rider.bus.TimeslotLoader;
import via.rider.bus.FrameworksConfig;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.util.AnalyticsTracker;
import via.rider.util.BackgroundExecutor;
import via.rider.util.DialogUtils;
import via.rider.util.GeoUtils;
import via.rider.util.KioskTimeoutManager;
import via.rider.util.address.AddressRequestParams;
import via.rider.util.address.format.AddressFormatter;

public class MapActivity extends AddressSearchActivity implements DrawerItemSelectedListener, AddressFragment.AddressCallback, LocationSelectionListener, MapEventsListener, RideFlowListener {
    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);

    protected FlowController flowController;
    protected DropoffSuggestionsController mapController;
    protected SuggestedProposalPresenter proposalController;
    protected View contentView;
    protected InRidePresenter inRideController;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected MarkerController bookingController;
    protected RideProposalRepository rideProposalRepository;
    private RideRouteMap cameraPaddingController;
    private EmailVerificationRepository emailVerificationRepository;
    private LastFeedbackRepository lastFeedbackRepository;
    private LastProposalInfoRepository lastProposalInfoRepository;
    protected PermissionDialog currentDialog2;
    private PromptDialog promptDialog;
    protected ManualSelectionDialog manualSelectionDialog;
    protected List<View> helpViews;
    private View headerLayout;
    protected String dropoffAddressName;
    protected String dropoffAddressShort;
    protected String dropoffAddressDescription;
    protected String savedAddressText;
    private boolean awaitingResult;
    private BoardingPassDialog boardingPassDialog;
    private DefaultAnnouncementDialog announcementDialog3;
    protected ManualSelectionParams manualSelectionParams;
    protected ManualSelectionParams bookingRequestParams;
    private RouteViewModel bookingSummary;
    private LocationCallback locationCallback2;
    private long lastHeartbeatTime;

    private Optional<String> pendingMessage = Optional.<String>empty();
    private boolean bookingInProgress = false;

    protected boolean addressFlowActive = false;
    protected boolean isResumed = false;
    public boolean dropoffSuggestionsVisible = true;
    private String cancelReason = "Other";
    private String destinationFavoriteLabel = "N/A";
    protected boolean autoZoomEnabled = false;
    protected boolean heartBeatRunning = false;
    private boolean isBookingActive = false;

    protected LocationAnalytics locationAnalytics = new LocationAnalytics();

    protected boolean bookingInProgress2 = false;
    private boolean rideStatusChanged = false;
    protected boolean canShowExpiredPopup = false;
    protected boolean isCheckingDirections = false;
    private boolean isAddressSyncing = false;
    private int currentList = 0;
    private PanelState bottomSheetState = PanelState.COLLAPSE;

    private Runnable heartbeatRunnable = new HeartBeatRunnable(this);

    // Supplies the address text currently shown for the given stop.
    private AddressFormatter addressResolverImpl = new AddressFormatter() {
        @Override
        public String format(AddressType stopType) {
            // Only pickup and dropoff have address text; any other stop type gives null.
            switch (stopType) {
                case PICKUP:
                    return getPickupDropoffPresenter().getPickupAddressText();
                case DROPOFF:
                    return getPickupDropoffPresenter().getDropoffAddressText();
                default:
                    return null;
            }
        }
    };

    private TimeslotLoader timeslotLoader = new TimeslotLoader();

    /**
     * Handles booking request failures: it re-enables the top views, clears the pending booking
     * request, and then responds according to the error type.
     */
    class BookFlowErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError volleyError) {
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 19");
            enableTopViewClicks();
            // Clearing the pending booking parameters means a later retry starts from fresh
            // parameters instead of reusing the failed request.
            bookingRequestParams = null;
            try {
                // Rethrowing lets the catch clauses dispatch on the error's runtime type; the
                // order matters because AuthError and TException must be caught before the general
                // APIError clause.
                throw volleyError;
            } catch (AuthError authError) {
                AuthErrorHandler.handleAuthError(MapActivity.this, authError);
            } catch (TException tException) {
                // A TException with an empty message is ignored here, so neither the reset nor the
                // error dialog happens for it.
                if (!TextUtils.isEmpty(tException.getMessage())) {
                    resetIfNotAccepted();
                    showErrorDialog(tException, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError error) {
                // Any other API error falls through to the pricing error handler with no proposal
                // or message.
                handlePricingError(null, null);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetPickupCameraChange(CameraAnimationEvent event) {
        switch (event.getAnimationAction()) {
            case RESET_PICKUP_ANIMATION_FINISHED:
                LOGGER.debug("BOOK_FLOW, enableGestures 2");

                getGoogleMapController2().enableGestures();

                // The map is cleared back to dropoff selection only once a pickup exists and the
                // ride is not already accepted, so an accepted ride keeps its routes and markers.
                if (getPickupDropoffPresenter().getPickupState() != PickupState.PICKUP_NOT_SET && !RideState.ACCEPTED_RIDE.equals(rideState)) {
                    getGoogleMapController2().clearDropoffMarker();
                    getGoogleMapController2().clearPickupRoute();
                    getGoogleMapController2().clearWalkingRoute();
                    getGoogleMapController2().clearRidePath();
                    getGoogleMapController2().clearDropoffRoute();
                    getGoogleMapController2().clearEtaMarkers();

                    setCurrentMode(TripPointType.DROPOFF);
                    LOGGER.debug("1CLICK_STEP2, state = dropoff reset after animation");
                    LOGGER.debug("DROPOFF BLOCKED set dropoff state to reset in onResetPickupCameraChange");
                    getPickupDropoffPresenter().setDropoffState(DropoffState.DROPOFF_RESET);

                    // Passing 0 to both visibility setters equals View.VISIBLE, so the booking
                    // panel and button reappear after the reset.
                    bookingController.setPanelVisibility(0);
                    refreshBookingPanel();
                    bookingController.setBookButtonVisibility(0);
                }

                break;
            // A cancelled pickup animation still re-enables gestures and marks the dropoff as set,
            // so the map is never left frozen.
            case SET_PICKUP_ANIMATION_CANCELLED:
                LOGGER.debug("1CLICK_STEP2, onCancel() animation");

                LOGGER.debug("BOOK_FLOW, enableGestures 3");
                getGoogleMapController2().enableGestures();
                LOGGER.debug("DROPOFF BLOCKED set dropoff state to true in onResetPickupCameraChange:SET_PICKUP_ANIMATION_CANCELLED");
                getPickupDropoffPresenter().setDropoffState(DropoffState.DROPOFF_SET);
                tryToShowDropoffSuggestions2();
                break;
            case SET_PICKUP_ANIMATION_FINISHED:

                LOGGER.debug("1CLICK_STEP2, onFinish()");

                LOGGER.debug("BOOK_FLOW, enableGestures 4");
                getGoogleMapController2().enableGestures();
                LOGGER.debug("DROPOFF BLOCKED set dropoff state to true in onResetPickupCameraChange:SET_PICKUP_ANIMATION_FINISHED");
                getPickupDropoffPresenter().setDropoffState(DropoffState.DROPOFF_SET);
                tryToShowDropoffSuggestions2();

                // The dropoff is set from the event position before the pickup check, so when the
                // pickup is also updated both points end up at the same coordinates.
                setDropoffLatLng(event.getLatLng());
                // The pickup is locked before it is moved, so the camera target cannot overwrite
                // the pickup chosen by this animation.
                if (event.shouldUpdatePickup() && getGoogleMapController2() != null) {
                    getGoogleMapController2().setPickupLocked(true);
                    setPickupLatLng(event.getLatLng());
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        LOGGER.debug("CHECK_LOGOUT, resume");

        LOGGER.debug(String.format("onResume()"));
        isResumed = true;
        ViaRiderApplication.getInstance().connectApiClient2();

        if (getGoogleMapController2() != null) {
            getGoogleMapController2().resume();
        }

        if (getPickupDropoffPresenter().shouldShowDropoffSuggestions() && getGoogleMapController2() != null) {
            LOGGER.debug("1CLICK_STEP2, Check need to show dropoff suggestions");

            mapController.showSuggestionsIfNeeded(getGoogleMapController2().getCurrentLocation(),
                    manualSelectionParams,
                    getGoogleMapController2().getDropoffLocation(),
                    lng -> getGoogleMapController2().moveCameraTo(lng));
        }

        // While the address sync flag is set, resuming the screen logs the user out.
        if (isAddressSyncing) {
            logout();
        }

        // The expired-proposal dialog is held back while directions are being checked or while the
        // kiosk timeout dialog is on screen.
        if (canShowExpiredPopup && !isCheckingDirections) {
            if (!KioskTimeoutManager.getInstance().isDialogShowing()) {
                showProposalExpiredDialog();
            }
        }

        showProfilePaymentView(false);

        if (FrameworksConfig.isLeanplumEnabled()) {
            Leanplum.forceContentUpdate();
        }

        updateWavState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRideScheduleTimeSet(TimeSlotEvent timeSlotEvent) {
        // A chosen slot sets the stop and requests a new proposal; with no slot, a still-valid
        // proposal is shown again, and otherwise the map is refreshed.
        if (timeSlotEvent.getSlot() != null) {
            setPickupOrDropoff(timeSlotEvent.getSlot(), timeSlotEvent.getLabel());
            showDropoffSuggestionsLayout();
            requestRideProposal(false);
        } else if (!proposalController.hasNoProposal() && !proposalController.isProposalExpired()) {
            LOGGER.debug("Prescheduling: keep showing previous proposal");
            if (proposalController != null && proposalController.hasProposal()) {
                proposalController.showProposal();
                // A StartSearchEvent still held as a sticky event means a driver search was in
                // progress, so the search is resumed along with the proposal.
                if (ViaRiderApplication.getInstance().getEventBus().getStickyEvent(StartSearchEvent.class) != null) {
                    startSearchingForDriver();
                }
            }
        } else {
            showDropoffSuggestionsLayout();
            refreshMapWithReason("onRideScheduleTimeSet");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceAreasFetched(GpsLostEvent gpsLostEvent) {
        LOGGER.debug("onServiceAreasFetched");
        onShowWalkingRoute(new ShowWalkingRouteEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetDropoffBlocking(ResetEvent resetEvent) {
        showAddressSet(new AddressSet(dropoffAddressName, dropoffAddressShort, dropoffAddressDescription));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetPickupBlocking(DismissEvent dismissEvent) {
        LOGGER.debug("ADDRESS_ISSUES, onSetPickupBlocking(), empty address, latLng: cameraTarget: " + getGoogleMapController2().getCameraTarget());
        NoLocationListener callback = this::onNoLocationSelected;
        // The pickup address is looked up from the current camera center, and onNoLocationSelected
        // runs when no address is found there.
        requestAddressForPickup(new AddressRequestParams(getGoogleMapController2().getCameraTarget(), AddressType.PICKUP, getPickupAddressFromOrigin(getAddressOrigin()), callback), addressResolverImpl);
        showLoadingDialogForPickup();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowAdditionalMessages(PanRangeEvent panRangeEvent) {
        LOGGER.debug("WELCOME_MESSAGE, show additional messages 4");
        showAdditionalMessages();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowBoardingPass(EventMarker eventMarker) {
        LOGGER.debug(String.format("onShowBoardingPass, and mBoardingPassDialog is %1$s", boardingPassDialog));
        // The boarding pass is shown only when a dialog exists and is not already on screen, so
        // repeated events do not reopen it.
        if (boardingPassDialog != null && !boardingPassDialog.isShowing()) {
            boardingPassDialog.show();
            boardingPassDialog.setExpanded(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowExpirySeconds(DelayEvent delayEvent) {
        if (!proposalController.isSearchAnimationRunning()) {
            showProposalViewVisibleCheck(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowScheduler(CloseEvent closeEvent) {
        Intent intent = new Intent(this, SchedulePickerActivity.class);

        if (proposalController != null && proposalController.getRideSchedule() != null) {
            intent.putExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN", "book_ride");
            intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE", proposalController.getRideSchedule());
        }

        // Request code 11 identifies the schedule picker result, and the current schedule is
        // passed along only when one exists.
        launchActivityForResult(intent, 11);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowWalkingRoute(ShowWalkingRouteEvent event) {
        LOGGER.debug("onShowWalkingRoute() called");
        BackgroundExecutor.getInstance().requestLocation(new BackgroundExecutor.LocationCallback2() {
            @Override
            public void onLocation(Location location) {
                LOGGER.debug("Has location for walking route");
                // The walking route only starts for a fix accurate to within 100, and only when
                // the current state wants a walking route.
                if (shouldShowWalkingRoute() && isAccurateEnough(location, 100)) {
                    isBookingActive = true;
                    // An existing walking route is redrawn at once from the new fix before
                    // periodic updates begin, so the old path is not shown until the first update.
                    if (getGoogleMapController2().getWalkingRoute() != null) {
                        LOGGER.debug("First walking path update");
                        updateWalkingPathToPickup(getPickupLocation(), GeoUtils.toLatLng(location), new RequestFailureInvestigation(WalkingRouteCallback.class, "onShowWalkingRoute"));
                    }

                    startWalkingPathUpdates();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        LOGGER.debug("onStart()");
        addressFlowActive = true;
        // The heartbeat mode depends on whether a ride is active when the screen starts, and a
        // heartbeat is sent right away instead of waiting for the first interval.
        boolean duringRide = isDuringRide2();
        enableRidingHeartbeat(duringRide);
        sendImportantHeartbeat(duringRide);
        LOGGER.debug("onStart sending important hearbeat");
        AnalyticsTracker.track("ForterSDK: report location from onStart", forterConfig.isFortedSdkEnabled());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartDropoffSuggestions(DropoffState dropoffState) {
        showDropoffSuggestionsLayout2();
        setDropoffLatLng2(false);
        getDropoffSuggestionsController().refresh();
    }

    @Override
    protected void onStop() {
        LOGGER.debug("onStop()");
        addressFlowActive = false;
        // The heartbeat is stopped before the superclass onStop, so no heartbeat runs once the
        // screen is no longer visible.
        stopHeartBeat();
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSuggestionSelected(Suggestion2 suggestionEvent) {
        LOGGER.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 2");

        disableViewsWhilePickupDropoff();

        Suggestion suggestion = suggestionEvent.getSuggestion();

        if (suggestion != null && suggestion.getItem() != null) {
            HistoryAddress item = suggestion.getItem();
            String details = "type = " + suggestion.getType() +
                    ", name = " + item.getName() +
                    ", shortAddress = " + item.getShortAddress() +
                    ", lat = " + item.getLatitude() +
                    ", lng = " + item.getLongitude() +
                    ", desc = " + item.getDescription();

            LOGGER.debug("CHECK_DO_ISSUE, onSuggestionSelected: " + details);
        }

        int position = suggestionEvent.getPosition();
        dropoffSuggestionsVisible = false;

        // Favorite types 1 and 2 with an empty name have no address saved, so selecting one opens
        // the favorite picker instead of setting a dropoff.
        if (suggestion.getType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT
                && (suggestion.getItem().getTypeId() == 2 || suggestion.getItem().getTypeId() == 1)
                && TextUtils.isEmpty(suggestion.getItem().getName())) {
            // A favorite without an address opens the favorite picker instead.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LOGGER.debug("BOOK_FLOW, Enable top view clicks 14");
                    enableTopViewClicks();
                    openFavoritePicker(suggestion.getItem().getTypeId());
                }
            }, 300);
        } else {
            bookingController.setBookButtonVisibility(0);
            // The booking panel stays invisible but keeps its layout until the map is ready, so it
            // cannot be used before there is a map to book on.
            bookingController.setPanelVisibility(getGoogleMapController2() == null
                    || !getGoogleMapController2().isMapReady()
                    ? View.INVISIBLE : View.VISIBLE);

            LOGGER.debug("1CLICK_STEP2, Hide dropoff suggestions list: Get proposal");
            mapController.hideSuggestions();

            LatLng lng = new LatLng(suggestion.getItem().getLatitude(), suggestion.getItem().getLongitude());
            if (suggestion.getType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT) {
                destinationFavoriteLabel = suggestion.getItem().getName();
            } else {
                destinationFavoriteLabel = "N/A";
            }

            locationAnalytics.trackSuggestionSelected(suggestion, position);

            // Airport and manual suggestions are checked against the server's whitelist before the
            // dropoff is set; other types skip straight to the animation.
            if (suggestion.getType() == SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT
                    || suggestion.getType() == SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT) {
                ManualSelectionParams params = createManualSelectionParams(lng, getGoogleMapController2().getCurrentLocation());
                // With no manual selection parameters the suggestion is used as-is, and no
                // description is passed for the dropoff.
                if (params == null) {
                    setDropoffAfterAnimation(lng, (String) null);
                } else {
                    requestManualSelectionWhitelists(params, new ResponseListener<ManualSelectionWhitelistsResponse>() {
                        @Override
                        public void onResponse(ManualSelectionWhitelistsResponse response) {
                            hideProgressLayout2();
                            if (response.isServiceActive()) {
                                List<WhitelistLocation> locations = response.getLocations();
                                // The first whitelisted location replaces the chosen point; an
                                // empty list or an inactive service keeps the original point.
                                if (locations != null && !locations.isEmpty()) {
                                    LatLng lng = new LatLng(locations.get(0).getLatlng().getLat(), locations.get(0).getLatlng().getLng());
                                    applyManualDropoff(lng, null);
                                } else {
                                    applyManualDropoff(lng, null);
                                }
                            } else {
                                applyManualDropoff(lng, null);
                            }
                        }
                    }, new PickupErrorCallback(this, lng));

                    // The return skips the generic dropoff step below, because the whitelist
                    // response sets the dropoff itself.
                    return;
                }
            }

            setDropoffAfterAnimation(lng, suggestionEvent.getSuggestion().getItem().getDescription());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTippingActionEventListener(PanelState bottomSheetState) {
        // Any state other than EXPAND or COLLAPSE leaves the stored panel state unchanged.
        switch (bottomSheetState) {
            case EXPAND:
                this.bottomSheetState = PanelState.EXPAND;
                break;
            case COLLAPSE:
                this.bottomSheetState = PanelState.COLLAPSE;
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTryBookingAgainEvent(LoadEvent loadEvent) {
        // A retry clears the booking flag and the proposal first; a scheduled ride asks for a new
        // proposal, and otherwise the expanded ride flow panel is collapsed with a transition
        // before the map refreshes.
        bookingInProgress2 = false;
        proposalController.reset();
        updateViewsAfterBooking(true);
        if (proposalController != null && proposalController.getRideSchedule() != null) {
            requestRideProposal(false);
        } else {
            if (getRideFlowController().isExpanded()) {
                TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.rideFlowLayout));
                getRideFlowController().collapse();
            }
            refreshMapWithReason("onTryBookingAgainEvent");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateBookRideButton(TextEvent textEvent) {
        getDropoffSuggestionsController().setBookRideButtonText(textEvent.getText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEmailVerificationWarning(EmptyMarkerEvent updateEmailVerificationWarningEvent) {
        // The email verification state is updated 150 ms later on the main thread instead of
        // straight away.
        ActivityUtil.scheduleOnMainThread(() -> updateEmailVerificationState(), 150);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMapOverlay(VisibilityFlag flag) {
        // The start color is transparent when showing and dark when hiding; the end color is the
        // reverse, giving a 150 ms fade in either direction.
        int red = getResources().getColor(flag.isVisible() ? R.color.transparent : R.color.dark_bg_color);

        int blue = getResources().getColor(flag.isVisible() ? R.color.dark_bg_color : R.color.transparent);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), red, blue);
        colorAnimation.addUpdateListener(animator -> headerLayout.setBackgroundColor((Integer) animator.getAnimatedValue()));
        colorAnimation.addListener(new AnimatorListenerAdapter() {
            // Cancel and end apply the same final state, so an interrupted fade still leaves the
            // header with the target color and the correct visibility.
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (!flag.isVisible()) {
                    headerLayout.setVisibility(View.GONE);
                }
                headerLayout.setBackgroundColor(blue);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!flag.isVisible()) {
                    headerLayout.setVisibility(View.GONE);
                }
                headerLayout.setBackgroundColor(blue);
            }
        });
        colorAnimation.setDuration(150);

        // When hiding the overlay while the accepted-proposal panel is expanded, nothing runs, so
        // the header keeps its current color and visibility.
        if (!flag.isVisible() && getAcceptedProposalController().isPanelExpanded()) {
            return;
        }

        // The animation starts only when the header's visibility actually has to change, so
        // repeated events with the same flag do not restart the fade.
        if ((flag.isVisible() && headerLayout.getVisibility() != View.VISIBLE)
                || (!flag.isVisible() && headerLayout.getVisibility() == View.VISIBLE)) {
            if (flag.isVisible()) {
                // The header must be made visible before the fade-in starts, otherwise the color
                // change would not be seen; for a fade-out it is hidden only after the animation
                // ends or is cancelled.
                headerLayout.setVisibility(View.VISIBLE);
            }
            colorAnimation.start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMarkersState(MarkersStateEvent toggleStateEvent) {
        if (getGoogleMapController2() != null) {
            getGoogleMapController2().updateMarkersState(toggleStateEvent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePassengersCountPostBooking(PassengerCountUpdateEvent passengerCountUpdateEvent) {
        showProgressLayout2();
        // Recording the time before sending marks when this request was made.
        lastHeartbeatTime = System.currentTimeMillis();
        new PassengerCountChangeUpdateRequest(passengerCountUpdateEvent.getPreviousCount(),
                passengerCountUpdateEvent.getNewCount(),
                (Long) rideRepository.getRideId().orElse(null),
                getRequestCredentials(),
                getRequestCityId(),
                getRequestClientDetails(),
                response -> {
                    LOGGER.debug("PassengerCountChangeUpdateRequest, SUCCESS");
                    hideProgressLayout2();
                    // The first branch covers a change that cannot be made and has an explanation
                    // to show; the second covers a change that can be made but needs confirmation;
                    // with no announcement text the new count is applied straight away.
                    if (response.isSuccess() && !response.isPossible() && response.getAnnouncement() != null && !TextUtils.isEmpty(response.getAnnouncement().getBody())) {
                        announcementDialog3 = new DefaultAnnouncementDialog(this, AnnouncementDialog2.AnnouncementType.PASSENGERS_UPDATE_IMPOSSIBLE, response.getAnnouncement(), new PassengerCountChangeListener(this, passengerCountUpdateEvent, response));
                        announcementDialog3.show();
                    } else if (response.getAnnouncement() != null && !TextUtils.isEmpty(response.getAnnouncement().getBody())) {
                        announcementDialog3 = new DefaultAnnouncementDialog(this, AnnouncementDialog2.AnnouncementType.PASSENGERS_UPDATE_POSSIBLE, response.getAnnouncement(), new PassengerCountDialogListener(this, response, passengerCountUpdateEvent));
                        announcementDialog3.show();
                    } else {
                        getAcceptedProposalController().setPassengerCount(response.getNewCount());
                    }
                },
                error -> {
                    LOGGER.debug("PassengerCountChangeUpdateRequest, FAIL");
                    hideProgressLayout2();
                    // On failure the panel goes back to the previous passenger count once the
                    // error dialog is dismissed.
                    DialogUtils.showErrorDialog(this, error.getMessage(), (di, i) -> getAcceptedProposalController().setPassengerCount(passengerCountUpdateEvent.getPreviousCount()));
                }).send();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePickupDropoffMapPaddingsEvent(UpdateMapPaddingsEvent updateMapPaddingsEvent) {
        // The map padding is reset only while the pickup or dropoff field has focus.
        if (getPickupDropoffPresenter() != null && getPickupDropoffPresenter().isFocused()) {
            LOGGER.debug("AUTOCOMPLETE_ZOOM, onUpdatePickupDropoffMapPaddingsEvent");
            updateMapPadding(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInactivityDialogHidden(UserInactivityDialogHiddenEvent event) {
        if (canShowExpiredPopup) {
            showProposalExpiredDialog();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWaitForRideInitialZoom(WaitForRideInitialZoomEvent event) {
        // The initial zoom only runs while the heartbeat reports the ride as accepted.
        if (RideStatus.ACCEPTED.equals(HeartBeatManager.getInstance().getRideStatus())) {
            LOGGER.debug("showWaitForRideInitialLocation");
            getGoogleMapController2().setInfoWindowOffset(getInfoWindowOffset());
            LOGGER.debug("SHARED_TAXI_LOG, info window offset = " + getInfoWindowOffset());
            getGoogleMapController2().zoomToWaitForRide();
        }
    }

}
