package via.rider.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mparticle.MParticle;

import dc.micro_transit.R;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.bus.HeartBeatManager;
import via.rider.components.PermissionDialog;
import via.rider.components.map.PassengersBubble;
import via.rider.controllers.DropoffSuggestionsController;
import via.rider.controllers.MarkerController;
import via.rider.controllers.PickupDropoffPresenter;
import via.rider.controllers.ProposalButtonsController;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.map.RideRouteMap;
import via.rider.controllers.map.WalkingRouteMap;
import via.rider.fragments.AddressSearchFragment;
import via.rider.frontend.entity.auth.Credentials2;
import via.rider.frontend.geo.LocationType;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.model.proposal.timeslot.PrescheduledSeriesRide;
import via.rider.frontend.model.proposal.timeslot.PrescheduledSeriesSummary;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.response.PreScheduleRideResponse;
import via.rider.frontend.response.RideProposalResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.ActivityCallback;
import via.rider.listeners.ActivityLifecycleAware;
import via.rider.listeners.AddressResultCallback;
import via.rider.listeners.DrawerItemSelectedListener;
import via.rider.callbacks.BoundsCallback;
import via.rider.model.AddressSet;
import via.rider.model.ProposalDeeplink;
import via.rider.model.RideState;
import via.rider.model.StopType;
import via.rider.model.TripPointType;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RateRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.analytics.events.LiveSupportCallPopupConfirmEvent;
import via.rider.util.DateTimeUtils;
import via.rider.util.DeviceInfoProvider;
import via.rider.util.DialogUtils;
import via.rider.util.EmailIntentBuilder;
import via.rider.util.PermissionHelper;
import via.rider.util.ProfilePaymentUtils;
import via.rider.util.address.AddressRequestParams;
import via.rider.util.address.format.AddressFormatter;

/**
 * Main map activity of the rider application.
 */
