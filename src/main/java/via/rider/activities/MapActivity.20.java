package via.rider.activities;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.List;
import dc.micro_transit.R;
import via.rider.activities.routing.viewmodel.RouteViewModel;
import via.rider.components.PermissionDialog;
import via.rider.components.map.PassengersBubble;
import via.rider.components.support.TripSupportButton;
import via.rider.controllers.DropoffSuggestionsController;
import via.rider.controllers.MarkerController;
import via.rider.controllers.ProposalButtonsController;
import via.rider.controllers.ToolbarController;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.PublicTransportDialog;
import via.rider.dialog.RateRideDialog;
import via.rider.dialog.SuggestionsDialog;
import via.rider.eventbus.event.TripScreenStage;
import via.rider.fragments.FragmentHost;
import via.rider.frontend.entity.auth.Credentials2;
import via.rider.frontend.geo.LocationType;
import via.rider.frontend.geo.PlaceSuggestion;
import via.rider.frontend.entity.geo.RouteRequest;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.model.billing.PaymentNonce;
import via.rider.frontend.entity.payment.PaymentAction;
import via.rider.frontend.ride.model.DropoffInfo;
import via.rider.frontend.entity.ride.FeedbackSuggestions;
import via.rider.frontend.ride.model.LabeledLocation;
import via.rider.frontend.ride.model.RideStatusInfo;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.request.ManualSelectionRequest;
import via.rider.frontend.request.RideFeedbackRequest;
import via.rider.frontend.request.TipRequest;
import via.rider.frontend.response.FeedbackResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.ManualSelectionWhitelistsResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.Optional;
import via.rider.interfaces.ActivityLifecycleAware;
import via.rider.interfaces.DrawerItemSelectedListener;
import via.rider.interfaces.StateListener;
import via.rider.callbacks.BoundsCallback;
import via.rider.model.MapCameraZoom;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.RideState;
import via.rider.model.TripPointType;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentRequestInfo;
import via.rider.repository.AppsFlyerEventsRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RateRepository;
import via.rider.bus.RideFlags;
import via.rider.util.AnalyticsTracker;
import via.rider.util.DateTimeUtils;
import via.rider.util.DialogUtils;
import via.rider.util.PhotoIntentUtils;

/**
 * Top level activity class which manages user flow throughout application:
 * booking ride, canceling booked ride, boarding status, feedback dialog
 */
