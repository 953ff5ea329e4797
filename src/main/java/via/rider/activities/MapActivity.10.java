package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dc.micro_transit.R;
import via.rider.ViaRiderApplication;
import via.rider.components.PermissionDialog;
import via.rider.components.ViaDrawerLayout;
import via.rider.controllers.DropoffSuggestionsController;
import via.rider.controllers.InRidePresenter;
import via.rider.controllers.MarkerController;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.controllers.ToolbarController;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.RateRideDialog;
import via.rider.eventbus.event.ClearEvent;
import via.rider.eventbus.event.DurationEvent;
import via.rider.eventbus.event.OpenStreetViewEvent;
import via.rider.fragments.SideMenuFragment;
import via.rider.frontend.entity.auth.Credentials2;
import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.geo.LocationType;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.entity.persona.Persona;
import via.rider.frontend.ride.model.RideStatus;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.PaymentMethodsRequest;
import via.rider.frontend.request.PersonalMeterInfoRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.FeedbackResponse;
import via.rider.frontend.response.PersonalMeterInfoResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.ActivityLifecycleAware;
import via.rider.listeners.AddressViewContract;
import via.rider.listeners.AnimationFinishedCallback;
import via.rider.listeners.DrawerItemSelectedListener;
import via.rider.listeners.MapEventListener;
import via.rider.callbacks.BoundsCallback;
import via.rider.bus.AppConfig;
import via.rider.bus.DurationTracker;
import via.rider.bus.HeartBeatManager;
import via.rider.model.LocationAnalytics;
import via.rider.model.TimestampedState;
import via.rider.model.ZoomModeEvent;
import via.rider.model.ZoomType;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.access.ScreenName;
import via.rider.util.DialogUtils;
import via.rider.util.KioskTimeoutManager;
import via.rider.util.MParticleIdentity;
import via.rider.util.PermissionHelper;
import via.rider.util.ProfilePaymentUtils;

/**
 * Handles the top logic of booking a ride
 *
 */
