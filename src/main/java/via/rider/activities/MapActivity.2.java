package via.rider.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;
import core.data.analytics.api.events.TapAction;
import java.util.HashMap;
import java.util.List;
import via.rider.RemoteConfigDefaults;
import via.rider.ViaRiderApplication;
import via.rider.activities.home.flow.FlowStateHolder;
import via.rider.components.ViaDialog;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.map.PassengersBubble;
import via.rider.components.support.TripSupportButton;
import via.rider.components.timepicker.timeslots.TimeSlotsPicker;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BookingController;
import via.rider.controllers.DropoffSuggestionsController;
import via.rider.controllers.InRidePresenter;
import via.rider.controllers.PickupDropoffButtonsController;
import via.rider.controllers.RideController;
import via.rider.controllers.RideOptionsController;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.map.BookingMap;
import via.rider.controllers.map.MapController;
import via.rider.controllers.map.RideRouteMap;
import via.rider.dialog.AlertInfoDialog;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.BoardingPassDialog;
import via.rider.dialog.EtaDelayDialog;
import via.rider.dialog.ManualSelectionDialog;
import via.rider.dialog.PricingInfoDialog;
import via.rider.dialog.RateRideDialog;
import via.rider.dialog.ServiceInactiveDialog;
import via.rider.dialog.SuggestionsDialog;
import via.rider.eventbus.event.RideStage;
import via.rider.fragments.DrawerFragment;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.entity.ride.RideSegment;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.entity.wav.WavInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.PricingResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.repository.BaseRepository;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.ActivityLifecycleAware;
import via.rider.listeners.DrawerItemSelectedListener;
import via.rider.listeners.MapEventsListener;
import via.rider.callbacks.BoundsCallback;
import via.rider.bus.AppPreferences;
import via.rider.managers.PassengerCountRepository;
import via.rider.bus.RideFlags;
import via.rider.model.AddressModel;
import via.rider.model.BatteryEfficiencyMode;
import via.rider.model.BookingInfo;
import via.rider.model.RideState;
import via.rider.model.TimestampedState;
import via.rider.model.TripPointType;
import via.rider.access.ScreenName;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.AppsFlyerEventsRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RideFeedbackRepository;
import via.rider.repository.TravelReasonRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.util.AnalyticsTracker;
import via.rider.util.BackgroundExecutor;
import via.rider.util.DeviceBatteryUtils;
import via.rider.util.DialogUtils;
import via.rider.util.ProfilePaymentUtils;

