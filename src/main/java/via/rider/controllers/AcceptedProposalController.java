/*
 * Drives the wait-for-ride bottom sheet after a proposal is accepted. drawAcceptedRideInfo copies
 * one RideInfo into the view (pickup ETA, vehicle and driver details, images, no-show state and
 * the QR boarding scan) and ends by calling onShow, which sets the initial sheet state, may start
 * an auto-collapse timer and binds the button listeners. Several user actions are handed on as
 * posted events (RiderHolder, ShareEvent, PingEvent, OpenStreetViewEvent,
 * BoardingPassClickedEvent, BottomSheetPaddingEvent) rather than direct calls. Fields such as
 * pickupEta, rideId, rideSupplier and the gsv values are shared between the draw pass and later
 * click handlers, so a click reports whatever the last draw stored. Sheet moves come back through
 * onStateChanged, which cancels the timer and logs whether the move was a swipe or the automatic
 * collapse.
 */
package via.rider.controllers;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.mparticle.MParticle;

import dc.micro_transit.R;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import via.rider.AppConstants;
import via.rider.ViaRiderApplication;
import via.rider.activities.MapActivity;
import via.rider.activities.SupportCenterActivity;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.listeners.BottomSheetDefaults;
import via.rider.listeners.BottomSheetStateListener;
import via.rider.callbacks.SuccessCallback;
import via.rider.callbacks.SuccessFailureCallback;
import via.rider.components.ClickListener;
import via.rider.components.CustomButton;
import via.rider.components.QrScanView;
import via.rider.components.map.AcceptedProposalTopView;
import via.rider.components.map.AcceptedProposalView;
import via.rider.eventbus.event.AutoHideStateEvent;
import via.rider.eventbus.event.BoardingPassClickedEvent;
import via.rider.eventbus.event.BottomSheetPaddingEvent;
import via.rider.eventbus.event.OpenStreetViewEvent;
import via.rider.eventbus.event.PingEvent;
import via.rider.eventbus.event.RiderHolder;
import via.rider.eventbus.event.ShareEvent;
import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.ride.model.DriverAssignmentState;
import via.rider.frontend.ride.model.DriverStatusInfo;
import via.rider.frontend.ride.model.RideInfo;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.entity.rider.PersonName;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.DialogUtils;
import via.rider.util.PermissionHelper;
import via.rider.util.UserNameFormatter;

public class AcceptedProposalController extends BasePresenter<AcceptedProposalView> implements SuccessFailureCallback, BottomSheetStateListener {
    protected static final ViaLogger LOG = ViaLogger.getLogger(AcceptedProposalController.class);
    /**
     * Values of interactionType, logged with the drawer event to tell a user move from the timer's
     * automatic collapse.
     */
    private static final String INTERACTION_TYPE_SWIPE = "swipe";
    private static final String INTERACTION_TYPE_AUTO = "automatic";
    /**
     * drawer_state values: opened is logged for the expanded state (3), closed for the collapsed
     * state (4).
     */
    private static final String DRAWER_OPENED = "opened";
    private static final String DRAWER_CLOSED = "closed";
    private static final String DRAWER_OPENED_TIME_EVENT_NAME = "wait_for_ride_drawer_interaction";
    /**
     * Map key under which interactionType is logged in the drawer event.
     */
    private static final String KEY_INTERACTION_TIME = "interaction_type";
    private static final String KEY_DRAWER_STATE = "drawer_state";
    /**
     * ETA text of the last drawn pickup; each draw compares against it to decide on an
     * accessibility announcement, and it is sent with street view events.
     */
    protected String pickupEta;
    protected String gsvLocation;
    protected String gsvSecondaryLocation;
    protected RideSupplier rideSupplier;
    protected Activity activity;
    /**
     * Set on each draw from whether the ride info carries a non-empty photo URL, not from whether
     * the image actually loaded.
     */
    private boolean hasVanImage = false;
    private boolean hasDriverImage = false;
    /**
     * Latches the no-show impression so it is logged once per no-show period; a draw without a
     * no-show clears it.
     */
    private boolean noShowShown = false;
    /**
     * Street view point from the ride info; replaced only when both coordinates are present, and
     * cleared by onResetState.
     */
    private LatLng2 gsvRideState;
    private String gsvRegion;
    private Double gsvHeading;
    private int passengerCount;
    private Long rideId;
    private ABTestingRepository abTestingRepository;