public class MapActivity extends AddressSearchActivity implements DrawerItemSelectedListener, SideMenuFragment.FragmentListener, MapEventListener, BoundsCallback, ActivityLifecycleAware {

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);

    protected ToolbarController rideController;
    protected DropoffSuggestionsController mapController;

    protected SuggestedProposalPresenter proposalController;
    protected TextView statusText;
    protected InRidePresenter inRideController;
    protected MarkerController bookingController;
    private ImageView acceptedRideIssueIcon;

    RateRideDialog alertDialog;

    protected PermissionDialog currentDialog2;

    private RelativeLayout acceptedRideIssueLayout;

    private PermissionHelper backgroundHelper = new PermissionHelper();

    protected boolean addressFlowActive = false;
    protected boolean isResumed = false;
    public boolean dropoffSuggestionsVisible = true;
    private boolean isAutocompleteZoomMode = false;
    private Optional<String> dropoffNameOptional = Optional.empty();

    private String destinationFavoriteLabel = "N/A";
    protected LocationType lastSelectedType = null;
    protected boolean acceptingProposal = false;

    protected Integer etaMinutes;
    private boolean autoRefresh = true;

    private volatile boolean heartBeatRunning = false;
    protected boolean bookingInProgress = false;
    protected boolean dropoffInfoShown = false;
    protected String destinationAddress;
    protected String destinationAddress2;
    protected String destinationForProposal;
    protected Long proposalId;
    private boolean bookingRequested = false;
    protected String originAddress;
    protected String originAddressLine2;
    protected String dropoffLabel;
    protected LatLng pickupLatLng;
    protected LocationAnalytics locationAnalytics = new LocationAnalytics();

    private RideCounterRepository rideCounterRepository;

    private EmailVerificationRepository emailVerificationRepository;
    protected UserHelpInfoRepository userHelpInfoRepository5;

    private RecentExpenseCodeRepository recentExpenseCodeRepository;

    private LastProposalInfoRepository lastProposalInfoRepository;
    protected PricingBreakdownRepository pricingBreakdownRepository;

    protected boolean bookingInProgress2 = false;
    protected boolean isPickupChanged = false;

    protected Integer originPolygonId;
    protected Integer destinationPolygonId;
    protected ServicePolygon pickUpPolygonZone;
    protected ServicePolygon activeRequest;
    private String lastRequestId;

    private AnnouncementDialog announcementDialog;
    private boolean awaitingResult;
    private Optional<Announcement> pendingAnnouncement = Optional.empty();
    private Optional<String> pendingMessage = Optional.empty();

    boolean hasFeedbackPending = false;

    protected ViaDrawerLayout drawerLayout;

    protected boolean canShowExpiredPopup = false;

    protected boolean isCheckingDirections = false;


    @Subscribe
    public void onZoomInProposalModeClicked(ZoomModeEvent zoomEvent) {
        // Both the map and the proposal presenter must exist. Otherwise the event is dropped and
        // neither analytics nor zoom is applied.
        if (getGoogleMapController2() == null || proposalController == null) return;

        if(zoomEvent.isEnabled()){
            Map<String, String> eventMeta = new HashMap<>();
            if (ZoomType.ORIGIN_PICKUP.equals(zoomEvent.getZoomType())) {
                if (currentRideSupplier == RideSupplier.SHARED_TAXI) {
                    eventMeta.put("zoom_mode", "origin");
                } else {
                    // Non-taxi proposals with under 20 m of walking are logged as "pickup",
                    // because the origin and pickup points are nearly the same. Otherwise the zoom
                    // type's own value is logged.
                    if (proposalController.getWalkingDistanceMeters() < 20) {
                        eventMeta.put("zoom_mode", "pickup");
                    } else {
                        eventMeta.put("zoom_mode", zoomEvent.getZoomType().getValue());
                    }
                }
            } else {
                eventMeta.put("zoom_mode", zoomEvent.getZoomType().getValue());
            }
            eventMeta.put("ride_screen", "proposal");
            // proposalId may be null, which String.valueOf turns into the text "null".
            eventMeta.put("proposal_id", String.valueOf(proposalId));
            EventsLogger.logCustomProperty("zoom_click", MParticle.EventType.Other, eventMeta);
        }
        // Zoom is applied for enabled and disabled events alike; only the analytics are limited to
        // enabled ones.
        applyZoomMode(zoomEvent.getZoomType(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openStreetView(OpenStreetViewEvent event) {
        Intent intent = new Intent(this, StreetViewActivity.class);
        intent.putExtra("via.rider.activities.StreetViewActivity.EXTRA_STREETVIEW_CONFIG", event);
        startSlideActivity(intent);
    }

    private void logCameraPermissionResult(boolean approve) {
        // The anonymous HashMap subclass keeps a reference to this activity through the captured
        // calls.
        EventsLogger.logCustomProperty("camera_permission_result", MParticle.EventType.Transaction, new HashMap<String, String>() {
            {
                put("ride_id", String.valueOf(getLastKnownRideId()));
                put("action", approve ? "approve" : "dismiss");
            }
        });
    }

    public void onAddressTypedIn() {
        // Dropoff search wins when both searches report active. When neither is active, no input
        // method is recorded.
        if (bookingController.isDropoffSearchActive()) {
            locationAnalytics.setDropoffInputMethod("type in");
        } else if (bookingController.isPickupSearchActive()) {
            locationAnalytics.setPickupInputMethod("type in");
        }
        getPickupDropoffAddressController().showTopView();
        getPickupDropoffButtonsController().enableDialogicControls(true);
        updateMapPadding(getMapPadding());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void prescheduledRideCanceled(ClearEvent event) {
        resetIfNotAccepted();
    }

    @Override
    public AddressViewContract getAddressViewContract() {
        return getPickupDropoffAddressController().getAddressViewContract();
    }

    public void onRideFeedbackResultFailed() {
        // The dialog is dismissed only while the activity is alive, to avoid dismissing on a
        // finishing window.
        if (!isFinishing() && isDialogShowing()) {
            alertDialog.dismiss();
        }
        KeyboardUtils.hideKeyboard(this);
        // The ETA is zeroed before the pickup reset and the status fetch, so the new ride starts
        // with no stale minutes.
        etaMinutes = 0;
        resetPickupForNewRide();
        fetchRideStatus(new RequestFailureInvestigation(MapActivity.class, "onRideFeedbackResultFailed"));
    }

    public void onSetPickUp() {

        LOGGER.debug("onSetPickUp()");

        initMapFragment();

        // This assumes the map controller is non-null here, after initMapFragment(). The null
        // checks further down do not protect this call.
        LatLng latLng = getGoogleMapController2().getCenterLatLng();
        fetchCityForLocation(
                new LatLng2(latLng.latitude, latLng.longitude),
                new RequestFailureInvestigation(MapActivity.class, "onSetPickUp")
        );

        ServicePolygon pickupPolygon = null;
        if (getGoogleMapController2() != null) {
            pickupPolygon = getGoogleMapController2().getPermittedPolygonByLocation(getGoogleMapController2().getCenterLatLng());
        }

        // resolveOrNull turns any failure in the chain, such as no polygon at the centre, into a
        // null id.
        originPolygonId = ObjectUtils.resolveOrNull(() -> getGoogleMapController2().polygonsHelper.findPolygon(latLng, true).getId());

        // A permitted polygon under the map centre sends the flow to a proposal request. Otherwise
        // the centre becomes a free pickup point.
        if (pickupPolygon != null) {
            LOGGER.debug("onSetPickUp isPolygonManualSelectionWhitelistZone true");
            showProposalRequest(pickupPolygon);

        } else {
            LOGGER.debug("onSetPickUp isPolygonManualSelectionWhitelistZone false");
            pickUpPolygonZone = null;
            lastSelectedType = null;

            pickupLatLng = getGoogleMapController2().getCenterLatLng();

            setOriginLatLng(getGoogleMapController2().getCenterLatLng(), "onSetPickup");
            LOGGER.debug("1CLICK_STEP2, Try to set pickup, onSetPickUp");

            // When the pickup panel is selected, setPickUp waits until its transition ends or is
            // cancelled, so it does not run mid-animation. A listener is added on every call.
            if (getPickupDropoffAddressController().isPickupSelected()) {
                getPickupDropoffAddressController().addTransitionListener(new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionCancel(@NonNull Transition transition) {
                        super.onTransitionCancel(transition);
                        setPickUp(false);
                    }

                    @Override
                    public void onTransitionEnd(@NonNull Transition transition) {
                        super.onTransitionEnd(transition);
                        setPickUp(false);
                    }
                });

            } else {
                setPickUp(false);
            }
        }

        // This runs after both branches above, so the search bar may open while a proposal request
        // or a pending transition is still in flight.
        if (AppConfig.PickupDropoffConfig.shouldAutoOpenSearchBar()) {
            onSearchPressed();
            LOGGER.debug("autoOpenSearchBarWhenDo was true, opening searchbar");

            enableViewsAfterPickupDropoffSet();
        }
    }

    protected void resetDropOff() {
        resetDropOff2(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showFareInfoPopup(DurationEvent event) {
        // The progress layout is hidden in both the response and the error path. A null response
        // hides it without showing info.
        showProgressLayout2();
        withAuthCredentials(new ActionCallback<Credentials2>() {
            @Override
            public void call(Credentials2 credentials) {
                new PersonalMeterInfoRequest(event.getDuration(), credentials, getDeviceId(),
                        getSessionId(), new ResponseListener<PersonalMeterInfoResponse>() {
                    @Override
                    public void onResponse(PersonalMeterInfoResponse personalMeterInfoResponse) {
                        hideProgressLayout2();
                        if (personalMeterInfoResponse != null) {
                            showPersonalMeterInfo(personalMeterInfoResponse.getPersonalMeterInfo());
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(APIError error) {
                        hideProgressLayout2();
                        showErrorDialog(error, null);
                    }
                }).send();
            }
        });


    }

    public void startBuyRidesActivity(View anchorView) {
        // The callback ignores the connected flag and always starts the activity.
        // startViaPassActivity instead checks the flag.
        runIfConnected(new ActionCallback<Boolean>() {
            @Override
            public void call(Boolean connected) {
                // Request code 8 identifies the ride-credit result; ViaPass uses 10.
                startSlideActivityForResult(new Intent(MapActivity.this, RideCreditActivity.class), 8);
            }
        }, anchorView);
    }

    public void startViaPassActivity(View anchorView) {
        runIfConnected(connected -> {
            if (connected) {
                startSlideActivityForResult(new Intent(MapActivity.this, ViaPassActivity.class), 10);
            }
        }, anchorView);
    }

    @Override
    protected void onSearchPressed() {
        super.onSearchPressed();
        // Opening search hides the dropoff suggestions and marks them hidden, so other code that
        // reads the flag sees them as off.
        dropoffSuggestionsVisible = false;
        mapController.hide();
    }

    public void resetDropOffIfNotInRide() {
        // The dropoff is kept while the heartbeat reports the ride as accepted or boarded, and
        // reset in every other status, including null.
        if (!RideStatus.ACCEPTED.equals(HeartBeatManager.getInstance().getCurrentRideStatus())
                && !RideStatus.BOARDED.equals(HeartBeatManager.getInstance().getCurrentRideStatus())) {
            resetDropOff();
        }
    }

    public void resetToDefaults() {
        resetState(false, true);
    }

    public void refreshMarkerAddress() {
        // With no current marker, nothing is requested and the markers are left as they are.
        LatLng latLng = getGoogleMapController2().getCurrentMarker() != null
                ? getGoogleMapController2().getCurrentMarker().getPosition() : null;
        if (latLng != null) {
            // look up the address under the current marker, then refresh the markers once it is resolved
            requestAddress(latLng, destinationAddress, false, (int) getGoogleMapController2().getMapZoom(), new AnimationFinishedCallback() {
                @Override
                public void onFinished() {
                    // The callback runs later and re-checks the controllers, since they may be
                    // gone by then.
                    if (getGoogleMapController2() != null && bookingController != null) {
                        getGoogleMapController2().refreshMapOverlay();
                        refreshButtonsState();
                        bookingController.setDropoffMarkerActive(getGoogleMapController2().isDropoffMarkerShown());
                        bookingController.setPickupMarkerVisibility(View.VISIBLE);
                        // The dropoff marker is shown only when the map reports it shown. A null
                        // map also gives INVISIBLE.
                        bookingController.setDropoffMarkerVisibility(getGoogleMapController2() == null
                                || !getGoogleMapController2().isDropoffMarkerShown() ? View.INVISIBLE : View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Handles the pickup press. Every path either leaves the pickup button clickable or disables
     * it, so a press can never leave it stuck.
     */
    protected void v1() {
        LOGGER.debug("1CLICK_STEP2, Pickup pressed");
        if (mapLoaded) {
            LOGGER.debug("BOOK_EVENT, save time");
            // Start time for the "BookRide" duration. It is marked before the connectivity check,
            // so offline presses also reset it.
            DurationTracker.getInstance().markStartTime("BookRide");

            if (!ConnectivityUtils.isConnected(this)) {
                DialogUtils.showConnectionDialog(this, null);

                // With an existing ride id the button is disabled offline. Without one it stays
                // clickable so the user can retry.
                if (rideSession.getRideId().isPresent()) {
                    LOGGER.debug("REFACT_BOOK, disable pickup button, prev state enable = " + getPickupDropoffButtonsController().isPickupButtonEnabled());
                    getPickupDropoffButtonsController().setPickupButtonEnabled(false); // disable pick-up button
                } else {
                    LOGGER.debug("BOOK_FLOW, onSetPickupBlocking, setPickupButtonClickable = true");
                    getPickupDropoffButtonsController().setPickupButtonClickable(true); // enable pick-up button
                }

                // Connectivity is checked again because it may change after the dialog. Note that
                // this can make the button clickable again after the disable above.
                if (!ConnectivityUtils.isConnected(this)) {
                    LOGGER.debug("BOOK_FLOW, onSetPickupBlocking (no connection), setPickupButtonClickable = true");
                    getPickupDropoffButtonsController().setPickupButtonClickable(true); // enable pick-up button
                }

            } else {
                LOGGER.debug("BOOK_FLOW, onSetPickupBlocking (2), setPickupButtonClickable = true");
                getPickupDropoffButtonsController().setPickupButtonClickable(true); // enable pick-up button
                onSetPickUp();
                dropoffSuggestionsVisible = true;
            }
        } else {
            LOGGER.debug("BOOK_FLOW, onSetPickupBlocking (3), setPickupButtonClickable = true");
            getPickupDropoffButtonsController().setPickupButtonClickable(true); // enable pick-up button
        }

    }

    public void switchToAlternatePersona() {
        Persona activePersona = ProfilePaymentUtils.getActivePersona2();
        Persona alternatePersona = ProfilePaymentUtils.getAlternatePersona();
        // Both personas are needed. Otherwise the switch is a no-op and no loading state is shown.
        if (alternatePersona != null && activePersona != null) {
            rideController.showLoading();
            proposalController.setPricingBreakdownVisible(true);

            // Compute the screen from which the user is switching profile
            ScreenName screenName = ScreenName.NotAvailable;
            if (getPickupDropoffAddressController().isShowing()) {
                screenName = getPickupDropoffAddressController().isDropoffSelected() ? ScreenName.SetDropoff : ScreenName.SetPickup;
            } else if (getAcceptedProposalController().isLoaded()) {
                screenName = ScreenName.WaitForRide;
            } else if (inRideController.isRideActive()) {
                screenName = ScreenName.InRide;
            } else if (proposalController.isProposalVisible()) {
                screenName = ScreenName.Proposal;
            }

            ProfilePaymentUtils.logProfileSwitch(
                    activePersona,
                    alternatePersona,
                    screenName,
                    HeartBeatManager.getInstance().getCurrentRideStatus());

            new PaymentMethodsRequest(
                    getCredentials(),
                    getDeviceId(),
                    getSessionId(),
                    alternatePersona.getPersonaId(),
                    response -> {
                        // Both callbacks undo the loading state and the pricing-breakdown flag
                        // before doing anything else.
                        rideController.hideLoading();
                        proposalController.setPricingBreakdownVisible(false);
                        onChoosePersona(response.getPersonas());
                        ViaRiderApplication.getInstance().getDataComponent().setPersonas(response.getPersonas());
                        showProfilePaymentView(true);
                        MParticleIdentity.updateUserAttributes();
                    },
                    error -> {
                        rideController.hideLoading();
                        proposalController.setPricingBreakdownVisible(false);

                        // The error is rethrown to dispatch on its type. AuthError is caught
                        // before its APIError supertype, so auth failures go to the auth handler.
                        try {
                            throw error;
                        } catch (AuthError ex) {
                            AuthErrorHandler.handleAuthError(this, ex);
                        } catch (APIError e) {
                            showErrorDialog(error, null);
                        }
                    }
            ).send();
        }
    }

    protected void showBuyRideCreditDialog() {
        AccountResponse accountResponse = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();

        if (accountResponse != null) {

            // userId stays -1 when there are no credentials. The threshold branch tests for that
            // value before touching the user-help repository.
            long userId;
            Optional<Credentials2> credentials = credentialsRepository.getCredentials();
            TimestampedState userHelpInfoState = null;
            boolean inOptimizationTestGroup = false;

            if (credentials.isPresent()) {
                userId = credentials.get().getId();
                userHelpInfoState = userHelpInfoRepository5.getUserHelpInfoById(userId);
                if (userHelpInfoState != null) {
                    // The dismissed flag of the stored user-help state doubles as the marker that
                    // the threshold dialog was already shown.
                    inOptimizationTestGroup = userHelpInfoState.isDismissed();
                }
            } else {
                userId = -1;
            }

            LOGGER.debug("CHECK rides count: waiveSurchargeThreshold = "
                    + accountResponse.getWaiveSurchargeThreshold()
                    + ", finished count = "
                    + rideCounterRepository.getFinishedRidesCount()
                    + ", last balance = "
                    + rideCounterRepository.getLastBalanceValue()
                    + ", current balance = "
                    + accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit());

            // Show buy rides dialog once the finished ride count reaches the surcharge waive threshold and the credit balance is used up
            if (accountResponse.getRiderAccount().getActiveSubscription() == null) {

                // This branch fires only on the exact ride count equal to the threshold, not above
                // it. A threshold of 0 turns both branches off. With a threshold of 10, the dialog
                // shows on the 10th finished ride if the credit is at or below 0 and the user-help
                // state is not already dismissed.
                if (accountResponse.getWaiveSurchargeThreshold() != 0 && rideCounterRepository.getFinishedRidesCount() == accountResponse.getWaiveSurchargeThreshold() && !inOptimizationTestGroup && accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit() <= 0) {
                    LOGGER.debug("Show: Completed " + accountResponse.getWaiveSurchargeThreshold() + " rides and credit balance is 0");

                    // The dismissed flag is stored before the dialog is shown, and even when ride
                    // credit is disabled. A later call with the same count therefore skips this
                    // branch. Without a credentials id (userId -1) nothing is stored, so the
                    // branch can fire again.
                    if (userId != -1) {
                        if (userHelpInfoState != null) {
                            userHelpInfoState.setDismissed(true);
                            userHelpInfoRepository5.updateUserHelpInfo(userId, userHelpInfoState);
                        } else {
                            userHelpInfoState = new TimestampedState(userId);
                            userHelpInfoState.setDismissed(true);
                            userHelpInfoRepository5.add(userHelpInfoState);
                        }
                    }

                    // check the flag in rider settings
                    if (getRiderConfigurationRepository().isRideCreditEnabled()) {
                        DialogUtils.showConfirmDialog(this,
                                String.format(getString(R.string.credit_balance_is_zero), accountResponse.getWaiveSurchargeThreshold()),
                                getString(R.string.credit_balance_buy),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        startBuyRidesActivity(null);

                                    }
                                },
                                getString(R.string.credit_balance_no),
                                null,
                                false);
                    }
                } else if (accountResponse.getWaiveSurchargeThreshold() != 0
                        && rideCounterRepository.getFinishedRidesCount() > accountResponse.getWaiveSurchargeThreshold()
                        && rideCounterRepository.getLastBalanceValue() > 0
                        && !rideCounterRepository.isBalanceGoesToZeroShown()
                        && accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit() <= 0) {
                    LOGGER.debug("Credit balance goes to 0");
                    LOGGER.info("Show: waiveSurchargeThreshold = " + accountResponse.getWaiveSurchargeThreshold() + ", finished count = " + rideCounterRepository.getFinishedRidesCount() + " last balance = " + rideCounterRepository.getLastBalanceValue());

                    // The flag is set even when ride credit is disabled, so with the feature off
                    // this prompt is consumed silently.
                    rideCounterRepository.setBalanceGoesToZeroShown(true);

                    // check the flag in rider settings
                    if (getRiderConfigurationRepository().isRideCreditEnabled()) {
                        DialogUtils.showConfirmDialog(this,
                                getString(R.string.credit_balance_goes_to_zero),
                                getString(R.string.credit_balance_buy),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        startBuyRidesActivity(null);
                                        // Both dialog answers clear the flag, so the next drop to
                                        // zero can prompt again.
                                        rideCounterRepository.setBalanceGoesToZeroShown(false);
                                    }
                                },
                                getString(R.string.credit_balance_no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        rideCounterRepository.setBalanceGoesToZeroShown(false);
                                    }
                                },
                                false);
                    }
                }
            } else {
                LOGGER.debug("RIDE_MSG, showBuyRideCreditDialog, Active subscription exists");
            }

            LOGGER.debug("Last balance = " + rideCounterRepository.getLastBalanceValue());
            LOGGER.debug("setLastBalance = " + accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit());

            // The current balance is saved last, whatever the outcome, so the next call compares
            // against it. Moving this above the checks would make getLastBalanceValue() equal the
            // current balance, and the drop-to-zero branch could never fire.
            rideCounterRepository.setLastBalanceValue(accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit());
        }
    }

    public void clearDestinationAddress() {
        LOGGER.debug("CHECK_ORIGIN_ADDRESS, clearDestinationAddress");
        destinationAddress = null;
        destinationAddress2 = null;
        destinationForProposal = null;
    }

    public void refreshMapLayout() {
        if (getGoogleMapController2() != null) {
            if (canSetPickupDropoff()) {
                updatePassengerViews();
                updateInfoWindowTouchListener();
            }
            getGoogleMapController2().refreshCamera();

            getGoogleMapController2().setBottomPadding(getInfoWindowHeight());
        }
    }

    public void clearOriginAddress() {
        LOGGER.debug("CHECK_ORIGIN_ADDRESS, clearOriginAddress");
        originAddress = null;
        originAddressLine2 = null;
        dropoffLabel = null;
    }

    public void stopMapUpdates() {
        if (dropoffInfoShown && getGoogleMapController2() != null) {
            getGoogleMapController2().stopUpdates();
        }
    }

    protected void onBookFlowFailed() {
        LOGGER.debug("BOOK_FLOW, no button 1");
        // While a second booking is in progress, the expired popup is suppressed and only the
        // pickup change is recorded.
        if (!bookingInProgress2) {
            acceptingProposal = false;
            // The dialog is cleared after a 500 ms delay on the main thread.
            ActivityUtil.scheduleOnMainThread(() -> {
                replaceDialog((PermissionDialog) null);
            }, 500);

            canShowExpiredPopup = true;
            LOGGER.debug("BOOK_FLOW, mIsSearchingForDriver = " + isCheckingDirections);
            // The expired dialog is not shown while directions are being checked or a kiosk
            // timeout dialog is already up.
            if (!isCheckingDirections && !KioskTimeoutManager.getInstance().isDialogShowing()) {
                showProposalExpiredDialog();
            }
        } else {
            LOGGER.debug("BOOK_FLOW, no button 1 - the popoup is not shown");
            isPickupChanged = true;
        }
    }

    public void redrawMapOverlays() {
        if (getGoogleMapController2() != null) {
            // Overlays are cleared before they are redrawn, so no duplicates stack up.
            getGoogleMapController2().clearOverlays();
            getGoogleMapController2().redrawOverlays();
            getGoogleMapController2().setBottomPadding(getInfoWindowHeight());
        }
    }

    private void updateAcceptedRideIssue(boolean hideClockIcon) {
        String issueText = getAcceptedProposalController().getRideIssueText();
        // An empty issue text leaves the views unchanged, so an earlier issue stays visible.
        if (!TextUtils.isEmpty(issueText)) {
            LOGGER.debug("CHECK_ACCEPTED_RIDE_ISSUE: " + issueText);
            boolean sharedTaxi = getAcceptedProposalController().getRideSupplier() == RideSupplier.SHARED_TAXI;
            statusText.setText(issueText);
            // The issue layout is shown only for shared-taxi rides. The icon is still updated
            // either way.
            acceptedRideIssueLayout.setVisibility(sharedTaxi ? View.VISIBLE : View.GONE);
            acceptedRideIssueIcon.setImageResource(sharedTaxi ? R.drawable.ic_pu_clock_st : R.drawable.ic_pu_clock);
            acceptedRideIssueIcon.setVisibility(!hideClockIcon ? View.VISIBLE : View.GONE);
        }
    }

    protected interface DialogActionListener {
        void onConfirm();

        void onCancel();
    }


    private class RideFeedbackDetailsListener implements ResponseListener<FeedbackResponse> {
        @Override
        public void onResponse(FeedbackResponse response) {
            // The feedback dialog is dismissed first. Ride status is then fetched either after the
            // alert is acknowledged or right away.
            if (!isFinishing() && alertDialog2 != null && alertDialog2.isShowing()) {
                alertDialog2.dismiss();
            }
            // show the feedback details if exists
            if (response.getFeedbackText() != null && !TextUtils.isEmpty(response.getFeedbackText())) {
                DialogUtils.showAlert(MapActivity.this, response.getFeedbackText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        fetchRideStatus(new RequestFailureInvestigation(getClass(), "OnRideFeedbackDetailsResponse::showAlertDialog"));
                    }
                });
            } else {
                fetchRideStatus(new RequestFailureInvestigation(RideFeedbackDetailsListener.class, "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }

    class BookFlowErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 19");
            // The views are re-enabled and the active request is cleared before dispatching on the
            // error type, so every error path leaves the screen usable.
            MapActivity.this.enableViewsAfterPickupDropoffSet();
            MapActivity.this.activeRequest = null;
            try {
                // The catch order goes from most to least specific: AuthError, then TException,
                // then any other APIError.
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handleAuthError(MapActivity.this, e);
            } catch (TException te) {
                // A TException with an empty message is swallowed with no reset and no dialog.
                if (!TextUtils.isEmpty(te.getMessage())) {
                    MapActivity.this.resetIfNotAccepted();
                    MapActivity.this.showErrorDialog(te, null);
                }
            } catch (APIError e) {
                MapActivity.this.onBookFlowError(null, null);
            }
        }
    }

}