public class MapActivity extends AddressSearchActivity implements DrawerItemSelectedListener,
        AddressSearchFragment.Callback, ActivityCallback, BoundsCallback, ActivityLifecycleAware {
    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);

    private PermissionHelper backgroundHelper = new PermissionHelper();

    private Optional<String> dropoffNameOptional = Optional.empty();

    protected boolean addressFlowActive = false;
    protected boolean isResumed = false;
    protected boolean isPaddingDropoff = false;
    private TripPointType addressType = TripPointType.PICKUP;
    private boolean isAutocompleteZoomMode = false;
    private String originFavoriteLabel = "N/A";
    private String destinationFavoriteLabel = "N/A";

    protected PermissionDialog pickupBottomSheet;

    protected LocationType lastSelectedType = null;

    protected boolean acceptingProposal = false;
    protected boolean dropoffInfoShown = false;
    private boolean bookingRequested = false;

    protected boolean bookingInProgress2 = false;

    protected boolean isPickupChanged = false;

    public boolean heartbeatEnabled = false;

    protected DropoffSuggestionsController mapController;
    protected ToolbarController rideController;
    protected SuggestedProposalPresenter proposalController;
    protected MarkerController bookingController;
    protected ProposalButtonsController bookingStateController;
    protected via.rider.dialog.AnnouncementDialog announcementDialog2;
    protected PassengersBubble passengersBubble;
    protected View contentView;
    protected View dropoffEtaBubble;
    private AnimationDrawable loaderAnimation;
    private RideRouteMap cameraPaddingController;

    private EmailVerificationRepository emailVerificationRepository;
    private RateRepository rateRepository;
    private LastFeedbackRepository lastFeedbackRepository;
    private LastProposalInfoRepository lastProposalInfoRepository;

    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected RideProposalRepository rideProposalRepository;

    @Nullable
    protected LatLng originLatLng;
    @Nullable
    protected LatLng destinationLatLng;

    protected String originAddress;
    protected String destinationForProposal;

    double mapZoomLevel;
    private boolean awaitingResult;

    private boolean dropoffSelected;

    /**
     * latlng address of pickup
     */
    protected LatLng pickupLatLng;

    /**
     * latlng address of dropoff
     */
    protected LatLng dropoffLatLng;

    /**
     * Selected pickup polygon zone.
     */
    protected ServicePolygon pickUpPolygonZone;

    protected ServicePolygon activeRequest;

    private LatLng lastHeartbeatLatLng;

    private LatLng lastDropoffLatLng;

    private WalkingRouteMap.WalkingPathDrawer.WalkingPathCallback bookingStatusCallback = this::initMapFragment;

    private class BookPrescheduledRideListener implements ResponseListener<PreScheduleRideResponse> {

        @Override
        public void onResponse(PreScheduleRideResponse response) {
            LOGGER.debug("OnBookPrescheduledRideResponseListener.onResponse()");

            // A missing response, address controller or ride schedule is treated as a failed
            // booking. It is sent to the pre-schedule error path with an empty APIError, so no
            // proposal is shown.
            if (response == null || getPickupDropoffAddressController() == null
                    || proposalController.getRideSchedule2() == null) {
                new PreScheduleErrorListener().onErrorResponse(new APIError());
                return;
            }

            // The pre-schedule response is adapted into a RideProposalResponse so the normal
            // ride-request handling can be reused. The currency is fixed to the code of
            // Currency.getInstance(Locale.US), and the remaining fields are zero or null.
            new RequestRideResponseListener().onResponse(new RideProposalResponse(response.getUUID(), response.getProposal(), null, null,
                    response.getPricingMessage(), Currency.getInstance(Locale.US).getCurrencyCode(), 0,
                    null, null, null));

        }

    }

    class BookFlowErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {

            // The views are re-enabled and the pending request is dropped before the error is
            // classified, so every error path leaves the screen interactive again.
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 19");
            enableViewsAfterPickupDropoffSet();

            activeRequest = null;

            // Rethrowing the error lets the catch clauses sort it by type, and their order
            // matters: AuthError and TException must come before the general APIError catch, or
            // every error would end up in the last branch.
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handleAuthError(MapActivity.this, e);
            } catch (TException e) {
                if (!TextUtils.isEmpty(e.getMessage())) {
                    resetIfNotAccepted();
                    showErrorDialog(e, null);
                }
            } catch (APIError e) {
                showLoadingDialog(null, null);
            }

        }
    }

    private void logDropoffMismatch(String destinationAddress) {

        // The variable is read from AB testing with a default of 300 when it is not set. Here it
        // is only logged, not used as a delay.
        int dropoff_delay = new ABTestingRepository(ViaRiderApplication.getInstance()).getABIntegerVariable("delay_reset_dropoff_anim", 300);

        EventsLogger.logCustomProperty("set_dropoff_latlng_mismatch_proposal", MParticle.EventType.Other,
                new HashMap<String, String>() {
                    {
                        // A null destination is logged as "false" for the alert flag, and the
                        // destination_address value is then null.
                        put("show_mismatch_alert", String.valueOf(destinationAddress != null));
                        put("destination_address", destinationAddress);
                        put("lp_delay_reset_dropoff_anim", String.valueOf(dropoff_delay));
                    }
                });
    }

    /**
     * Requests the storage permission and starts the email application with the feedback data.
     */
    @SuppressLint("MissingPermission")
    private void sendFeedbackEmail(String emailAddress) {
        LOGGER.debug("Send Feedback. emailAddress = " + emailAddress);
        // The email intent is built only inside the permission callback. Its result b is passed on
        // to the builder, so the feedback data may differ depending on whether storage access was
        // granted.
        backgroundHelper.requestPermissionWithRationale(this,
                getString(R.string.permission_storage_prompt_for_logs), 2, b -> {
                    EmailIntentBuilder.buildFeedbackIntent(CredentialsHolder.getCredentials(), emailAddress, getFeedbackDetails(), emailIntent -> {
                                showProgress(false);
                                try {
                                    startActivity(emailIntent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(this, getString(R.string.couldnt_start_email_app),
                                            Toast.LENGTH_LONG).show();
                                }
                            },
                            b);
                }, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private void callDriver(String phone) {
        // A null or empty phone number does nothing: no dialog is shown and no analytics event is
        // tracked.
        if (!TextUtils.isEmpty(phone)) {
            DialogUtils.showAlert(this,
                    getString(R.string.generic_call_dialog_text, phone),
                    getString(R.string.call_driver_positive),
                    (dialog, which) -> {
                        RiderAnalytics.trackEvent(new LiveSupportCallPopupConfirmEvent(getCurrentScreenName(), "success", phone));

                        makeGenericCall(phone);
                    },
                    getString(R.string.cancel),
                    (dialog, which) -> {
                        LOGGER.debug("Generic call: negative click " + phone);
                        RiderAnalytics.trackEvent(new LiveSupportCallPopupConfirmEvent(getCurrentScreenName(), "fail", phone));

                    }, false);
        }
    }

    @Override
    public void resetFavoriteLabels() {
        super.resetFavoriteLabels();
        // The labels are kept while a proposal, an accepted proposal or the expense-code screen is
        // shown. Otherwise only one label is reset: the origin label while the pickup is not yet
        // set, and the destination label after that.
        if (proposalController.isShown() || getAcceptedProposalController()
                .isShown() || getExpenseCodeController().isShown()) {
            return;
        }
        if (getPickupDropoffAddressController().getPickupState() != PickupDropoffPresenter.PickupState.PICKUP_SET) {
            LOGGER.debug("CHECK_MPARTICLE, reset original fav label");
            originFavoriteLabel = "N/A";
        } else {
            LOGGER.debug("CHECK_MPARTICLE, reset destination fav label");
            destinationFavoriteLabel = "N/A";
        }
    }

    @SuppressLint("MissingPermission")
    private void makeGenericCall(String phone) {
        LOGGER.debug("Generic call: making call to " + phone);
        backgroundHelper.requestPermissionsWithCallback(this, 4, granted -> {
                    // If the call permission is refused, the code falls back to ACTION_DIAL, which
                    // only opens the dialer with the number prefilled. ACTION_CALL would place the
                    // call directly.
                    String action = granted ? Intent.ACTION_CALL : Intent.ACTION_DIAL;

                    Intent intent = new Intent(action, Uri.parse("tel:" + phone));

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);

                },
                PermissionHelper.callPhonePermissions);
    }

    private void trackRideProperties(String eventName) {
        Map<String, String> eventData = new HashMap<>();

        // The ride id, ride status and route flags are each added only when available, so the
        // event may carry any subset of these keys.
        if (CurrentRideSession.getRideId().isPresent()) {
            eventData.put("ride_id", String.valueOf(CurrentRideSession.getRideId().orElse(null)));
        }

        if (HeartBeatManager.getInstance().getCurrentRideStatus() != null) {
            eventData.put("ride_status", HeartBeatManager.getInstance().getCurrentRideStatus().name());
        }

        if (getMapCameraController() != null) {
            eventData.put("is_route_shown", getMapCameraController().isRouteShown() ? "yes" : "no");
            // This reads cameraPaddingController whenever the map camera controller exists, so it
            // relies on that field having been assigned as well.
            eventData.put("is_route_tasks_shown", !cameraPaddingController.hasMultipleStops() ? "no" : "yes");
        }

        EventsLogger.logCustomProperty(eventName, MParticle.EventType.Transaction, eventData);
    }

    private void bookRide(@NonNull Credentials2 credentials) {
        showRideActionDialog(credentials, "post_book", new DialogActionListener() {
            @Override
            public void onConfirm() {
                // The post-book confirm handling runs before the connectivity check. Without a
                // connection, acceptingProposal stays as it was and the connection dialog is
                // shown.
                MapActivity.this.handlePostBookConfirm();
                if (!ConnectivityUtils.isConnected(MapActivity.this)) {
                    DialogUtils.showConnectionDialog(MapActivity.this);
                } else {
                    acceptingProposal = false;
                }
            }

            @Override
            public void onCancel2() {
                onCancelAcceptedProposal(null);
            }
        }, true);
    }

    private ProposalDeeplink extractProposalDeeplink(Intent intent) {
        // The deeplink extra is removed after it is read, so a later call with the same intent
        // will not apply it twice. Without the extra, the previously stored proposalDeeplink is
        // returned, which may be null.
        if (intent != null && intent.hasExtra("proposal_deeplink_extra")) {
            proposalDeeplink = (ProposalDeeplink) intent.getParcelableExtra("proposal_deeplink_extra");
            intent.removeExtra("proposal_deeplink_extra");
        }
        return proposalDeeplink;
    }

    @Override
    public void updateActiveState(boolean active) {
        super.updateActiveState(active);
        refreshTopViews();
    }

    protected void showProposalDetails(String origin, String destinationAddress) {
        SuggestedProposalPresenter presenter = proposalController;
        // The schedule text is null for an on-demand ride, meaning there is no presenter or no
        // ride schedule.
        String scheduleText = presenter != null && presenter.getRideSchedule2() != null
                ? DateTimeUtils.formatRideSchedule(this, proposalController.getRideSchedule2(),
                getTimeslotMethodLabel(proposalController.getTimeslotState().getSelectedTimeslotMethod()), false)
                : null;
        // With more than one payment profile, the profile toolbar sits above the proposal, so its
        // height is used as the top offset instead of the status bar height.
        int topOffset = ProfilePaymentUtils.getProfilesCount() > 1 ? getProfileToolbarHeight()
                : ActivityUtil.getStatusBarHeight(this);
        LOGGER.debug("ADDRESS_ISSUES, origin = " + origin + ", destinationAddress = " + destinationAddress);
        proposalController.showProposal(lastSelectedType, origin, destinationAddress, pickUpPolygonZone, activeRequest,
                scheduleText, topOffset, originLatLng, dropoffLatLng);
        if (getMapController() != null) {
            proposalController.updateCameraTarget(getMapController().getCameraTarget());
        }
    }

    protected View getMarkerView(Marker marker) {

        if (marker != null) {
            LOGGER.debug("CHECK_ACCEPTED_RIDE_ISSUE: " + marker.getId());
        }

        // The info window is chosen in this order: the pickup ETA bubble, then the dropoff ETA
        // bubble (only once dropoffInfoShown is true), then the passengers bubble (only while a
        // pickup or dropoff can be set inside the service area). Any other case returns null.
        if (marker != null) {
            if (getMapController().getPickupEtaMarker() != null
                    && marker.getId().equals(getMapController().getPickupEtaMarker().getId())
                    && getAcceptedProposalController().hasPickupEta()) {

                showAcceptedRideIssue(getAcceptedProposalController().isNoShowShown());

                infoWindowAdapter.attachView(marker, contentView);
                return contentView;
            } else if (getMapController().getDropoffEtaMarker() != null
                    && marker.getId().equals(getMapController().getDropoffEtaMarker().getId()) && dropoffInfoShown) {
                infoWindowAdapter.attachView(marker, dropoffEtaBubble);
                return dropoffEtaBubble;
            } else if (canSetPickupDropoff() && isLocationInServiceArea(getMapController().getLocationMarker().getPosition())) {
                infoWindowAdapter.attachView(marker, passengersBubble);
                return passengersBubble;
            }

        }
        return null;
    }

    protected void setSuggestionsEnabled(boolean state) {
        proposalController.refreshDisplay(state);
    }

    public void navigateToStep(boolean left) {
        if (bookingController != null) {
            int currentStep = bookingController.getCurrentStep();
            // "left" advances to the next step (+1), and anything else goes back (-1). The step
            // number is passed on without a bounds check.
            if (left) {
                bookingController.moveToStep(currentStep + 1, true, false);
            } else {
                bookingController.moveToStep(currentStep - 1, true, false);
            }
        }
    }

    /**
     * This resets the flow back to dropoff selection. The map overlays are cleared first, so the
     * suggestions and markers drawn later are not mixed with the old route.
     */
    protected void resetDropOff2(boolean openDropoff) {

        if (getMapController() != null) {
            getMapController().resetRoute();
            getMapController().resetWalkingPaths();
            getMapController().removeDropoffMarker();
            getMapController().resetEtaMarkers();
            getMapController().resetPolygons();
        }

        dropoffSelected = false;
        enableMyLocation(true);

        updateInfoWindowTouchListener();

        LOGGER.debug("PADDING, reset map padding in dropoff");

        isPaddingDropoff = false;
        updateMapPadding(0);

        resetMapState();

        bookingStateController.reset();

        LOGGER.debug("BOOK_FLOW, resetDropOff, prev button type = " + getPickupDropoffButtonsController().getButtonType());

        LOGGER.debug("BOOK_FLOW, cancel timer 3");
        proposalController.cancelProposalTimer();

        LOGGER.debug("1CLICK_STEP2, Show dropoff suggestions, reset dropoff");

        // Dropoff suggestions are requested twice in this method, here and again after the dropoff
        // is cleared below.
        mapController.showDropoffSuggestions(getMapController().getCameraTarget(),
                pickUpPolygonZone, getMapController().getPickupMarker(), l -> getMapController().moveCamera(l));

        rideState = RideState.NONE;

        hideDropoffBubble();

        getPickupDropoffButtonsController().highlightButton(ProposalButtonsController.ButtonType.DROPOFF);

        rideController.updateToolbar(hasPendingRideRequest(), true, false);

        if (originLatLng != null) {
            getMapController().setOriginPoint(originLatLng);
        }

        setCurrentMode(TripPointType.DROPOFF);

        getPickupDropoffAddressController().setActiveStopType(StopType.DROPOFF);

        // The previous dropoff point is re-geocoded into the current address before dropoffLatLng
        // is cleared at the end of this method.
        if (dropoffLatLng != null) {
            LOGGER.debug("resetDropOff() latLng: " + dropoffLatLng.latitude + "," + dropoffLatLng.longitude);
            setAddressByLocation2(dropoffLatLng, getCurrentAddress());
        }


        removeVanMarkers2();

        getPickupDropoffAddressController().clearDropoff();
        getPickupDropoffAddressController().setSelectedPosition(0);
        getPickupDropoffAddressController().setDropoffEnabled(true);

        LOGGER.debug("1CLICK_STEP2, Show dropoff suggestions, reset dropoff");
        mapController.showDropoffSuggestions(getMapController().getCameraTarget(),
                pickUpPolygonZone, getMapController().getPickupMarker(), l -> getMapController().moveCamera(l));

        if (pickupLatLng != null) {

            // A known origin address is reused. Otherwise the pickup point is reverse-geocoded,
            // and its validity is judged by the polygon at the current camera.
            if (!TextUtils.isEmpty(originAddress)) {
                getPickupDropoffAddressController().setPickupAddress(originAddress);
            } else {
                AddressResultCallback origin = address -> {
                    LOGGER.debug("GEOCODER_CHECK, resetDropOff, setLocation: PU = " + address.getDefaultAddress());
                    setOriginAddress(address);
                };
                resolveAddress(new AddressRequestParams(pickupLatLng, StopType.PICKUP,
                        isServicePolygonValid(getServicePolygonAtCamera()),
                        origin), addressResolver2);
            }
        }

        onRideDetailsReceived(RideSupplier.VIA);
        getMapController().setCurrentStopType(StopType.DROPOFF);

        getMapController().refreshMarkers();
        getPickupDropoffAddressController().setPickupState(PickupDropoffPresenter.PickupState.PICKUP_SET);

        // The map animates back to the old dropoff only when the caller asked for it and a dropoff
        // existed. Gestures are disabled for the animation. Otherwise the booking goes back to
        // step 0.
        if (dropoffLatLng != null && openDropoff) {

            LOGGER.debug("1CLICK_STEP2, state = resetDropoff");
            LOGGER.debug("DROPOFF BLOCKED set dropoff state to false in resetDropOff");

            LOGGER.debug("BOOK_FLOW, disableGestures 1");
            getPickupDropoffAddressController().setDropoffState(PickupDropoffPresenter.DropoffState.DROPOFF_NOT_SET);
            getMapController().disableGestures();
            getMapController().animateToDropoff(dropoffLatLng, (srcLatLong, destLatLong) -> {
                // The resolved positions are cached before the callback. Note that the source
                // point is stored as lastHeartbeatLatLng.
                this.lastHeartbeatLatLng = srcLatLong;
                this.lastDropoffLatLng = destLatLong;

                onDropoffPositionsResolved(srcLatLong, destLatLong);
            });

        } else {
            bookingController.showStep(0);
        }

        // These are cleared only after every use above, because the animation and geocoding calls
        // need the old dropoff point.
        dropoffLatLng = null;

        proposalDeeplink = null;

        LOGGER.debug("resetDropoff - calling restartHeartBeat()");
        // The heartbeat restarts after the reset so that ride state is refreshed for the new flow.
        restartHeartBeat2();
        expandBottomSheet();
    }

    @Override
    public void setSearchActive(boolean state) {

        if (getPickupDropoffAddressController().isSearchOpen()) {
            mapController.showSuggestions(l -> getMapController().moveCamera(l));
            if (!canSetPickupDropoff()) {
                getPickupDropoffButtonsController().setButtonsVisible(true);
            }
        }

        setMapGesturesEnabled(true);

        getPickupDropoffButtonsController().highlightButton(
                addressType.equals(TripPointType.DROPOFF) ? ProposalButtonsController.ButtonType.DROPOFF
                        : ProposalButtonsController.ButtonType.PICKUP);
    }

    private void applyDeeplinkDropoff(@NonNull ProposalDeeplink proposalDeeplink) {

        // Applying a deeplink discards any in-progress booking and the previous selection before
        // the destination is set.
        bookingInProgress2 = false;

        getPickupDropoffAddressController().setSelectedPosition(0);
        getPickupDropoffAddressController().setDropoffEnabled(true);

        activeRequest = null;
        lastSelectedType = null;

        dropoffLatLng = proposalDeeplink.getDestinationLatLng();
        destinationLatLng = proposalDeeplink.getDestinationLatLng();

        LOGGER.debug("setDeeplinkDropoff() mAddressType=DROPOFF latLng: " + dropoffLatLng);

        getPickupDropoffAddressController().setActiveStopType(StopType.DROPOFF);

        AddressResultCallback addressResultCallback = new AddressResultCallback() {
            @Override
            public void onAddressResolved(AddressSet addressSet) {

                setDestination(addressSet);
                getMapController().setDropoffPoint(dropoffLatLng);
                getMapController().showDropoffMarker(dropoffLatLng, "", false, 0, () -> {
                    // A confirmed deeplink keeps its own destination text. Otherwise the geocoded
                    // default address is preferred, falling back to the deeplink text when that is
                    // empty.
                    if (proposalDeeplink.isProposalConfirmed()) {
                        getPickupDropoffAddressController().setDropoffAddress(proposalDeeplink.getDestinationAddress());
                    } else {
                        getPickupDropoffAddressController().setDropoffAddress(!TextUtils.isEmpty(addressSet.getDefaultAddress()) ? addressSet.getDefaultAddress() : proposalDeeplink.getDestinationAddress());
                    }

                    MapActivity.this.proposalDeeplink = proposalDeeplink;

                    logBookingEvent("Request ride", null);

                    // This uses the scheduled proposal when a ride schedule is selected. If
                    // on-demand booking is blocked, it only refreshes driver locations and
                    // requests no proposal.
                    if (proposalController != null && proposalController.getRideSchedule2() != null) {
                        requestScheduledProposal(false);
                    } else if (riderConfig.shouldBlockOnDemandBooking()) {
                        refreshDriverLocation();
                    } else {
                        requestProposal2("setDeeplinkDropoff");
                    }

                });
            }

        };

        resolveAddress(new AddressRequestParams(dropoffLatLng, StopType.DROPOFF, false, addressResultCallback), addressResolver2);

    }

    private AddressFormatter addressResolver2 = new AddressFormatter() {
        @Override
        public String getAddress(StopType stopType) {
            String address = null;
            // Stop types other than PICKUP and DROPOFF produce null.
            switch (stopType) {
                case PICKUP:
                    address = getPickupDropoffAddressController().getPickupAddress();
                    break;
                case DROPOFF:
                    address = getPickupDropoffAddressController().getDropoffAddress();
                    break;
            }
            return address;
        }
    };


    @SuppressLint("CheckResult")
    private void setPickupOrDropoff(LatLng latLng, String address) {
        // A tap sets the pickup on the pickup step. On the dropoff step it sets the dropoff, but
        // only when the point differs from the pickup marker's position. In every other case the
        // buttons and views are simply re-enabled.
        if (bookingController.isPickupStep()) {
            updateFavoriteLabel(latLng, TripPointType.PICKUP);
            LOGGER.debug("1CLICK_STEP2, setPickupDropoff pickup");
            onPickUpPressed();
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 10");
            enableViewsAfterPickupDropoffSet();
        } else if (getMapController().getPickupMarker() != null
                && !getMapController().getPickupMarker().getPosition().equals(latLng)
                && bookingController.isDropoffStep()) {
            updateFavoriteLabel(latLng, TripPointType.DROPOFF);
            LOGGER.debug("1CLICK_STEP2, setPickupDropoff dropoff");
            // Here the same address string is used for all three AddressSet fields.
            onDropoffSet(new AddressSet(address, address, address));
        } else {
            LOGGER.debug("BOOK_FLOW, setPickupDropoff, setPickupDropoffButtonsClickable = true");
            getPickupDropoffButtonsController().setButtonsClickable(true);

            LOGGER.debug("BOOK_FLOW, Enable top view clicks 11");
            enableViewsAfterPickupDropoffSet();
        }
    }

    private void openFavoritePicker(int addressType) {
        Intent intent = new Intent(this, FavoritePickupDropoffActivity.class);
        intent.putExtra("extra.favorite.action", 1);
        intent.putExtra("extra.favorite.address.type",
                addressType);

        intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", getCurrentLocation().getLat());
        intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", getCurrentLocation().getLng());
        intent.putExtra("extra.start.from.suggestions.bar", true);
        startActivityForResultWithAnimation(intent, 5,
                R.anim.start_activity_slide_up,
                R.anim.activity_hold);
    }


    public void openNextJourneys(View activityView, Date setDateExtra, PrescheduledSeriesSummary prescheduledSeriesSummary,
                                 ArrayList<PrescheduledSeriesRide> prescheduledSeriesRides, String originAddress) {
        // Nothing happens when the device is offline.
        runIfConnected(isOnline -> {
            if (isOnline) {
                final Intent intent = new Intent(this, MyNextJourneysActivity.class);
                // The flag marks that the screen was opened during a proposal, and it is set only
                // when no date was preselected.
                intent.putExtra("via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA",
                        proposalController.isShown() && setDateExtra == null);
                // The date is sent as epoch milliseconds.
                if (setDateExtra != null) {
                    intent.putExtra("via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA", setDateExtra.getTime());
                }
                intent.putExtra("via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA", originAddress);

                if (prescheduledSeriesSummary != null) {
                    // The single summary is wrapped in a list because the receiving extra expects
                    // an ArrayList.
                    ArrayList<PrescheduledSeriesSummary> summaries = new ArrayList<>();
                    summaries.add(prescheduledSeriesSummary);
                    intent.putExtra("via.rider.activities.MyNextJourneysActivity.PRE_SCHEDULE_SERIES_EXTRA", summaries);
                }

                if (!ListUtils.isEmpty(prescheduledSeriesRides)) {
                    intent.putExtra("via.rider.activities.MyNextJourneysActivity.PRE_SCHEDULE_RIDES_EXTRA", prescheduledSeriesRides);
                }
                startSlideActivityForResult(intent, 12);

                EventsLogger.logCustomProperty("clickedonnextrides",
                        "device_id", DeviceInfoProvider.getAndroidId(this),
                        MParticle.EventType.Navigation);
            }
        }, activityView);
    }

    protected interface DialogActionListener {
        void onConfirm();

        void onCancel2();
    }

}