public class MapActivity extends BaseMapActivity implements DrawerItemSelectedListener,
        DrawerFragment.FragmentListener, MapEventsListener, BoundsCallback, ActivityLifecycleAware {
    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);
    protected RideController rideController;
    protected DropoffSuggestionsController dropoffSuggestionsController;
    protected SuggestedProposalPresenter proposalController;
    Handler heartbeatHandler;
    protected AcceptedProposalController acceptedProposalController;
    protected View infoWindowView;
    protected InRidePresenter inRideController;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected BookingController bookingController;
    protected ABTestingRepository abTestingRepository;
    private TextView titleTextView;
    private ToolbarController toolbarController;
    protected UserHelpInfoRepository userHelpInfoRepository;
    private RideRouteMap rideRouteMap;
    protected PassengersBubble passengersBubble;
    private RideOptionsController rideOptionsController;
    private ZoomTrackingRepository zoomTrackingRepository;
    AlertInfoDialog alertDialog;
    private EmailVerificationRepository emailVerificationRepository;
    protected Integer pendingRequestCode;
    private AppsFlyerEventsRepository appsFlyerEventsRepository;
    protected String pendingMessage;
    protected boolean hasPendingUpdate;
    private ViaDialog errorDialog;
    RideFeedbackRepository rideFeedbackRepository;
    protected ViaDialog currentDialog;
    List<RideSegment> rideSegments;
    protected ViaDialog nonceErrorDialog;
    protected ViaDialog secondaryDialog;
    private AnnouncementDialog announcementDialog;
    private PassengerCountRepository passengerCountRepository;
    protected SuggestionsDialog suggestionsDialog;
    private AnnouncementDialog secondAnnouncementDialog;
    TravelReasonRepository travelReasonRepository;
    private PricingInfoDialog pricingInfoDialog;
    private ServiceInactiveDialog serviceInactiveDialog;
    protected List<View> layoutsToHide;
    private EtaDelayDialog etaDelayDialog;
    private RelativeLayout rootLayout;
    private ViaDialog confirmDialog;
    private ImageView centerPinImage;
    private ViaDialog infoDialog;
    protected RateRideDialog rateRideDialog;
    private ManualSelectionDialog manualSelectionDialog;
    private TripSupportButton tripSupportButton;
    protected Long proposalId;
    double lastZoomLevel;
    private boolean isActivityVisible;
    private String pendingDeeplink;
    private BoardingPassDialog boardingPassDialog;
    private String pendingPromoCode;
    protected ServicePolygon currentPolygon;
    protected ServicePolygon selectedPolygon;
    private FlowStateHolder flowStateHolder;
    protected ViaDrawerLayout drawerLayout;
    private LocationCallback walkingPathLocationCallback;
    private Optional<String> welcomeMessage = Optional.empty();
    protected boolean isProposalShown = false;
    protected boolean canShowExpiredPopup = false;
    private TripPointType addressType = TripPointType.PICKUP;
    protected boolean shouldCenterMap = true;
    private boolean isFirstResume = true;
    private boolean isHeartbeatStarted = false;
    private volatile boolean isRefreshInProgress = false;
    protected boolean isAddressSyncing = false;
    protected int heartbeatIntervalMs = 30000;
    protected boolean isDrawerOpen = false;
    private boolean wasPaused = false;
    private boolean isFirstLocationUpdate = true;
    protected boolean isBookingActive = false;
    private boolean isDropoffSelected = false;
    private boolean isRebookingShown = false;
    protected BookingInfo bookingInfo = new BookingInfo();
    protected boolean isFromDeeplink = false;
    private boolean isRecenterPending = false;
    protected boolean isPickupConfirmed = false;
    protected boolean isDropoffConfirmed = false;
    private boolean isWalkingMapShown = false;
    private int retryCount = 0;
    private boolean isRebooking = false;
    private Runnable heartbeatRunnable = new HeartbeatRunnable(this);
    private boolean isUpdatingWalkingPathLocation = false;
    private BookingMap.StatusListener.Callback bookingStatusCallback = this::onBookingFinished;

    /**
     * Handles a failed cancel-ride request. It surfaces the error and resets the passenger
     * selection back to one.
     */
    protected class CancelRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            MapActivity.this.getErrorBanner().onCancelRideError(error);
            MapActivity.this.hideProgress();
            // The error dialog and auth handling run only while a pickup marker exists. The banner
            // and progress reset above still run in every case.
            if (MapActivity.this.getMapController().getPickupMarker() != null) {
                try {
                    // The error is rethrown only so that the catch clauses can pick a handler by
                    // its concrete type. AuthError must be caught before the broader APIError, or
                    // it would never be reached.
                    throw error;
                } catch (AuthError e) {
                    AuthErrorHandler.handleAuthError(MapActivity.this, e);
                } catch (APIError e) {
                    MapActivity.LOGGER.debug("Cancel ride error");
                    MapActivity.this.showErrorDialog((Throwable) e, (DialogInterface.OnClickListener) null);
                }
            }
            // The saved passengers are cleared and the count is reset to 1 whether or not the
            // cancel failed, so the next booking starts from a single passenger.
            MapActivity.this.passengerCountRepository.savePassengers((List) null);
            MapActivity.this.bookingController.setPassengersCount(1);
        }
    }

    /**
     * Handles a failed ride-status request. It first restores the interactive state of the map and
     * buttons, then reports the error by type.
     */
    protected class RideStatusErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            MapActivity.this.stopLoading();
            MapActivity.this.hideProgress();
            MapActivity.this.enableMapGestures(true);
            MapActivity.this.getErrorBanner().onRideStatusError(error);
            MapActivity.this.getPickupDropoffButtonsController().setButtonsEnabled(true);
            // The catch clauses are ordered from most specific to least specific. AuthError and
            // RideStatusError have to come before the general APIError clause.
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handleAuthError(MapActivity.this, e);
            } catch (RideStatusError e) {
                // A ride-status error shows its own message, and the dialog only needs to be
                // dismissed.
                DialogUtils.showAlert(MapActivity.this, e.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            } catch (APIError e) {
                // For any other API error, dismissing the dialog fires an extra heartbeat so the
                // ride state is fetched again.
                MapActivity.this.showErrorDialog((Throwable) e, (DialogInterface.OnClickListener) (di, i) -> {
                    MapActivity.LOGGER.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
                    MapActivity.this.sendExtraHeartbeat();
                });
            }
        }
    }

    /**
     * This is synchronized so that two resets cannot interleave. With no ride id there is nothing
     * to cancel, so only local state is cleared and refreshed. Otherwise the ride goes through the
     * normal cancel path.
     */
    private synchronized void resetRideFlow() {
        if (!rideRepository.getRideId().isPresent()) {
            LOGGER.debug("BOOK_FLOW, clearRideRepositories() 1");
            clearRideRepositories();
            LOGGER.debug("Calling sendExtraHeartbeat() 1");
            sendExtraHeartbeat();
            refreshMapState();
            setProposalType(RideSupplier.VIA);
            return;
        }
        cancelRideConfirmed();
    }

    /**
     * The welcome message is shown at most once per value, because it is emptied right after the
     * alert is created. After it is dismissed, the WAV message follows with a 150 ms delay on the
     * main thread.
     */
    private void showWelcomeMessage() {
        if (welcomeMessage.isPresent()) {
            LOGGER.debug("WELCOME_MESSAGE, Show ride message");
            DialogUtils.showAlert(this, welcomeMessage.get(),
                    (di, i) -> ActivityUtil.scheduleOnMainThread(() -> showWavMessage(), 150L));
            welcomeMessage = Optional.empty();
        }
    }

    private void hidePassengerFlowState() {
        flowStateHolder.getPassengerFlow().hide();
        if (getMapController() != null) {
            getMapController().hideWalkingPath();
        }
    }

    private void updateWavState() {
        if (rideController != null) {
            WavInfo wavInfo = getWavInfo();
            if (wavInfo != null) {
                rideController.setWavEnabled(wavInfo.isWav());
            }
        }
    }

    private void stopPassengerFlowState() {
        flowStateHolder.getPassengerFlow().stop();
    }

    private void showWavMessage() {
        // The extra is removed once its dialog has been shown, so recreating the activity with the
        // same intent will not show it again. Every branch ends by offering the battery popup, so
        // that popup always comes after the WAV message.
        if (getIntent().hasExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA")) {
            EventsLogger.logCustomEvent("WavSupportRefferal", MParticle.EventType.Navigation);
            DialogUtils.showConfirm(this, getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA"),
                    getString(dc.micro_transit.R.string.ok), (di, i) -> {
                        onWavMessageConfirmed();
                        showBatteryEfficientModePopup();
                    }, getString(dc.micro_transit.R.string.cancel), (di, i) -> {
                        // The profile deeplink extra is consumed here, so the "already logged in"
                        // alert appears only once.
                        if (getIntent().hasExtra("profile_deeplink_extra")) {
                            getIntent().removeExtra("profile_deeplink_extra");
                            DialogUtils.showAlert(this,
                                    getString(dc.micro_transit.R.string.signup_deeplink_already_logged_msg),
                                    (di1, i1) -> showBatteryEfficientModePopup());
                        } else {
                            showBatteryEfficientModePopup();
                        }
                    }, false);
            getIntent().removeExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA");
        } else {
            showBatteryEfficientModePopup();
        }
    }

    /**
     * Each repository is null-checked because this may run before all of them have been set up.
     */
    private void clearRideRepositories() {
        BaseRepository rideRepository = this.rideRepository;
        if (rideRepository != null) {
            rideRepository.drop();
        }
        if (getMapController() != null) {
            getMapController().clearRideMarkers();
        }
        BaseRepository zoomRepository = zoomTrackingRepository;
        if (zoomRepository != null) {
            zoomRepository.drop();
        }
        PassengerCountRepository passengersRepository = passengerCountRepository;
        if (passengersRepository != null) {
            passengersRepository.clear();
        }
        BaseRepository reasonRepository = travelReasonRepository;
        if (reasonRepository != null) {
            reasonRepository.drop();
        }
    }

    private void openAddPaymentMethod() {
        AnalyticsTracker.track(TapAction.TAP, "ADD_PAYMENT_METHOD");
        Intent intent = new Intent(this, EditPaymentMethodsActivity.class);
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN", ScreenName.Billing);
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID",
                ProfilePaymentUtils.getCurrentProfile().getPersonaId());
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE",
                ViaRiderApplication.getInstance().getCache().getAccount());
        startActivityForResultSafely(intent, 14);
    }

    private void resetFlowStates() {
        stopPassengerFlowState();
        hidePassengerFlowState();
    }

    private void openFavorites() {
        startActivitySafely(new Intent(this, FavoritesActivity.class));
    }

    private void cancelPendingTask() {
        BoardingPassDialog dialog = this.boardingPassDialog;
        if (dialog != null) {
            dialog.close();
        }
    }

    /**
     * The guard keeps a second location subscription from being registered. The flag is set only
     * if a callback was actually returned, so a failed request will be tried again on the next
     * call. Updates are requested every 5000 ms.
     */
    private void startWalkingPathUpdates() {
        LOGGER.debug("LOCATION_FLOW, Start listening for AddressEntity updates; isUpdatingWalkingPathLocation = " + isUpdatingWalkingPathLocation);
        if (!isUpdatingWalkingPathLocation) {
            walkingPathLocationCallback = BackgroundExecutor.getInstance().requestLocationUpdates(walkingPathLocationListener, 5000L);
            isUpdatingWalkingPathLocation = walkingPathLocationCallback != null;
        }
    }

    private float calculateExtraPassengerPrice() {
        PricingResponse pricingResponse = ViaRiderApplication.getInstance().getCache().getPricing();
        float extraPassengersPriceSums = 0.0f;
        if (pricingResponse != null) {
            int numberOfPassengers = bookingController.getPassengersCount();
            if (numberOfPassengers >= 2) {
                // Extra seats are priced from the base price in whole units, because the cents are
                // divided by 100 as a long before the multiplier is applied. For example, 250
                // cents becomes 2, and with a first multiplier of 0.5 the second passenger adds
                // 1.0.
                extraPassengersPriceSums = 0.0f + pricingResponse.getScheme().getFirstExtraPriceMultiplier() * (pricingResponse.getScheme().getBasePriceCents() / 100L);
            }
            // The tiers add up, so three passengers pay the first and second multipliers and four
            // pay all three. A count of 1 or a missing pricing response returns 0.
            if (numberOfPassengers >= 3) {
                extraPassengersPriceSums += pricingResponse.getScheme().getSecondExtraPriceMultiplier() * (pricingResponse.getScheme().getBasePriceCents() / 100L);
            }
            if (numberOfPassengers == 4) {
                extraPassengersPriceSums += pricingResponse.getScheme().getThirdExtraPriceMultiplier() * (pricingResponse.getScheme().getBasePriceCents() / 100L);
            }
        }
        return extraPassengersPriceSums;
    }

    private void stopBatteryEfficientMode() {
        LOGGER.debug("stopBatteryEffieicntMode");
        RideFlags.getInstance().setBatteryEfficientModeOn(false);
    }

    /**
     * This returns NONE unless the remote flag is enabled. Power-save mode takes priority over
     * battery level. Low battery counts only when the level is at or below the threshold and the
     * device is not charging. A mocked level from preferences replaces the real reading when it is
     * set.
     */
    private BatteryEfficiencyMode getBatteryEfficientModeReason() {
        BatteryEfficiencyMode reason = BatteryEfficiencyMode.NONE;
        if (abTestingRepository.isABBooleanEnabled("enable_battery_efficient_mode", false)) {
            AppPreferences preferences = AppPreferences.getInstance(this);
            int batteryLevel = preferences.isBatteryLevelMocked()
                    ? preferences.getMockedBatteryLevel()
                    : DeviceBatteryUtils.getBatteryLevel().intValue();
            if (DeviceBatteryUtils.isPowerSaveEnabled()) {
                reason = BatteryEfficiencyMode.POWER_SAVE_ON;
            } else if (batteryLevel <= abTestingRepository.getABIntegerVariable("battery_efficient_mode_threshold",
                    RemoteConfigDefaults.BATTERY_EFFICIENT_MODE_THRESHOLD).intValue()
                    && !DeviceBatteryUtils.isCharging()) {
                reason = BatteryEfficiencyMode.LOW_BATTERY;
            }
        }
        return reason;
    }

    /**
     * Passing null to removeCallbacksAndMessages clears every pending heartbeat post on this
     * handler, not just the current runnable.
     */
    private void stopHeartBeat() {
        LOGGER.debug("stopHeartBeatFinally()");
        isHeartbeatStarted = false;
        heartbeatHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The checks run in order, and the first match wins. When no controller is active, the browse
     * screen name is returned.
     */
    private String getCurrentScreenName() {
        if (getPickupDropoffAddressController() != null && getPickupDropoffAddressController().isActive()
                && getPickupDropoffAddressController().isPickupStage()) {
            return "set_pickup";
        }
        if (getAcceptedProposalController() != null && getAcceptedProposalController().isActive()) {
            return "wait_for_ride";
        }
        if (inRideController != null && inRideController.isActive()) {
            return "in_ride";
        }
        return "map_activity_browse";
    }

    /**
     * The flag is cleared only when the removal reports success. If removal fails, a later call
     * will try again.
     */
    private void stopWalkingPathUpdates() {
        LOGGER.debug("LOCATION_FLOW, Stop listening for AddressEntity updates; isUpdatingWalkingPathLocation = " + isUpdatingWalkingPathLocation);
        if (isUpdatingWalkingPathLocation && BackgroundExecutor.getInstance().removeLocationUpdates(walkingPathLocationCallback)) {
            isUpdatingWalkingPathLocation = false;
        }
    }

    private List<AddressModel> getFavoritesList() {
        return favoritesRepository.getFavoritesList();
    }

    /**
     * Suggestions are shown only once per controller initialization, at the pickup stage, and only
     * while the email banner is hidden. In every other case the dropoff buttons are simply
     * enabled.
     */
    private void tryToShowDropoffSuggestions() {
        if (!dropoffSuggestionsController.isInitialized() && getPickupDropoffAddressController().isPickupStage()
                && !getPickupDropoffAddressController().isEmailBannerShown()) {
            dropoffSuggestionsController.setInitialized(true);
            dropoffSuggestionsController.hideSplash();
            // Thread.currentThread().getStackTrace()[3] picks the frame of the caller of this
            // method for the log.
            LOGGER.debug("SPLASH STUCK INVESTIGATION: tryToShowDropoffSuggestions() calling mMapSplashView.hide(). caller method: " + Thread.currentThread().getStackTrace()[3].getMethodName());
            LOGGER.debug("1CLICK_STEP2, Show dropoff suggestions, after mMapSplashView.hide");
            dropoffSuggestionsController.showSuggestions(getMapController().getMapBounds(), currentPolygon,
                    getMapController().getPickupLocation(), lng -> getMapController().moveCamera(lng));
        } else {
            LOGGER.debug("BOOK_FLOW, tryToShowDropoffSuggestions: enable dropoff buttons");
            getPickupDropoffButtonsController().setDropoffButtonsEnabled(true);
        }
    }

    /**
     * This returns 0 unless the info window view exists and the pickup marker is currently showing
     * its window.
     */
    private int getInfoWindowHeight() {
        return infoWindowView != null && getMapController().getPickupMarker() != null
                && getMapController().getPickupMarker().isInfoWindowShown() ? infoWindowView.getHeight() : 0;
    }

    /**
     * The banner is shown only for pickup, for an account whose email is NOT_VERIFIED, and when
     * the banner is not already showing. Any other case with a controller hides it.
     */
    private void updateEmailVerificationState() {
        AccountResponse accountResponse = ViaRiderApplication.getInstance().getCache().getAccount();
        if (getPickupDropoffAddressController() != null && TripPointType.PICKUP.equals(addressType) && accountResponse != null
                && accountResponse.getRiderAccount().getEmailVerificationState() != null
                && VerificationState.NOT_VERIFIED.equals(accountResponse.getRiderAccount().getEmailVerificationState().getState())
                && !getPickupDropoffAddressController().isEmailBannerShown()) {
            getPickupDropoffAddressController().showEmailVerificationBanner();
        } else if (getPickupDropoffAddressController() != null) {
            getPickupDropoffAddressController().hideEmailVerificationBanner();
        }
    }

    /**
     * This assumes a pickup marker exists. It is not null-checked here.
     */
    private LatLng getMarkerPosition() {
        return getMapController().getPickupMarker().getPosition();
    }

    private void updatePassengerViews() {
        BookingController controller = bookingController;
        if (controller != null) {
            passengersBubble.setPassengersCountText(controller.getPassengersCount());
            passengersBubble.setAddPassengerButtonVisibility(bookingController.canAddPassenger());
            passengersBubble.setRemovePassengerButtonVisibility(bookingController.canRemovePassenger());
        }
    }

    private TimeSlotsPicker getTimeSlotsPicker() {
        SuggestedProposalPresenter controller = proposalController;
        return controller != null ? controller.getTimeSlotsPicker() : null;
    }

    private void updateMapControllers() {
        if (getMapController() != null) {
            getMapController().bindProposalController(proposalController, proposalLayout);
        }
    }

    private int getTripSupportButtonHeight() {
        TripSupportButton button = this.tripSupportButton;
        return button != null ? button.getVisibleHeight(true) : 0;
    }

    private void resetToViaState() {
        clearRideState();
        getAcceptedProposalController().collapse();
        getAcceptedProposalController().reset();
        setProposalType(RideSupplier.VIA);
        resetBookingUi();
        LOGGER.debug("Calling sendExtraHeartbeat() 8");
        sendExtraHeartbeat();
    }

    /**
     * It falls back to the login response when no account is cached. resolveOrNull returns null if
     * any step in that chain is missing.
     */
    private WavInfo getWavInfo() {
        AccountResponse account = ViaRiderApplication.getInstance().getCache().getAccount();
        return account == null
                ? ObjectUtils.resolveOrNull(() -> ViaRiderApplication.getInstance().getCache().getLoginResponse().getAccountResponse().getWavInfo())
                : account.getWavInfo();
    }

    /**
     * The booking is finished first, then the state is switched to ACCEPTED_RIDE and the
     * booking-only controls are hidden. The map is redrawn with only the ride route and the
     * vehicle.
     */
    private void updateScreenForAcceptedState() {
        LOGGER.debug("CHECK_ACCEPTED_FLOW, updateScreenForAcceptedState");
        onBookingFinished();
        rideState = RideState.ACCEPTED_RIDE;
        getPickupDropoffButtonsController().setRideStage(RideStage.BOOKED);
        getPickupDropoffButtonsController().setButtonState(PickupDropoffButtonsController.ButtonState.NO_BUTTON);
        isBookingActive = true;
        if (bookingController != null) {
            bookingController.setBubbleVisibility(View.GONE);
            bookingController.setCounterVisibility(View.GONE);
            bookingController.setAddButtonVisibility(View.GONE);
            bookingController.setRemoveButtonVisibility(View.GONE);
        }
        hideSearchBar();
        startWalkingPathUpdates();
        hideAllLayoutsExceptRideInfo();
        hideKeyboard();
        if (getMapController() != null) {
            getMapController().hideDropoffMarker();
            getMapController().hideSuggestedStops();
            getMapController().hideWalkingPath();
            getMapController().clearRoutes();
            getMapController().showRideRoute();
            getMapController().showVehicleMarker();
        }
    }

    /**
     * The popup is shown at most once, as tracked by RideFlags. When no reason applies, the mode
     * is turned off without marking the popup as shown, so a later call can still offer it.
     */
    private void showBatteryEfficientModePopup() {
        if (!RideFlags.getInstance().isBatteryPopupShown()) {
            final BatteryEfficiencyMode reason = getBatteryEfficientModeReason();
            if (BatteryEfficiencyMode.NONE.equals(reason)) {
                stopBatteryEfficientMode();
                return;
            }
            DialogUtils.showConfirm(this, reason.getMessage(this), getString(dc.micro_transit.R.string.yes_turn_on),
                    (di, i) -> {
                        startBatteryEfficientMode(reason);
                        EventsLogger.logCustomProperty("battery_efficient_mode_turned_on",
                                MParticle.EventType.Transaction, new BatteryModeTurnedOnProperties(this, reason));
                    }, getString(dc.micro_transit.R.string.no_thanks),
                    (di, i) -> stopBatteryEfficientMode(), true);
            RideFlags.getInstance().setBatteryPopupShown(true);
            EventsLogger.logCustomProperty("battery_efficient_mode_popup_shown",
                    MParticle.EventType.Other,
                    new HashMap<String, String>() {
                        {
                            put("battery_efficient_mode_reason", reason.name());
                        }
                    });
        }
    }

    private void showLocationButton() {
        setLocationButtonVisible(true);
    }

    /**
     * Every view in layoutsToHide is set to GONE, so the list must be filled before this runs.
     */
    private void hideAllLayoutsExceptRideInfo() {
        LOGGER.debug("Hide all layouts except ride info");
        for (View view : layoutsToHide) {
            view.setVisibility(View.GONE);
        }
        getAcceptedProposalController().setVisible(false);
        getErrorBanner().hide();
        LOGGER.debug("1CLICK_STEP2, Hide dropoff suggestions list: Hide all layouts");
        dropoffSuggestionsController.hideSuggestions();
    }

    private void clearProposalMarkers() {
        if (getMapController() != null) {
            getMapController().clearProposalMarkers();
        }
    }

    /**
     * This removes the vehicle and route, detaches the ride from the accepted controller and
     * clears notifications. Repositories are left untouched.
     */
    private void clearRideState() {
        isBookingActive = false;
        if (getMapController() != null) {
            getMapController().removeVehicleMarker();
            getMapController().removeRideRoute();
        }
        getAcceptedProposalController().setRide(null);
        notificationHelper.clearNotifications();
    }

    /**
     * A cached count of 0 means no plus-one type is known yet. In that case it is fetched, with
     * loading shown on the booking controller until the fetch succeeds or fails.
     */
    private void initPassengerBubble() {
        int passengersCount = PassengerCountRepository.toPassengerCount(passengerCountRepository.getCachedPlusOneType(this));
        if (passengersCount == 0) {
            passengerCountRepository.fetchPlusOneType(this, response -> {
                LOGGER.info("initPassengerBubble: Got passenger count");
                bookingController.stopLoading();
                bookingController.setPassengersCount(response.getPlusOneType());
            }, error -> {
                LOGGER.error("initPassengerBubble: Failed to get passenger count", error);
                bookingController.stopLoading();
            }, started -> bookingController.startLoading());
        } else {
            bookingController.setPassengersCount(passengersCount);
        }
    }

    private boolean isAlertDialogShowing() {
        Dialog dialog = alertDialog;
        return dialog != null && dialog.isShowing();
    }

    private boolean isWalkingMapActivatedInPolygon() {
        LOGGER.debug("isWalkingMapActivatedInPolygon called");
        MapController mapController = getMapController();
        boolean isWalkingMapActivated = false;
        if (mapController != null && getMapController().getPickupMarker() != null) {
            LatLng markerPosition = getMapController().getPickupMarker().getPosition();
            if (markerPosition != null) {
                ServicePolygon selectedPolygon = getPolygonByLocation(markerPosition);
                LOGGER.debug("isWalkingMapActivatedInPolygon inside if returning " + (selectedPolygon != null && selectedPolygon.showWalkingMap()));
                return selectedPolygon != null && selectedPolygon.showWalkingMap() ? true : isWalkingMapActivated;
            }
        }
        LOGGER.debug("isWalkingMapActivatedInPolygon returning false");
        return false;
    }

    private void logWaitForRideImpression() {
        EventsLogger.logCustomProperty("wait_for_ride_impression", MParticle.EventType.Other, new HashMap<String, String>() {
            {
                put("is_van_img_available", MapActivity.this.acceptedProposalController.hasVanImage() ? "True" : "False");
                put("is_driver_img_available", !MapActivity.this.acceptedProposalController.hasVanImage() ? "False" : "True");
                put("collapse_cancel_ride_drawer", MapActivity.this.abTestingRepository.isABBooleanEnabled("collapse_cancel_ride_drawer", false) ? "Yes" : "No");
                put("drawer_auto_collapse_time_in_sec", String.valueOf(MapActivity.this.abTestingRepository.getABIntegerVariable("drawer_auto_collapse_time_in_sec",
                        RemoteConfigDefaults.DRAWER_AUTO_COLLAPSE_TIME_IN_SEC)));
                put("live_support_icon_state", MapActivity.this.tripSupportButton.getIconStateForMParticle());
                put("is_qr", !MapActivity.this.acceptedProposalController.isQrBoarding() ? "No" : "Yes");
            }
        });
    }

    private void refreshProposalWhenReady() {
        runWhenProposalReady(ready -> proposalController.refresh());
    }

    /**
     * Runs when the heartbeat reports no ride. It restores the default 30000 ms interval and
     * unlocks the map for a new booking.
     */
    private void onEmptyRideDetails() {
        LOGGER.debug("HB_RIDE_STATUS, onEmptyRideDetails");
        canShowExpiredPopup = false;
        if (heartbeatIntervalMs != 30000) {
            setHeartbeatInterval(30000, "No Ride");
        }
        if (getMapController() != null && !proposalController.isActive()) {
            getMapController().showPickupMarker();
        }
        Dialog dialog = alertDialog;
        // A showing alert or a missing ride id skips cleanup and only clears the rebooking flag.
        // Otherwise the ended ride is recorded and all ride repositories are dropped.
        if (dialog != null && dialog.isShowing() || rideRepository.getRideId() == null
                || rideRepository.getRideId().equals(Optional.empty())) {
            isRebooking = false;
        } else {
            long rideId;
            if (rideRepository.getRideId().isPresent()) {
                rideId = (Long) rideRepository.getRideId().orElse(null);
            } else {
                rideId = -1L;
            }
            // The ended ride id is stored in the current user's help info, updating the existing
            // entry or creating a new one.
            if (rideId != -1L) {
                Optional<Credentials> credentials = credentialsRepository.getCredentials();
                if (credentials.isPresent()) {
                    long currentUserId = credentials.get().getId();
                    TimestampedState currentUserHelpInfo = userHelpInfoRepository.getUserHelpInfoById(currentUserId);
                    if (currentUserHelpInfo != null) {
                        currentUserHelpInfo.setRideId(rideId);
                        userHelpInfoRepository.updateUserHelpInfo(currentUserId, currentUserHelpInfo);
                    } else {
                        TimestampedState newUserHelpInfo = new TimestampedState(currentUserId);
                        newUserHelpInfo.setRideId(rideId);
                        userHelpInfoRepository.add(newUserHelpInfo);
                    }
                }
            }
            setProposalType(RideSupplier.VIA);
            inRideController.setRideEnded(true);
            // During a rebooking the passenger selection and booking UI are kept for the next
            // ride. The flag is consumed here.
            if (!isRebooking) {
                resetBookingUi();
                BookingController controller = bookingController;
                if (controller != null) {
                    controller.setPassengersCount(1);
                }
                passengerCountRepository.savePassengers((List) null);
            } else {
                LOGGER.debug("Rebooking state");
                isRebooking = false;
            }
            appsFlyerEventsRepository.drop();
            clearRideRepositories();
        }
        updateMapPadding(0);
        enableMyLocation(!proposalController.isActive());
    }

    /**
     * Dismissing the dialog clears the selected polygon and address syncing before the booking is
     * retried.
     */
    private void showGpayNonceError() {
        nonceErrorDialog = DialogUtils.showAlert(this,
                getString(dc.micro_transit.R.string.gpay_error_booking_generate_nonce), (di, i) -> {
                    selectedPolygon = null;
                    isAddressSyncing = false;
                    retryBooking();
                });
    }

    /**
     * Local ride UI is cleared even when offline. The cancel request, heartbeat restart and
     * proposal reset happen only with a connection.
     */
    private void cancelRideConfirmed() {
        getAcceptedProposalController().hide();
        clearProposalMarkers();
        clearRideState();
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog((Activity) this, (DialogInterface.OnClickListener) null);
            return;
        }
        proposalId = null;
        restartHeartbeat();
        stopLoading();
        BookingController controller = bookingController;
        // The passenger count defaults to 1 when there is no booking controller.
        cancelRide(false, controller != null ? controller.getPassengersCount() : 1);
        updateMapPadding(0);
        trackRideProperties("Cancel_ride_confirmed");
    }
}