    private final FeatureToggleRepository featureToggleRepository = new FeatureToggleRepository(ViaRiderApplication.getInstance());

    /**
     * Wall-clock millis of the last ETA announcement; it starts at 0, so the first draw is always
     * past the 30-second gap.
     */
    private long lastAnnouncementTime;

    /**
     * Blocks a second RiderHolder post until onDriverPopupShown or onCallDriverFinished clears it.
     */
    private boolean callDriverInProgress;
    /**
     * Starts as swipe; the auto-collapse timer switches it to automatic, and onStateChanged sets
     * it back to swipe after logging.
     */
    private String interactionType = INTERACTION_TYPE_SWIPE;

    /**
     * Null with the one-argument constructor, in which case the support shortcut code does
     * nothing.
     */
    private View supportShortcutView;

    /**
     * Pending auto-collapse; disposed before a new one is started and on each sheet state change.
     */
    private Disposable autoHideTimer;


    /**
     * Registers itself as the bottom sheet callback, so state changes reach
     * onStateChanged for the whole life of this controller.
     */
    public AcceptedProposalController(@NonNull AcceptedProposalView view) {
        super(view);

        abTestingRepository = new ABTestingRepository(ViaRiderApplication.getInstance());

        view.setBottomSheetStateCallback(this);

    }

    /**
     * Same as the one-view constructor, plus the support shortcut that onShow shows or hides
     * according to a feature toggle.
     */
    public AcceptedProposalController(@NonNull AcceptedProposalView view, View supportShortcutView) {
        this(view);
        this.supportShortcutView = supportShortcutView;
    }

    /**
     * Tolerates a null timer and nulls the field afterwards, so a second call does nothing.
     */
    private void cancelAutoHideTimer() {
        LOG.debug("WFR_BottomSheet: dispose bottom sheet autohide timer");
        if (autoHideTimer != null) {
            autoHideTimer.dispose();
        }
        autoHideTimer = null;
    }

    /**
     * Taps while a call is in progress are dropped, so only one RiderHolder is posted until the
     * flag is cleared.
     */
    private View.OnClickListener createCallDriverListener() {
        return v -> {
            LOG.debug("Call driver");
            if (!callDriverInProgress) {
                callDriverInProgress = true;
                ViaRiderApplication.getInstance().getServiceComponent().post(new RiderHolder(rideSupplier));
            }

        };
    }

    /**
     * Reads the id from a new RideRepository on each call rather than from the rideId field, and
     * returns null when none is stored.
     */
    final String getRideIdString() {
        Optional<Long> rideInfo = new RideRepository(getContext()).getRideId();
        if (rideInfo.isPresent())
            return String.valueOf(rideInfo.get());

        return null;
    }

    private View.OnClickListener createContactSupportListener() {
        return v -> {
            // The scan popup is closed first; opening the support center and logging happen only
            // when the host activity is a MapActivity.
            setShowScanPopup(false);
            if (activity instanceof MapActivity) {
                ((MapActivity) activity).openSupportCenter(null, "qr_code", true);
                EventsLogger.logCustomProperty("camera_scan_contact_support", MParticle.EventType.Transaction, new ContactSupportProperties(this));
            }
        };
    }

    private View.OnClickListener createScanTryAgainListener() {
        return v -> {
            // Re-activates the QR scanner and logs the retry.
            getView().setQrScanActive(true);
            logScanRetry();
        };
    }

    @Nullable
    private String getRiderName() {
        String riderName = null;

        // Walks the account chain under resolveOrNull, so a null at any step yields a null name
        // instead of an exception.
        PersonName name = ObjectUtils.resolveOrNull(() -> ViaRiderApplication.getInstance().getDataComponent().getAccountResponse().getRiderAccount().getRiderProfile().getName());
        if (name != null) {
            riderName = UserNameFormatter.formatUserName(getContext(), RiderConfigurationRepository.getInstance(getContext()), name);
        } else {
            LOG.warning("No user name was found, returning null");
        }

        return riderName;
    }

    private void updateSupportShortcut() {
        if (supportShortcutView != null) {
            // With the toggle on, the click is bound and the shortcut fades from zeroScale to
            // unitScale alpha over 500 ms only when it was not already visible, so repeated onShow
            // calls do not replay the fade; with the toggle off it is removed from layout.
            if (featureToggleRepository.showSupportShortcutInWfr()) {
                supportShortcutView.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View view) {
                        // Without a connection a connection dialog is shown instead of opening the
                        // support center.
                        if (ConnectivityUtils.isConnected(activity)) {
                            getContext().startActivity(SupportCenterActivity.createIntent(activity));
                        } else {
                            DialogUtils.showConnectionDialog(activity);
                        }
                    }
                });