public class MapActivity extends AddressSearchActivity implements DrawerItemSelectedListener, FragmentHost.Listener,
        StateListener, BoundsCallback, ActivityLifecycleAware {

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);

    protected String feedbackResponseText;

    private Optional<Announcement> pendingAnnouncement = Optional.empty();

    protected Integer etaMinutes;

    protected PricingBreakdownRepository pricingBreakdownRepository;

    protected String currentAddress;
    protected String destinationAddress2;
    protected LatLng dropoffLatLng;
    @Nullable
    protected LatLng destinationLatLng;
    protected Long proposalId;

    private TripPointType addressType = TripPointType.PICKUP;

    protected DropoffSuggestionsController mapController;
    protected MarkerController bookingController;
    protected ToolbarController rideController;

    //flag for heart-beat delay change
    protected int heartbeatIntervalMs = 30000;

    private TextView dropoffEtaText;

    //is dropoff screen shown
    protected boolean dropoffInfoShown = false;
    protected boolean isPaddingDropoff = false;
    private boolean autocompleteZoomSuppressed = false;

    protected boolean autoZoomEnabled = false;

    protected boolean addressFlowActive = false;

    // whether the walking path to the pickup is still being updated
    private boolean isBookingActive = false;

    protected PassengersBubble passengersBubble;
    List<LabeledLocation> nearbyVehicles;

    protected boolean bookingInProgress2 = false;

    private RouteViewModel routeViewModel;
    private PermissionDialog noShowDialog;
    private PermissionDialog activeDialog;

    protected boolean isCheckingDirections = false;

    private EmailVerificationRepository emailVerificationRepository;
    private AppsFlyerEventsRepository appsFlyerEventsRepository;
    boolean hasFeedbackPending = false;
    private String lastRequestId;
    private RateRepository rateRepository;
    private LastProposalInfoRepository lastProposalInfoRepository;
    RateRideDialog alertDialog;
    private PublicTransportDialog errorDialog2;
    private SuggestionsDialog alertDialog2;
    private String dropoffPlaceName;
    private String pendingAddressText;
    protected AnnouncementDialog announcementDialog2;
    private RelativeLayout contentLayout;

    private String bookingPickupHeader;
    private String bookingEtaHeader;
    private String bookingCostHeader;

    private TripSupportButton tripSupportButton;

    private boolean rideStatusChanged = false;
    private boolean pendingStateUpdate = false;
    private boolean mapInitialized;

    protected class CancelRideErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError e) {
            // On a failed cancel the session is cleared and the proposal and pickup/dropoff
            // buttons are turned back on before any dialog, so the screen is usable again
            // whichever error branch runs.
            clearRideSession();
            hideProgressLayout2();
            enableProposalClicks(true);

            getInRidePresenter().showError(e);
            getPickupDropoffButtonsController().setButtonsEnabled(true);
            // Rethrowing the error lets the catch order pick the handler: the AuthError and
            // RideStatusError subclasses must stay before the general APIError catch, or they
            // would never be reached.
            try {
                throw e;
            } catch (AuthError authError) {
                AuthErrorHandler.handleAuthError(MapActivity.this, authError);
            } catch (RideStatusError rideStatusError) {
                DialogUtils.showAlert(MapActivity.this, rideStatusError.getMessage(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface drawerItemSelectedListener, int i) {
                    }
                });
            } catch (APIError apiError) {
                showErrorDialog(apiError, (dialog, which) -> {
                    LOGGER.debug( "Cancel ride error, calling sendExtraHeartbeat() 12");
                    // Heartbeat resumes only after the user dismisses the generic error dialog;
                    // auth and ride-status errors do not restart it here.
                    resumeHeartbeat();
                });
            }

        }
    }

    @Override
    public void showAddress(String address) {
        currentAddress = address;
        if(getPickupDropoffAddressController()!=null) {
            // The address goes into only one field, chosen by addressType; a dropoff address is
            // dropped if the controller has no dropoff field yet.
            switch (addressType) {
                case PICKUP:
                    getPickupDropoffAddressController().setPickupText(address);
                    break;
                case DROPOFF:
                    if (getPickupDropoffAddressController().hasDropoff()) {
                        getPickupDropoffAddressController().setDropoffText(address);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCameraZoomChanged(@NonNull MapCameraZoom zoom) {
        LOGGER.debug("NEW MAP CAMERA ZOOM VALUE: " + zoom.name());
    }

    private class RideFeedbackDetailsListener implements ResponseListener<FeedbackResponse> {

        @Override
        public void onResponse(FeedbackResponse response) {
            // The suggestions dialog is dismissed only while the activity is alive, but the
            // follow-up ride status fetch below runs in every case.
            if (!isFinishing()) {
                if (alertDialog2 != null && alertDialog2.isShowing()) {
                    alertDialog2.dismiss();
                }
            }
            // An empty feedback text counts as no text, so the fetch runs at once with no alert.
            if (response.getFeedbackText() != null && !TextUtils.isEmpty(response.getFeedbackText())) {
                DialogUtils.showAlert(MapActivity.this, response.getFeedbackText(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fetchRideStatus(new RequestFailureInvestigation(getClass(),
                                "OnRideFeedbackDetailsResponse::showAlertDialog"));
                    }
                });
            } else {
                fetchRideStatus(new RequestFailureInvestigation(RideFeedbackDetailsListener.class,
                        "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }

    private void sendRideFeedback(long rideId, String feedback) {

        withAuthCredentials(new ActionCallback<Credentials2>() {
            @Override
            public void call(final Credentials2 credentials) {
                new RideFeedbackRequest(credentials, rideId, feedback, createRequestHeaders(),
                        getCityId2(), new RideFeedbackDetailsListener(), new SuggestionErrorListener())
                        .send();
            }
        });
    }

    private class SuggestionErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(final APIError error) {
            // The same rethrow-and-catch pattern as the cancel listener: AuthError must stay ahead
            // of APIError.
            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handleAuthError(MapActivity.this, authError);
            } catch (APIError apiError) {
                showErrorDialog(apiError, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertDialog2 != null && alertDialog2.isShowing()) {
                            // After a failed send the dialog's click state is reset so the user
                            // can pick a suggestion again.
                            alertDialog2.resetClickState();
                        }
                    }
                });
            }
        }
    }

    public void openSupportCenter(View v, String orderId, boolean checkConnectivity) {
        ActionCallback<Boolean> supportCenterClickListener = connected -> {
            if (connected) {
                startSlideActivity(SupportCenterActivity.createIntent(MapActivity.this, orderId));
            }
        };
        if (checkConnectivity) {
            runIfConnected(supportCenterClickListener, v);
        } else {
            // When connectivity is not checked, the callback is called as if connected, so the
            // support center always opens.
            supportCenterClickListener.call(true);
        }
    }

    /**
     * Offline, the view is made unclickable while the connection dialog shows. It is re-enabled
     * and the callback gets false only when that dialog is clicked. Online, the callback gets true
     * at once.
     */
    private void runIfConnected(@NonNull ActionCallback<Boolean> callback, View disablableView) {
        if (!ConnectivityUtils.isConnected(this)) {
            if (disablableView != null) {
                disablableView.setClickable(false);
            }
            DialogUtils.showConnectionDialog(this,
                    (dialog, which) -> {
                        if (disablableView != null) {
                            disablableView.setClickable(true);
                        }
                        callback.call(false);
                    });
        } else {
            callback.call(true);
        }
    }

    /**
     * This callback will deliver a result of rating dialog.
     *
     * @param rideId        Ride ID which dialog is trying to rate.
     * @param suggestion    Suggestions to offer to the user, may be null.
     */
    private void onRideFeedbackResult(long rideId, FeedbackSuggestions suggestion, boolean suggestionResultHaving) {
        //If the dialog is showing - dismiss it.
        if (isDialogShowing()) {
            // A rating dialog whose feedback input is open stays on screen, so text being typed is
            // not lost.
            if (!alertDialog.getFeedbackInputShown()) {
                alertDialog.dismissSafely();
            }
        }

        //Also hide a keyboard if it shows.
        KeyboardUtils.hideKeyboard(this);

        resetPickupForNewRide();

        // If a suggestions dialog is already showing or the activity is finishing, no new dialog
        // is built and only the ride status is refreshed.
        if ((alertDialog2 != null && alertDialog2.isShowing()) || isFinishing()){
            fetchRideStatus(new RequestFailureInvestigation(MapActivity.class, "onRideFeedbackResult::mSuggestionDialog.isShowing"));
        }else if (suggestion != null && suggestion.getOptions() != null && etaMinutes != null && etaMinutes !=0 ){
            alertDialog2 = new SuggestionsDialog(this, suggestion, new SuggestionsDialog.SuggestionListener() {
                @Override
                public void onSuggestionSelected(String text) {
                    if (!ConnectivityUtils.isConnected(MapActivity.this)) {
                        DialogUtils.showConnectionDialog(MapActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (alertDialog2 != null && alertDialog2.isShowing()) {
                                    alertDialog2.resetClickState();
                                }
                            }
                        });
                    } else {
                        LOGGER.debug("'"+text+"' is clicked");
                        sendRideFeedback(rideId, text);
                    }
                }

                @Override
                public void onCloseClicked() {
                    if (alertDialog2 != null && alertDialog2.isShowing()) {
                        alertDialog2.dismissIfActive();
                    }
                    LOGGER.info("Ride feedback message = " + feedbackResponseText);
                    fetchRideStatus(new RequestFailureInvestigation(getClass(), "onRideFeedbackResult::onDialogDismissed"));
                }
            });
            // The dialog cannot be cancelled by back or by touching outside; it closes only
            // through onCloseClicked or a sent suggestion.
            alertDialog2.setCancelable(false);
            // Display a dialog only if the activity is not finishing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        alertDialog2.show();
                    }
                }
            }, 200);

        } else if(!suggestionResultHaving) {
            // No suggestions to show: invoke the request for states of the ride.
            LOGGER.info("Ride feedback message = " + feedbackResponseText);
            fetchRideStatus(new RequestFailureInvestigation(MapActivity.class, "onRideFeedbackResult::!showingRate"));
        }
        // Runs on every path, including the branch that shows the dialog later.
        etaMinutes = 0;
    }

    private void onRideStatusBoarded(RideStatusInfo rideStatusInfo, DropoffInfo dropoffInfo) {
        LOGGER.debug("HB_RIDE_STATUS, onRideStatusBoarded, mWasRideStatusChanged = " + rideStatusChanged);
        if (dropoffEtaText != null) {
            Double dropoffInSeconds = rideStatusInfo.getRideInfo().getDropoff().getEtaTime();

            // A null or non-positive dropoff ETA hides the dropoff info, and that flag then
            // decides below whether hideAllLayouts also hides the dropoff layout.
            if (dropoffInSeconds != null && dropoffInSeconds > 0) {
                String dropoffTimeText = DateTimeUtils.formatTimeFromSeconds(dropoffInSeconds);
                dropoffEtaText.setText(dropoffTimeText);
                dropoffInfoShown = true;
                LOGGER.debug("onRideStatusBoarded, time = " + dropoffTimeText);
            } else {
                dropoffInfoShown = false;
            }

            stopMapUpdates();
        }
        cancelPendingTask();

        enableMyLocation(false);

        // The one-time switch into the in-ride state runs only when the status has just changed,
        // so repeated boarded heartbeats do not reset the UI or log the screen-opened event again.
        if (rideStatusChanged) {
            AnalyticsTracker.logEvent("ForterSDK: rider boarded, report location", featureFlags.isFortedSdkEnabled());
            rideState = RideState.ACCEPTED_RIDE;
            proposalId = null;
            isPaddingDropoff = true;
            getPickupDropoffButtonsController().setRideStage(TripScreenStage.BOOKED);
            getPickupDropoffButtonsController().setButtonState(ProposalButtonsController.ButtonState.NO_BUTTON);

            showAcceptedState(currentRideDetails);

            if(!appsFlyerEventsRepository.isAccepted()) {
                appsFlyerEventsRepository.setAccepted(true);
            }

            mapController.refreshMarkers();
            refreshMap();

            stopWalkingPathUpdates();
            hideAllLayouts(!dropoffInfoShown);
            isBookingActive = false;
            stopPassengerFlowState();
            if(getGoogleMapController2() != null) {
                getGoogleMapController2().clearRoute();
            }
            initMapFragment();

            // The double-brace HashMap is an anonymous subclass, so it holds a reference to this
            // activity.
            EventsLogger.logCustomProperty("In Ride Screen Opened", MParticle.EventType.Other, new HashMap<String, String>() {{
                    put("live_support_icon_state", tripSupportButton.getIconStateForMParticle());
                    // tip_available is "Yes" only when ride info exists and says tipping is shown;
                    // in every other case it is "No".
                    put("tip_available", rideStatusInfo != null && rideStatusInfo.getRideInfo() != null && rideStatusInfo.getRideInfo().isShowTipping() ? "Yes" : "No");
                    put("feed_type", dropoffInfo != null && dropoffInfo.isShowTaboolaNewsfeed() ? "taboola" : "N/A");
            }});
            showBatteryEfficientModePopup();
        }

        // The interval goes to 10000 ms unless the boarded flag is set, in which case the BOARDED
        // timeout is used. Each change is applied only if it differs from the current interval, so
        // the heartbeat is not rescheduled on every status.
        if (!RideFlags.getInstance().isBoarded()) {
            if (heartbeatIntervalMs != 10000)
                changeHeartBeatDelay2(10000, "Ride Boarded");
        } else {
            if (heartbeatIntervalMs != RideFlags.RideTimeout.BOARDED.getTimeoutMs()) {
                changeHeartBeatDelay2(RideFlags.RideTimeout.BOARDED.getTimeoutMs(), "Ride Boarded - battery efficient");
            }
        }

        if (getGoogleMapController2() != null) {
            PlaceSuggestion rawDropoff = rideStatusInfo.getRideInfo().getDropoff().getLocation();
            //once the user is boarded, use the dropoff coordinates from the ride info if they are provided
            LatLng userDropoff = (rawDropoff != null && rawDropoff.getLatlng() != null) ? new LatLng(rawDropoff.getLatlng().getLat(), rawDropoff.getLatlng().getLng()) : dropoffLatLng;
            LOGGER.debug("BOARDED: dropoffPosition = " + userDropoff);
            if (userDropoff != null) {
                getGoogleMapController2().setDropoffPosition(userDropoff);
                stopMapUpdates();
                changeMapPaddingsInRide(null);
            }
            // isNearPickup is given dropoffLatLng, not userDropoff, and the null check on it comes
            // only afterwards inside the branch.
            if (getGoogleMapController2().getRouteMap().isNearPickup(dropoffLatLng) && routeViewModel.getRouteProvider().isEnabled()) {
                if(dropoffLatLng != null && destinationLatLng != null) {
                    routeViewModel.getRouteProvider().requestRoute(this, new RouteRequest(dropoffLatLng, destinationLatLng));
                } else {
                    LOGGER.error("Could not fetch dropoff walking directions, dropoff="+dropoffLatLng+", destination="+destinationLatLng);
                }
            }
        }
        // Runs on every boarded status, whether or not the status changed.
        stopPassengerFlowState();
    }

    private void onRideStatusNoShow(RideStatusInfo rideStatusInfo) {
        LOGGER.debug("HB_RIDE_STATUS, onRideStatusNoShow, mWasRideStatusChanged = " + rideStatusChanged);
        // Reset to the no-ride state only on the first no-show status. The heartbeat task is
        // cancelled below every time.
        if (rideStatusChanged) {
            rideState = RideState.NONE;
            proposalId = null;
            isPaddingDropoff = false;
            addressType = TripPointType.PICKUP;
            getPickupDropoffButtonsController().setButtonState(ProposalButtonsController.ButtonState.PICKUP);
            refreshMapIfReady();

            clearRideSession();

            appsFlyerEventsRepository.drop();

            hideMapInfoWindow();

            hideDropoffBubble();
            clearRideRepositories2();

            updateMapPadding(0);

            //Show alert dialog with cancel reason.
            if (!TextUtils.isEmpty(rideStatusInfo.getNoShowMessage())) {
                // While a no-show alert is still open a second one is not stacked. With an alert,
                // resetToViaState waits for its click; without a message it runs at once.
                if(noShowDialog == null || !noShowDialog.isShowing()) {
                    noShowDialog = DialogUtils.showAlert(MapActivity.this, rideStatusInfo.getNoShowMessage(), (d, w) -> resetToViaState());
                }
            } else {
                resetToViaState();
            }
        }

        //Stop further heart beat processing.
        cancelPendingTask();
    }

    /**
     * Each listener is null-checked on its own, so a missing presenter or controller skips only
     * itself.
     */
    private void forwardRideStatusToListeners(HeartBeatResponse heartBeatResponse, boolean isBoarded) {
        if (getInRidePresenter() != null) {
            getInRidePresenter().onLoaded(heartBeatResponse, isBoarded);
        }

        if(getGoogleMapController2() != null) {
            getGoogleMapController2().onRideStatusUpdate(heartBeatResponse, isBoarded);
        }

        if(getMapCameraController() != null) {
            getMapCameraController().onRideStatusUpdate(heartBeatResponse, isBoarded);
        }
    }

    /**
     * Returns null when there is no response or no feedback ride. Driver and van ids are null when
     * ride details or ride info are missing.
     */
    protected RideFeedbackParcel createRideFeedbackParcel(HeartBeatResponse result) {
        RideFeedbackParcel ride = null;
        if (result != null && result.getFeedbackRide() != null) {
            RideStatusInfo rideStatusInfo = result.getCurrentRideDetails();
            // Adding a message from the CC to the 'RideFeedbackParcel' class
            ride = new RideFeedbackParcel(
                    result.getFeedbackRide(),
                    rideStatusInfo != null && rideStatusInfo.getRideInfo() != null ? rideStatusInfo.getRideInfo().getDriverId() : null,
                    rideStatusInfo != null && rideStatusInfo.getRideInfo() != null ? rideStatusInfo.getRideInfo().getVanId() : null,
                    rideStatusInfo != null ? rideStatusInfo.getEndRideFeedbackMessage() : null,
                    result.getRideSupplier());
        }
        return ride;
    }

    private class HeartBeatErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError e) {
            if (getInRidePresenter() != null) {
                getInRidePresenter().onFailure3(e);
            }

            if(getGoogleMapController2() != null) {
                getGoogleMapController2().handleError(e);
            }

            // Only AuthError stops the heartbeat. UnsupportedAppVersion, TException and other API
            // errors are only logged, so heartbeats go on. Subclass catches must stay above
            // APIError.
            try {
                throw e;
            } catch (AuthError authError) {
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

    private void updateWalkingPathToPickup(LatLng pickup, LatLng currentLocation, RequestFailureInvestigation investigation) {
        LOGGER.debug("updateWalkingPathToPickup called");
        // Path updates happen only while booking is active; the boarded handler turns this off.
        if (!isBookingActive) {
            LOGGER.debug("updateWalkingPathToPickup No need to update path");
            return;
        }
        // When no location is passed in, the map's own location is tried. A failure there is
        // logged and the request is skipped, and it is skipped offline too.
        if (currentLocation == null) {
            try {
                LOGGER.debug("updateWalkingPathToPickup currentLoc == null");
                initMapFragment();
                Location myLocation = googleMap.getMyLocation();
                if (myLocation != null) {
                    currentLocation = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                }
            } catch (Exception e) {
                LOGGER.debug("updateWalkingPathToPickup Unable to get my location from map");
            }
        }
        LOGGER.debug("updateWalkingPathToPickup WALKIN_PATH: current loc" + (currentLocation == null ? "not known"
                : currentLocation.latitude + "," + currentLocation.longitude));
        if (ConnectivityUtils.isConnected(this) && currentLocation != null) {
            // The pickup goes through the camera controller when one exists; otherwise the raw
            // pickup is used.
            LatLng pickupPosition = getMapCameraController() != null ? getMapCameraController().resolvePickupLocation(pickup) : pickup;
            LOGGER.debug("updateWalkingPathToPickup making walking path request");
            routeViewModel.getRouteProvider().requestWalkingRoute(this, new RouteRequest(currentLocation, pickupPosition));
        }
    }

    protected void openSearchForDriverActivity(
            Long proposalId,
            final RideSupplier rideSupplier,
            boolean isViaVanWaitingForDriver,
            boolean isArtificialWait, boolean canCancel, boolean startHeartbeat) {

        LOGGER.debug("HB_ISSUE, openSearchForDriverActivity, startSendingHeartbeat = " + startHeartbeat);
        // isCheckingDirections guards against opening the screen twice. It is set here and not
        // cleared in this method. When the screen is not opened, proposal clicks are enabled again
        // so the user can retry.
        if (addressFlowActive && !isCheckingDirections) {
            isCheckingDirections = true;
            final Intent intent = new Intent(this, SearchingForDriverActivity.class);
            intent.putExtra("proposalId", proposalId);
            intent.putExtra("rideSupplier", rideSupplier);
            intent.putExtra("isViaVanWaitingForDriver", isViaVanWaitingForDriver);
            intent.putExtra("isArtificialWait", isArtificialWait);
            intent.putExtra("rideCost", pendingAddressText);
            intent.putExtra("etaDescription", dropoffPlaceName);
            intent.putExtra("pickupLocation", lastRequestId);
            intent.putExtra("bookingPickupHeader", bookingPickupHeader);
            intent.putExtra("bookingEtaHeader", bookingEtaHeader);
            intent.putExtra("bookingCostHeader", bookingCostHeader);
            intent.putExtra("canCancelRide", canCancel);
            intent.putExtra("start_sending_heartbeat", startHeartbeat);

            // The splash flag is handed on once and removed, so a later launch from this activity
            // does not pass it again.
            if (getIntent().getBooleanExtra("startFromSplash", false)) {
                intent.putExtra("startFromSplash", true);
                getIntent().removeExtra("startFromSplash");
            }
            hideProgressLayout2();

            RelativeLayout rootBackgroundLayout = (RelativeLayout) findViewById(R.id.rlMapLayout);
            // A snapshot of the map layout is copied and shared through ViaRiderActivity, for the
            // next activity to use as its background.
            Bitmap fullBitmap = PhotoIntentUtils.captureLayout(rootBackgroundLayout);
            Bitmap resultBitmap = Bitmap.createBitmap(fullBitmap.copy(fullBitmap.getConfig(), true));

            ViaRiderActivity.setSharedBitmap(resultBitmap);
            LOGGER.debug("Starting intent SearchingForDriverActivity");
            // Request code 9 identifies this launch when its result comes back.
            startActivityForResult(intent, 9);
            overridePendingTransition(R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit);
        } else {
            LOGGER.debug("BOOK_FLOW, enable confirm proposal button, openSearchForDriverActivity");
            enableProposalClicks(true);
        }
    }

    private void requestDropoffUpdate(ServicePolygon vehicleAreaFromDropoff, ResponseListener<ManualSelectionWhitelistsResponse> onSuccessListener, ManualSelectionErrorListener errorListener) {
        withAuthCredentials(new ActionCallback<Credentials2>() {
            @Override
            public void call(final Credentials2 credentials) {
                showProgressLayout2();
                new ManualSelectionRequest(
                        credentials,
                        vehicleAreaFromDropoff.getId(),
                        getCityId2(),
                        createRequestHeaders(),
                        LocationType.DROPOFF,
                        onSuccessListener,
                        errorListener).send();
            }
        });
    }

    private ServicePolygon findContainingZone(LatLng location, List<ServicePolygon> servicePolygons) {
        // Null or empty input gives null, meaning no zone.
        if(location==null || servicePolygons==null || servicePolygons.isEmpty()) {
            return null;
        }

        //First use the  zones that are preferred
        for (ServicePolygon servicePolygon : servicePolygons) {
            if (isPreferredZone(servicePolygon) && PolyUtil.containsLocation(location, servicePolygon.getGoogleTypLatLngList(), false)) {
                return servicePolygon;
            }
        }

        //if that did not find anything use the other zones
        for (ServicePolygon servicePolygon : servicePolygons) {
            if (PolyUtil.containsLocation(location, servicePolygon.getGoogleTypLatLngList(), false)) {
                return servicePolygon;
            }
        }

        return null;
    }

    private void submitTip(@Nullable Integer percentage,
                           @Nullable Integer rawAmount,
                           @Nullable String nonceValue,
                           @NonNull String creationMethod) {
        LOGGER.debug("POST RIDE TIPPING_DEBUG, selectedValue =  " + percentage);
        withAuthCredentials(credentials -> {
            // nonceValue is parsed as a decimal amount and turned into an int of hundredths,
            // truncated: "2.50" gives 250, "1.999" gives 199. A value that cannot be parsed throws
            // NumberFormatException.
            if (!TextUtils.isEmpty(nonceValue)) {
                addDisposable(createNonceRequest(
                        new PaymentRequestInfo((int) (Float.parseFloat(nonceValue) * 100), creationMethod, false, true),
                        PaymentAction.TIP,
                        null
                ).onFinished(() -> {
                    hideProgressLayout2();
                    if (isDialogShowing()) {
                        alertDialog.setFeedbackInputShown(false);
                        alertDialog.dismissSafely();
                    }
                }).onResult(nonce -> sendTipRequest(credentials, percentage, rawAmount, nonce.orElse(null)),
                        error -> {
                            LOGGER.error("Unable to generate nonce");
                            // No alert for a null error, or for a NonceCreationException that
                            // still carries a nonce.
                            if (error == null || (error instanceof NonceCreationException && ((NonceCreationException)error).getNonce()!=null)) return;
                            DialogUtils.showAlert(this, getString(R.string.gpay_regular_error));
                        }));
            } else {
                if (isDialogShowing()) {
                    alertDialog.setFeedbackInputShown(false);
                    alertDialog.dismissSafely();
                }
                sendTipRequest(credentials, percentage, rawAmount, null);
            }
        });
    }

    private void sendTipRequest(@NonNull Credentials2 credentials,
                                @Nullable Integer percentage,
                                @Nullable Integer rawAmount,
                                @Nullable PaymentNonce nonce) {
        new TipRequest(
                credentials,
                getCityId2(),
                createRequestHeaders(),
                rawAmount != null ? null : percentage,
                rawAmount,
                nonce,
                success -> {
                    LOGGER.debug("POST RIDE TIPPING_DEBUG, response = " + success);
                    if (isDialogShowing()) {
                        alertDialog.dismissSafely();
                    }
                },
                error -> {
                    // On failure the dialog stays open and its submit button is enabled again so
                    // the user can retry.
                    if (isDialogShowing()) {
                        alertDialog.enableSubmitButton();
                    }
                    LOGGER.error("POST RIDE TIPPING_DEBUG, error = " + error);
                    if (error != null) showErrorDialog(error, null);
                }
        ).send();
    }
}