                if (supportShortcutView.getVisibility() != View.VISIBLE) {
                    ObjectAnimator animation = ObjectAnimator.ofFloat(supportShortcutView, "alpha", AppConstants.zeroScale.floatValue(), AppConstants.unitScale.floatValue()).setDuration(500);
                    supportShortcutView.setVisibility(View.VISIBLE);
                    animation.start();
                }
            } else {
                supportShortcutView.setVisibility(View.GONE);
            }
        }
    }

    private boolean isActivityDestroyed() {
        // A null activity counts as not destroyed, so images still load.
        return activity != null && activity.isDestroyed();
    }

    private QrScanView.ScanResultListener createScanResultListener(Integer expectedCode, boolean fromCamera) {
        // The camera or typed code is parsed as an integer and compared with expectedCode; for
        // example "0042" parses to 42 and matches an expected 42. A success posts ShareEvent once
        // the view's result display calls back. A non-numeric or null code throws
        // NumberFormatException, shows a failure and skips the result log.
        return code -> {
            try {
                final boolean isSuccess = Integer.parseInt(code) == expectedCode;
                applyScanResult(fromCamera, isSuccess, () -> {
                    if (isSuccess) {
                        postRefreshEvent();
                    }
                });

                logScanResult(isSuccess, fromCamera);

            } catch (NumberFormatException e) {
                showScanError(fromCamera);
            }

        };
    }

    /**
     * Camera results go to showQrScanResult; manual entries go to showScanResult, which also takes
     * the activity.
     */
    private void applyScanResult(boolean fromCamera, boolean isSuccess, SuccessCallback callback) {
        if (fromCamera) {
            getView().showQrScanResult(isSuccess, callback);
        } else {
            getView().showScanResult(isSuccess, activity, callback);

        }
    }

    private void showScanError(boolean fromCamera) {
        // Passes a null callback, so nothing runs after the failure is shown.
        applyScanResult(fromCamera, false, null);
    }

    private void updateCallDriverLayout(boolean showCallDriverLayout) {
        // Acts only when the requested state differs from what the view reports, so repeated draws
        // neither rebind the listener nor re-post padding; showing binds a fresh call listener,
        // hiding binds null.
        boolean isNewLayoutTypeShown = getView().isCallDriverAvailable() != showCallDriverLayout;
        if (isNewLayoutTypeShown) {
            LOG.debug("CHECK_NO_SHOW, showCallDriverLayout: " + showCallDriverLayout);
            @Nullable final View.OnClickListener listener = showCallDriverLayout ? createCallDriverListener() : null;
            getView().setCallDriverClickListener(listener);
            updateBottomSheetPadding(true);
        }
    }

    private View.OnClickListener createManualCodeListener(Integer expectedCode) {
        return v -> {
            // Opens manual code entry for the same expected code and logs the choice with the
            // current ride id.
            getView().showQrEnterManually(expectedCode);
            EventsLogger.logCustomProperty("camera_scan_manual_code", MParticle.EventType.Transaction, new ManualCodeProperties(this));
        };
    }

    private void logScanToggle(boolean isOpen, boolean isDeliberate) {
        // Action is close when closing, open for a deliberate open and auto otherwise; for example
        // showScanSuccess(false) logs auto.
        final String toggleType = isOpen ? (isDeliberate ? "open" : "auto") : "close";

        EventsLogger.logCustomProperty("camera_scan_qr_toggle", MParticle.EventType.Transaction, new HashMap<String, String>() {{
            put("ride_id", String.valueOf(getRideIdString()));
            put("action", toggleType);
        }});
    }

    private void logScanResult(final boolean isSuccess, final boolean fromCamera) {
        EventsLogger.logCustomProperty("camera_scan_qr_result", MParticle.EventType.Transaction, new HashMap<String, String>() {{
            // Here ride_id is the raw string and is null when no ride id is stored, whereas the
            // toggle log wraps it in String.valueOf.
            put("ride_id", getRideIdString());
            put("result", isSuccess ? "Success" : "error");
            put("source", fromCamera ? "qr_scan" : "manual_code");
        }});

    }


    private void logScanRetry() {
        EventsLogger.logCustomProperty("camera_scan_qr_failed", MParticle.EventType.Transaction, new HashMap<String, String>() {{
            put("ride_id", getRideIdString());
            put("result", "retry");
        }});

    }

    /**
     * Posts ShareEvent; used both by the board button and by a successful scan.
     */
    private void postRefreshEvent() {
        ViaRiderApplication.getInstance().getServiceComponent().post(new ShareEvent());
    }

    public void resetState() {
        // Runs the full onResetState first, then hides the call driver button, clears the driver
        // state animation and closes the scan popup.
        onResetState();
        hideCallDriverButton();
        getView().setDriverStateAnimated(false, false);
        setShowScanPopup(false);
    }

    public void onDriverPopupShown() {
        LOG.debug("onDriverPopupShown");
        // Lets the next call-driver tap post again.
        callDriverInProgress = false;
    }

    public void showCallDriverView() {
        getView().refreshTopView();
    }

    public void hideCallDriverView() {
        getView().collapseTopView();
    }

    public boolean hasPickupEta() {
        // A null or empty ETA both count as none.
        return !TextUtils.isEmpty(pickupEta);
    }

    @Override
    public void onFailure(APIError error) {
    }


    @Override
    public void onResetState() {
        // The van flipper is reset before the base reset; afterwards any auto-collapse is stopped
        // and AutoHideStateEvent(false) withdraws the true posted by onShow.
        getView().resetVanFlipper();
        super.onResetState();
        cancelAutoHideTimer();

        ViaRiderApplication.getInstance().getServiceComponent().post(new AutoHideStateEvent(false));

        if (supportShortcutView != null) {
            supportShortcutView.setVisibility(View.GONE);
        }

        // pickupEta, rideId and the image, no-show and call-driver flags are not reset here
        gsvRideState = null;
        gsvHeading = null;
        passengerCount = 0;
        getView().resetToDefault();
        // Posts the collapsed padding: zero at the bottom and the marker padding dimension on top.
        updateBottomSheetPadding(false);
    }

    @Override
    public void onShow() {
        // Sheet state and timer setup run only when the sheet is not yet shown, so the onShow at
        // the end of each full draw does not restart the timer; the listeners and padding below
        // are rebound on every call.
        if (!isShown()) {
            LOG.debug("WFR_BottomSheet: autohide timer");
            // bottom sheet states: 4 = collapsed, 3 = expanded
            final int state = getView().isScanLayoutVisible() ? 4 : 3;
            ViaRiderApplication.getInstance().getServiceComponent().post(new AutoHideStateEvent(true));
            cancelAutoHideTimer();
            getView().setInitialBottomSheetState(state);
            getView().setBottomSheetStateLocked(state, false);

            // Auto-collapse runs only under this A/B flag, with the delay in seconds from another
            // A/B value or its default. On expiry it marks the interaction automatic before
            // collapsing, so onStateChanged logs the collapse as automatic.
            if (abTestingRepository.isABBooleanEnabled("collapse_cancel_ride_drawer", false)) {
                autoHideTimer = io.reactivex.Completable.timer(abTestingRepository.getABIntegerVariable("drawer_auto_collapse_time_in_sec", AppConstants.DRAWER_AUTO_COLLAPSE_TIME_IN_SEC_DEFAULT).intValue(), TimeUnit.SECONDS)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(() -> {
                            interactionType = INTERACTION_TYPE_AUTO;
                            getView().setBottomSheetStateLocked(4, false);
                        });
            }
        }

        super.onShow();

        // Ends any reassigning animation that an earlier reassigning draw may have started.
        getView().stopReassigningAnimation();

        updateSupportShortcut();
        getView().setBoardingPassClickListener(boardingPassClickListener);
        // the pickup address opens the street view of the pickup (StreetViewActivity shows it too)
        getView().findViewById(R.id.tvPickupAddress).setOnClickListener(gsvSecondaryOnClickListener);
        // The map answers PingEvent by cancelling the ride and ShareEvent by boarding it.
        getCancelRideButton().setOnClickListener(v -> postEvent(new PingEvent()));
        getBoardRideButton().setOnClickListener(v -> postRefreshEvent());
        updateBottomSheetPadding(true);
    }

    private void updateBottomSheetPadding(boolean isBottomSheetExpanded) {
        // Expanded padding uses the view's bottom and top heights; collapsed padding uses zero at
        // the bottom and the map_marker_padding_top dimension on top.
        postEvent(new BottomSheetPaddingEvent(isBottomSheetExpanded ? getView().getBottomViewHeight() : 0,
                isBottomSheetExpanded ? getView().getTopViewHeight() : getResources().getDimensionPixelOffset(R.dimen.map_marker_padding_top)));
    }

    public CustomButton getBoardRideButton() {
        return getView().getBoardRideButton();
    }

    public CustomButton getCancelRideButton() {
        return getView().getCancelRideButton();
    }

    @Override
    public void onLoaded(AcceptProposalResponse acceptProposalResponse) {
        LOG.debug("Accepted_proposal: onAcceptProposalResponse()");

        // Only the supplier is taken from the response; drawing waits for drawAcceptedRideInfo.
        rideSupplier = acceptProposalResponse.getRideSupplier();
    }

    public void drawAcceptedRideInfo(RideInfo rideInfo, RideSupplier rideSupplier, Activity activity,
                                     Long rideId, boolean enableSwitchServiceTierTooltip,
                                     boolean isBoardButtonChanged,
                                     Boolean isShared, @Nullable Integer expectedCode, ActionCallback<ActionCallback<Boolean>> actionCaller) {

        LOG.debug("Accepted_proposal: drawAcceptedRideInfo()");
        // Activity and supplier are stored before the null check, so even an ignored ride info
        // updates them and the supplier used by call-driver and street view.
        getView().setRideSupplier(rideSupplier);
        this.activity = activity;
        this.rideSupplier = rideSupplier;
        // Without pickup data nothing else is drawn, rideId is kept from before and onShow is not
        // called.
        if (rideInfo == null || rideInfo.getPickup() == null) {
            return;
        }

        this.rideId = rideId;

        getView().setCancelButtonText(rideInfo.getCancelRideButtonText());
        getView().setBoardButtonTextOrHide(rideInfo.getBoardRideButtonText());

        // A missing passenger count becomes 0.
        passengerCount = ObjectUtils.resolve(rideInfo::getPassengers).orElse(0);

        // Passengers show only for a shared ride whose supplier is not SHARED_TAXI and when the
        // maximum allowed count is above 1; a null isShared counts as not shared.
        boolean shouldShowPassenger = isShared != null && isShared && rideSupplier != RideSupplier.SHARED_TAXI;
        getView().updateTopView(passengerCount, featureToggleRepository.getMaxAllowedPassengersCount(), featureToggleRepository.getMaxAllowedPassengersCount() > 1 && shouldShowPassenger);

        // Announces when there was no previous ETA, the ETA text changed, or over 30 s passed
        // since the last announcement; for example the same ETA drawn 10 s after an announcement
        // is not repeated.
        boolean timeFromLastAnnouncementIsGreaterThanThirtySec = (System.currentTimeMillis() - lastAnnouncementTime) > 30000;
        if (TextUtils.isEmpty(pickupEta) || (!TextUtils.isEmpty(pickupEta) && !pickupEta.equals(rideInfo.getPickup().getEtaDescription())) || timeFromLastAnnouncementIsGreaterThanThirtySec) {
            getView().announceForAccessibility(rideInfo.getPickup().getEtaDescription());
            lastAnnouncementTime = System.currentTimeMillis();
        }

        // Stored after the comparison, so the next draw compares against this one.
        pickupEta = rideInfo.getPickup().getEtaDescription();

        if (rideInfo.getPickup().getLocation() != null) {
            getView().setPickupAddress(rideInfo.getPickup().getLocation().getDescription());
            gsvLocation = rideInfo.getPickup().getLocation().getDescription();
        }
        // the street view opens at the ride info's street view point, facing its heading
        if (rideInfo.getGsvLat() != null && rideInfo.getGsvLng() != null) {
            gsvRideState = new LatLng2(rideInfo.getGsvLat(), rideInfo.getGsvLng());
        }
        // Unlike the point above, the heading is replaced on each draw, even with null.
        gsvHeading = rideInfo.getGsvHeading();

        if (!TextUtils.isEmpty(rideInfo.getHeader())) {
            getView().setTitle(rideInfo.getHeader());
        }

        DriverStatusInfo driverStatusInfo = rideInfo.getDriverState();
        // A reassigning driver shows only the driver state text and returns; scan, vehicle,
        // driver, no-show and onShow steps are all skipped.
        boolean isReassigning = driverStatusInfo != null && DriverAssignmentState.reassigning.equals(driverStatusInfo.getDriverStateType());
        if (isReassigning) {
            showReassigningState(driverStatusInfo.getTitle(), driverStatusInfo.getSubTitle());
            return;
        }

        // Scan listeners are bound only when an expected code exists; the scan layout visibility
        // below follows the same test.
        if (expectedCode != null) {
            getView().setScanClickListener(v -> {
                logScanToggle(true, true);
                // The first tap goes through actionCaller and sets the flag, and the popup opens
                // when its callback runs (its Boolean is ignored); later taps open the popup
                // directly.
                if (!PermissionHelper.isCameraDialogShownBeforeBoarding()) {
                    PermissionHelper.setCameraDialogShownBeforeBoarding(true);
                    actionCaller.call(ignored -> setShowScanPopup(true));
                } else {
                    setShowScanPopup(true);
                }
            });
            getView().setScanCloseClickListener(v -> {
                logScanToggle(false, true);
                setShowScanPopup(false);
            });
            getView().setScanTryAgainClickListener(createScanTryAgainListener());
            getView().setScanResultListener(createScanResultListener(expectedCode, true));
            getView().setManualQrResultListener(createScanResultListener(expectedCode, false));
            getView().setEnterQRCodeManuallyClickListener(createManualCodeListener(expectedCode));
            getView().setQRScanContactSupportClickListener(createContactSupportListener());
        }

        getView().setScanLayoutVisible(expectedCode != null);
        // getRiderName can return null when no account name is found.
        getView().setScanViewTitle(getContext().getString(R.string.welcome, getRiderName()));

        // getVanInfo is used from here on without a null check, so a ride info reaching this point
        // needs van info.
        getView().setViaNumberText(rideInfo.getVanInfo().getPlateNumberStr(),
                rideInfo.getVanInfo().getPlateNumber());

        if (TextUtils.isEmpty(rideInfo.getVanInfo().getVanDescriptionSecond())) {
            getView().setViaCleVisibility(View.GONE);
        } else {
            getView().setViaCleText(rideInfo.getVanInfo().getVanDescriptionSecond());
            getView().setViaCleVisibility(View.VISIBLE);
        }

        String via = rideInfo.getVanInfo().getPlateNumber();
        String vehicleModel;
        if (TextUtils.isEmpty(rideInfo.getVanInfo().getVanModel())) {
            getView().setVanIdentifierVisibility(View.GONE);
            vehicleModel = null;
        } else {
            vehicleModel = rideInfo.getVanInfo().getVanModel();
            getView().setVanIdentifier(vehicleModel);
            getView().setVanIdentifierVisibility(View.VISIBLE);
        }
        // Builds the van icon's spoken text from model and plate, adding the plate after a space;
        // when both are empty the previous description is left in place.
        String iconContent = "";
        if (!TextUtils.isEmpty(vehicleModel)) {
            iconContent += getResources().getString(R.string.talkback_wait_for_ride_vehicle_model, vehicleModel);
        }
        if (!TextUtils.isEmpty(via)) {
            iconContent += " " + getResources().getString(R.string.talkback_wait_for_ride_via_number, via);
        }
        if (!TextUtils.isEmpty(iconContent)) {
            getView().setVanIconContentDescription(iconContent);
        }

        String firstName = ObjectUtils.resolveOrNull(() -> rideInfo.getDriverInfo().getName().getFirstName());
        String lastName = ObjectUtils.resolveOrNull(() -> rideInfo.getDriverInfo().getName().getLastName());
        boolean isMissingDriverName = false;
        // Both names present gives the resource text with the first name and the last name's first
        // character, for example last name "Smith" contributes 'S'; otherwise whichever single
        // name exists is shown as is.
        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            getView().setDriverName(getResources().getString(R.string.accepted_proposal_driver_name, firstName, lastName.charAt(0)));
        } else if (!TextUtils.isEmpty(firstName)) {
            getView().setDriverName(firstName);
        } else if (!TextUtils.isEmpty(lastName)) {
            getView().setDriverName(lastName);
        } else {
            LOG.warning("DriverInfo is received but driver name is missing");
            getView().setDriverName(null);
            // Feeds the driver info visibility decision near the end of the draw.
            isMissingDriverName = true;
        }

        hasVanImage = !TextUtils.isEmpty(rideInfo.getVanInfo().getPhotoUrl());
        hasDriverImage = !TextUtils.isEmpty(ObjectUtils.resolveOrNull(() -> rideInfo.getDriverInfo().getImageLink()));

        // images are not loaded into a destroyed activity
        boolean canLoadImages = !isActivityDestroyed();
        // True when the driver image is absent or the activity is destroyed; the van image plays
        // no part in it.
        boolean isMissingImage = false;
        if (hasDriverImage && canLoadImages) {
            // A load failure logs image_rendering_failure with the rideId field; both callbacks
            // return false so Glide still updates the target itself.
            getView().loadDriverImage(rideInfo.getDriverInfo().getImageLink(), new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                    EventsLogger.logCustomProperty("image_rendering_failure", MParticle.EventType.Other, new HashMap<String, String>() {{
                        put("is_driver_img", "True");
                        put("ride_id", String.valueOf(AcceptedProposalController.this.rideId));
                    }});
                    return false;
                }

                @Override
                public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            });
        } else {
            // Clears any driver image left from an earlier draw.
            getView().resetDriverImage();
            isMissingImage = true;
        }

        if (hasVanImage && canLoadImages) {
            getView().loadVanImage(rideInfo.getVanInfo().getPhotoUrl(), new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                    EventsLogger.logCustomProperty("image_rendering_failure", MParticle.EventType.Other, new HashMap<String, String>() {{
                        put("is_van_img", "True");
                        put("ride_id", String.valueOf(AcceptedProposalController.this.rideId));
                    }});
                    return false;
                }

                @Override
                public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            });
        } else {
            // Without a loadable van photo the view shows its van icons instead.
            getView().updateVanIcons();
        }


        LOG.debug("CHECK_NO_SHOW, Accepted_proposal: drawAcceptedRideInfo(), secondsToNoShow: " + rideInfo.getSecondsToNoShow());
        // The call-driver layout follows enableSwitchServiceTierTooltip, the same flag passed to
        // the driver state animation below.
        updateCallDriverLayout(enableSwitchServiceTierTooltip);


        // A no-show is only a secondsToNoShow of exactly 0; null or any other value counts as
        // none.
        boolean noShow = rideInfo.getSecondsToNoShow() != null && rideInfo.getSecondsToNoShow() == 0;
        getView().setDriverStateAnimated(noShow, enableSwitchServiceTierTooltip);

        // Cleared first so a later no-show logs again; for example draws with 0, 0, 5, 0 seconds
        // log two impressions.
        if (!noShow) {
            noShowShown = false;
        }

        if (noShow && !noShowShown) {
            noShowShown = true;
            EventsLogger.logCustomProperty("no_show_notification_impression", MParticle.EventType.Other, new HashMap<String, String>() {{
                put("ride_id", String.valueOf(rideId));
                put("rider_id", String.valueOf(rideInfo.getRiderId()));
                put("driver_id", String.valueOf(rideInfo.getDriverId()));
            }});

        }

        // driver info is hidden when both the driver name and image are missing
        getView().updateDriverInfoLayout(featureToggleRepository.showDriverInfoInWaitForRide() &&
                !((isMissingDriverName && isMissingImage) || isBoardButtonChanged));

        // The boarding pass shows when the board button changed, which also hides driver info
        // above.
        getView().setBoardingPassVisible(isBoardButtonChanged);
        getView().invalidate();
        // Each full draw ends in onShow, rebinding listeners and padding.
        onShow();
    }

    public String getPickupEta() {
        return pickupEta;
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    public void hideCallDriverButton() {
        getView().setCallDriverBtnVisibility(View.INVISIBLE);
    }

    /**
     * Reflects whether the last draw had an image URL, not whether the image loaded.
     */
    public boolean hasDriverImageShown() {
        return hasDriverImage;
    }

    public boolean isPassengersShown() {
        return getView().hasTopViewState(AcceptedProposalTopView.ViewState.PASSENGERS);
    }

    public boolean isNoShowShown() {
        return noShowShown;
    }

    public boolean isBoardButtonShown() {
        // Reports the scan layout's visibility, which the draw sets from whether an expected code
        // exists.
        return getView().isScanLayoutVisible();
    }

    public boolean isScanPopupShown() {
        return getView().isQrScanVisible();
    }

    private void showReassigningState(String driverAssignmentTitle, String driverAssignmentMessage) {
        // Calls the base onShow directly, skipping this class's onShow, so no sheet state, timer,
        // shortcut or button listeners are set up.
        super.onShow();
        getView().showDriverState(driverAssignmentTitle, driverAssignmentMessage);
    }

    public void setPickupEta(String pickupEta) {
        this.pickupEta = pickupEta;
    }

    /**
     * Single instance reused on each onShow; a tap only posts BoardingPassClickedEvent.
     */
    private final View.OnClickListener boardingPassClickListener = new ClickListener() {
        @Override
        public void onClicked(View view) {
            ViaRiderApplication.getInstance().getServiceComponent().post(new BoardingPassClickedEvent());
        }
    };

    public void setCanUpdatePassengersIcon(boolean canUpdate) {
        getView().setCanUpdatePassengersIcon(canUpdate);
    }

    public void showScanSuccess(boolean inbound) {
        // Logs an open toggle (open when inbound, auto otherwise) and shows the scan popup; no
        // scan result is logged here.
        logScanToggle(true, inbound);
        setShowScanPopup(true);
    }

    public void setShowScanPopup(boolean shouldShow) {
        getView().setShowScanPopup(shouldShow);
    }

    /**
     * Logs the click with ride_id when one is known, then posts the stored street view fields as
     * they stand; fields still unset go out as null.
     */
    private final View.OnClickListener gsvSecondaryOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LOG.debug("Click on GSV button: " + gsvLocation);
            if (rideId != null) {
                EventsLogger.logCustomProperty("gsv_zoom_click", "ride_id", String.valueOf(rideId), MParticle.EventType.Other);
            } else {
                EventsLogger.logCustomEvent("gsv_zoom_click", MParticle.EventType.Other);
            }
            postEvent(new OpenStreetViewEvent(
                    gsvLocation,
                    gsvSecondaryLocation,
                    gsvRideState,
                    gsvRegion,
                    pickupEta,
                    rideSupplier,
                    passengerCount,
                    gsvHeading,
                    rideId));
        }
    };

    public void onMessage(String msg) {
    }


    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // Any state change cancels the pending auto-collapse, so a user drag stops it.
        LOG.debug("WFR_BottomSheet: bottom sheet state changed to " + newState);

        cancelAutoHideTimer();

        // Only the collapsed (4) and expanded (3) states update padding and log; padding uses the
        // expanded form only while the sheet is shown.
        if (newState == 4 || newState == 3) {
            updateBottomSheetPadding(isShown());
            EventsLogger.logCustomProperty(DRAWER_OPENED_TIME_EVENT_NAME, MParticle.EventType.Navigation, new HashMap<String, String>() {{
                put(KEY_INTERACTION_TIME, interactionType);
                put(KEY_DRAWER_STATE, newState == 3 ? DRAWER_OPENED : DRAWER_CLOSED);
            }});

            // Reset after each log so only the timer's own collapse is reported as automatic.
            interactionType = INTERACTION_TYPE_SWIPE;

        }
    }


    @Override
    public int getStateToPerformCloseAction() {
        return BottomSheetDefaults.getStateToPerformCloseAction(this);
    }

    public void applyBottomSheetState(int state, @NonNull BottomSheetStateListener listener) {
        // The view calls the listener back once the sheet reaches the given state.
        getView().waitForBottomSheetState(state, listener);
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        BottomSheetDefaults.onSlide(this, bottomSheet, slideOffset);
    }

    /**
     * Same as isShown.
     */
    public boolean isActive() {
        return isShown();
    }

    public boolean hasVanImage() {
        return hasVanImage;
    }

    public void collapse() {
        // Collapses directly; unlike the timer it leaves interactionType as is, so the move is
        // logged as a swipe unless a timer had already set it.
        getView().setBottomSheetState(4);
    }

    public void hide() {
        hideView();
    }

    public boolean isExpanded() {
        return getView().isExpanded();
    }

    /**
     * Lets the next tap on the call-driver button start a call again.
     */
    public void onCallDriverFinished() {
        callDriverInProgress = false;
    }

    /**
     * While a board-ride request is out the board button takes no taps.
     */
    public void setLoading(boolean loading) {
        getBoardRideButton().setEnabled(!loading);
    }

    /**
     * Kept for later street view events as well as shown in the view.
     */
    public void setPassengerCount(int passengerCount) {
        this.passengerCount = passengerCount;
        getView().setPassengerCount(passengerCount);
    }

    public void setViewState(int driverState) {
        getView().setTopViewMode(driverState);
    }
}
