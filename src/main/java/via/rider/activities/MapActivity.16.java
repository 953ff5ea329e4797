package via.rider.activities;

import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.activities.route.viewmodel.RouteViewModel;
import via.rider.components.MapWrapperLayout;
import via.rider.components.map.PassengersBubble;
import via.rider.components.support.TripSupportButton;
import via.rider.controllers.MarkerController;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.map.RideRouteMap;
import via.rider.dialog.BaseSelectionDialog;
import via.rider.dialog.RateRideDialog;
import via.rider.fragments.MapFragment;
import via.rider.frontend.entity.auth.Credentials2;
import via.rider.frontend.ride.model.LabeledLocation;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.CancelRideByIdRequest;
import via.rider.frontend.request.GetPoiRequest;
import via.rider.frontend.request.GetProfileRequest;
import via.rider.frontend.request2.PoiTypesRequest;
import via.rider.frontend.request.geocode.GeocodeRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.FeedbackParamsResponse;
import via.rider.frontend.response.GeocodeResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.interfaces.ActivityLifecycleAware;
import via.rider.interfaces.AnimationFinishedCallback;
import via.rider.interfaces.ApiClientCallback;
import via.rider.interfaces.DrawerItemSelectedListener;
import via.rider.interfaces.GeocodeCallback;
import via.rider.interfaces.LocationResultCallback;
import via.rider.interfaces.MapInteractionListener;
import via.rider.callbacks.BoundsCallback;
import via.rider.model.AddressSet;
import via.rider.model.HistoryAddress;
import via.rider.model.LocationAnalytics;
import via.rider.model.PinType;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.RideState;
import via.rider.model.TripPointType;
import via.rider.repository.AppsFlyerEventsRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.PoiRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.TravelReasonRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.DialogUtils;
import via.rider.util.GeoUtils;
import via.rider.util.PoiUtils;
import via.rider.util.SessionLogoutUtils;
import via.rider.util.address.AddressRequestParams;
import via.rider.util.address.resolver.AddressResolver;

public class MapActivity extends AddressSearchActivity implements DrawerItemSelectedListener, MapFragment.Listener,
        MapInteractionListener, BoundsCallback, ActivityLifecycleAware
{
    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);

    protected PassengersBubble passengersBubble;
    protected MarkerController bookingController;
    public boolean dropoffSuggestionsVisible = true;
    protected String destinationAddress;
    private AppsFlyerEventsRepository appsFlyerEventsRepository;
    TravelReasonRepository travelReasonRepository;
    private EmailVerificationRepository emailVerificationRepository;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    RateRideDialog alertDialog;
    protected ToolbarController rideController;
    private LastFeedbackRepository lastFeedbackRepository;
    private RideRouteMap cameraPaddingController;
    protected RideProposalRepository rideProposalRepository;
    protected UserHelpInfoRepository userHelpInfoRepository;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    private TripSupportButton tripSupportButton;
    private LocationCallback locationCallback;

    private boolean awaitingResult;
    private boolean dropoffSelected;
    List<LabeledLocation> nearbyVehicles;

    private String pendingAddressText;
    protected Integer destinationPolygonId;
    private RouteViewModel routeViewModel;

    private Optional<String> pendingValue = Optional.empty();
    private boolean bookingRequested = false;
    protected boolean pickupConfirmed = false;
    protected boolean dropoffConfirmed = false;
    private TripPointType addressType = TripPointType.PICKUP;
    private boolean zoomModeActive = false;
    private String originFavoriteLabel = "N/A";
    private String destinationFavoriteLabel = "N/A";
    private boolean autoRefresh = true;
    private volatile boolean requestInFlight = false;
    protected boolean dropoffInfoShown = false;
    private boolean autocompleteZoomSuppressed = false;
    private boolean isCameraAutoFollow = true;
    protected boolean autoZoomEnabled = false;
    protected LocationAnalytics locationAnalytics = new LocationAnalytics();
    protected boolean rideDetailsRequested = false;
    protected boolean bookingInProgress2 = false;
    protected boolean isPickupChanged = false;
    private boolean heartbeatPaused = false;
    protected boolean walkingPathShown = false;
    private boolean heartbeatStopped = false;
    private Runnable delayedTask = new DelayedTask(this);
    private boolean isResumeRefreshPending = false;

    // Provides the already known address text for a pin type
    private AddressResolver addressResolver2 = new AddressResolver() {
        @Override
        public String getKnownAddress(PinType pinType) {
            switch (pinType) {
                case PICKUP:
                    return getPickupDropoffAddressController().getPickupAddressText();
                case DROPOFF:
                    return getPickupDropoffAddressController().getDropoffAddressText();
                default:
                    return null;
            }
        }
    };


    protected interface DialogActionListener {
        void onConfirm();
        void onCancel2();
    }

    protected class CancelRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            getErrorHandler().onCancelRideError(error);
            hideProgress();
            // The auth and error-dialog handling only runs while a passengers bubble marker
            // exists. The adapter reset and the booking state change below run in every case.
            if (getGoogleMapController2().getPassengersBubbleMarker() != null) {
                try {
                    // Rethrowing the error lets the catch clauses below dispatch on its runtime
                    // type. AuthError has to be caught before APIError, since the APIError clause
                    // would otherwise take it.
                    throw error;
                } catch (final AuthError e) {
                    AuthErrorHandler.handleAuthError(MapActivity.this, e);
                } catch (final APIError e) {
                    LOGGER.debug("Cancel ride error");
                    showErrorDialog(e, null);
                }
            }
            ridesAdapter.setItems(null);
            bookingController.setState(1);
        }
    }

    class BookFlowErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(final APIError error) {
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 19");
            enableViewsAfterPickupDropoffSet();
            // The active request is cleared before handling so that a new booking request can be
            // started after any error.
            activeRequest = null;
            try {
                // Rethrowing sorts the error by type. AuthError is caught first, then TException,
                // then any other APIError, so the more specific clauses must stay above the
                // general one.
                throw error;
            } catch (final AuthError e) {
                AuthErrorHandler.handleAuthError(MapActivity.this, e);
            } catch (final TException e) {
                // A TException with an empty message is dropped without a dialog and without
                // resetting the ride.
                if (!TextUtils.isEmpty(e.getMessage())) {
                    resetIfNotAccepted();
                    showErrorDialog(e, null);
                }
            } catch (final APIError apiError) {
                handleError(null, null);
            }
        }
    }


    
    protected void showRateYourRideDialog(final FeedbackParamsResponse feedbackParamsResponse, RideFeedbackParcel rider)
    {
        // Returns early when a rating dialog is already showing or the activity is finishing. This
        // keeps two dialogs from stacking and avoids showing a window on a dying activity.
        if ((alertDialog != null && alertDialog.isShowing()) || isFinishing())
        {
            LOGGER.debug(String.format("showRateYourRideDialog: isFinishing = %1$s, mRateYourRideDialog != null && mRateYourRideDialog.isShowing() = %2$s",
                    isFinishing(), alertDialog != null && alertDialog.isShowing()));
            return; // don't show the dialog if we are being destroyed
        }

        // The ride id is stored as the last reviewed ride before the dialog is shown.
        lastFeedbackRepository.setLastRideId(rider.getRideId());
        alertDialog = new RateRideDialog(this, feedbackParamsResponse, new RideReviewListener(this, rider));
        // The dialog cannot be dismissed with back or an outside tap, so the rider must answer
        // through the dialog's own actions.
        alertDialog.setCancelable(false);
        alertDialog.setRideId(rider.getRideId());
        // Finishing is checked again right before show(), and the impression event is logged only
        // when the dialog is actually shown.
        if (!isFinishing())
        {
            LOGGER.debug("showRateYourRideDialog: showing");
            alertDialog.show();

            // The double-brace map is an anonymous HashMap subclass that keeps a reference to this
            // activity. It also requires tripSupportButton to be non-null at this point.
            EventsLogger.logCustomProperty("ride_review_impression", MParticle.EventType.Other, new HashMap<String, String>()
            {{
                put("ride_id", String.valueOf(rider.getRideId()));
                put("live_support_icon_state", MapActivity.this.tripSupportButton.getIconStateForMParticle());
            }});
        }
    }

    @Override
    public void onCameraChanged(@NonNull CameraPosition cameraPosition)
    {
        super.onCameraChanged(cameraPosition);

        mapWrapperLayout.updateTalkBack();

        //update bounds for camera padding
        if (cameraPaddingController != null && mapWrapperLayout != null) {
            final Rect infoWindowRect = mapWrapperLayout.getInfoWindowRect();
            final Rect passengersBubbleRect = mapWrapperLayout.getMarkerBounds(getGoogleMapController2().getPassengersBubbleMarker());
            final Rect onScreenMarkerRect = mapWrapperLayout.getMarkerBounds(getGoogleMapController2().getOnScreenMarker());
            final Rect fixedMarkerRect = mapWrapperLayout.getMarkerBounds(getGoogleMapController2().getFixedMarker());

            final List<Rect> bubbles = new ArrayList<>();
            if (infoWindowRect != null)
                bubbles.add(infoWindowRect);

            if (fixedMarkerRect != null)
                bubbles.add(fixedMarkerRect);

            if (passengersBubbleRect != null)
                bubbles.add(passengersBubbleRect);

            if (onScreenMarkerRect != null)
                bubbles.add(onScreenMarkerRect);

            cameraPaddingController.setBubbleBounds(bubbles.toArray(new Rect[bubbles.size()]));
        }

        // While the rider can still set a pickup or dropoff, the overlay is refreshed for a centre
        // pin outside the service area. Otherwise the map is resumed.
        if(canSetPickupDropoff() )
        {
            if(!isLocationInServiceArea(getGoogleMapController2().getCenterMarker().getPosition()))
            {
                refreshMapOverlay();
            }
            else
            {
                onMapResumed();
            }
        }

        if (bookingController != null && getGoogleMapController2() != null && cameraPosition != null && cameraPosition.target != null) {
            final LatLng lastTarget;
            // The vehicle query centres on the pin while pickup and dropoff can be set, and on the
            // camera target otherwise.
            if (canSetPickupDropoff()) {
                lastTarget = getGoogleMapController2().getCenterMarker().getPosition();
            } else {
                lastTarget = cameraPosition.target;
            }

            getGoogleMapController2().requestNearbyVehicles(lastTarget, new LocationResultCallback() {
                @Override
                public void onResult(boolean success) {
                    // The service area is checked again when the nearby-vehicles result arrives,
                    // because the pin may have moved while the request was pending.
                    if (success) {
                        passengersBubble.setText(bookingController.getPassengersText());
                        if (canSetPickupDropoff())
                        {
                            if (isLocationInServiceArea(lastTarget)) {
                                onMapResumed();
                            } else {
                                refreshMapOverlay();
                            }
                        }
                    } else {
                        if (canSetPickupDropoff() && !isLocationInServiceArea(lastTarget)) {
                            refreshMapOverlay();
                        }
                    }

                    // The booking controller is told about every result, whether it succeeded or
                    // failed.
                    bookingController.onNearbyVehiclesResult(success);
                }
            }, RideSupplier.SHARED_TAXI, RideSupplier.FLEX, RideSupplier.VIA, RideSupplier.VIA_EXPRESS,
                    RideSupplier.VIA_PRIVATE);
        }
    }

    /**
     * Sends a {@link CancelRideByIdRequest} request.
     */
    protected void sendRideDetailsRequest(boolean subscribe, int updateTypes)
    {
        // The request takes the ride id from the ride repository and passes null when no ride id
        // is stored.
        withAuthCredentials(_credentials2 -> new CancelRideByIdRequest(_credentials2, getRiderId(),
                rideRepository.getRideId().orElse(null), getCityId(), getRideOptionsModel(),
                new CancelRideResponseListener(subscribe, updateTypes), new CancelRideErrorListener()).send());
    }

    /**
     * Runs the callback with the stored auth credentials, or logs the user out if there are none.
     *
     * @param credentialConsumer Method with one duty: utilize the passed credentials.
     */
    protected void withAuthCredentials(ActionCallback<Credentials2>
                                               credentialConsumer)
    {
        // While camera auto-follow is on, every credentialed request first cancels the booking and
        // resets the expense code. This also happens before the credential check, so it runs even
        // when the user is then logged out.
        if (isCameraAutoFollow){
            cancelBooking();
            getExpenseCodeController().reset();
            LOGGER.debug("BOOK_FLOW, no button 2");
        }


        // With no stored credentials the consumer is never called. Heartbeats stop and the session
        // is logged out.
        final Optional<Credentials2> credentialsOptional = credentialsStore.getCredentials();
        if (credentialsOptional.isPresent())
        {
            credentialConsumer.call(credentialsOptional.get());
        }
        else
        {
            LOGGER.debug(String.format("auth credentials not found"));
            stopHeartBeat();

            SessionLogoutUtils.logout(this);
        }
    }

    @Override
    public void onApiClientConnectionFailed(ConnectionResult connectionResult) {
        super.onApiClientConnectionFailed(connectionResult);
        stopWalkingPathUpdates();
        LOGGER.debug("BOOK_FLOW, onApiClientConnectionFailed");

    }

    @Override
    public void onApiClientConnected(Bundle bundle) {
        super.onApiClientConnected(bundle);
        LOGGER.debug("CHECK_CURRENT_LOCATION, onApiClientConnected, mIsFirstEntryFlag = " + autoRefresh);

        if (ConnectivityUtils.isConnected(this)) {
            // The passengers bubble position is turned into a location string. It is null when
            // there is no map controller or no bubble marker.
            final String googlePlaceId = getGoogleMapController2() != null && getGoogleMapController2().getPassengersBubbleMarker() != null ?
                    GeoUtils.toLocationString(getGoogleMapController2().getPassengersBubbleMarker().getPosition()) : null;

            refreshMapData(googlePlaceId, new ApiClientCallback() {
                @Override
                public void onFinished(final boolean isRefreshFinished) {
                    // Nothing below runs without auth credentials, including the first location
                    // check and the POI request.
                    if (getAuthCredentials() != null) {
                        // The first successful connection clears autoRefresh, checks the current
                        // location and fetches the ride status. Later connections only resume the
                        // heartbeat.
                        if (autoRefresh) {
                            autoRefresh = false;
                            checkCurrentLocation(true);
                            fetchRideStatus(new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
                        } else {
                            // The heartbeat resumes in every state except REQUESTED_RIDE.
                            // ACCEPTED_RIDE leads to the same call as the other branch.
                            if (rideState == RideState.ACCEPTED_RIDE) {
                                resumeHeartbeat();
                            } else if (rideState != RideState.REQUESTED_RIDE) {
                                resumeHeartbeat();
                            }
                        }
                        final PoiRepository poiRepository = new PoiRepository();
                        // POIs are refetched unless the rider is choosing a dropoff and POIs are
                        // already cached.
                        if (!TripPointType.DROPOFF.equals(addressType) || ListUtils.isEmpty(poiRepository.getMapPoiList())) {
                            requestPoiOverlay(poiRepository);
                        }
                    }
                }
            }, new RequestFailureInvestigation(MapActivity.class, "onApiClientConnected"));
        } else {
            // Offline, only the location check runs. The map data refresh and the POI fetch are
            // skipped.
            checkCurrentLocation(true);
        }

        // A pending resume refresh restarts walking-path updates with a stop, then a start, and
        // clears the flag in between so the restart happens only once.
        if (isResumeRefreshPending) {
            stopWalkingPathUpdates();
            isResumeRefreshPending = false;
            startWalkingPathUpdates();
        }
    }
    private void setDropoffAfterAnimation(LatLng latLng, String userSelection) {
        // disable map gestures until the animation finishes
        mapWrapperLayout.setGesturesEnabled(false);
        requestAddress(latLng, userSelection, true,
                13, new AnimationFinishedCallback() {
                    @Override
                    public void onAnimationFinished() {
                        LOGGER.debug("Animation finished after dropoff selected");
                        onDropoffSet(new AddressSet(userSelection, userSelection, userSelection));
                        setSearchText(getGoogleMapController2().getAddressText());
                        mapWrapperLayout.setGesturesEnabled(true);
                    }
                });
    }

    public void setSearchText(String text) {
        getAcceptedProposalController().setText(text);
    }


    private void requestPoiOverlay(@NonNull final PoiRepository poiRepository)
    {
        if (clientConfig.isShowPoiOverlay()) {
            // The POI fetch runs only when the client config enables the overlay. It is retried up
            // to 10 times.
            new GetPoiRequest(new PoiTypesRequest(getAuthCredentials(), getRiderId().longValue(), getCityId(), poiRepository.getAvailablePoiTypes()), poiResponse ->{
                LOGGER.info("getPoiRequest:poiResponse: "+ poiResponse.toString());
                poiRepository.onGetPoiResponse(poiResponse); }

            , error -> {
                try{
                    throw error;
                } catch (final AuthError e){
                    AuthErrorHandler.handleAuthError(this, e);
                } catch (Exception e){
                    LOGGER.error("getPoiRequest:error",error);

                    }
                }).setRetryPolicy(RetryPolicy.newBuilder().withMaxRetries(10).build()).send();
        }
    }

    public void onDropoffSet(final AddressSet addr) {
        // The pending selection is cleared first so that a stale search choice cannot be applied
        // to this dropoff.
        pendingSelection = null;
        LOGGER.debug("1CLICK_STEP2, Dropoff pressed");
        if (getPickupDropoffAddressController().isSearchOpen()) {
            closeSearch(true);
        }

        bookingInProgress2 = false;
        isPickupChanged = false;

        LatLng destination = getGoogleMapController2().getCameraTarget();
        PoiEntity poiEntity = getGoogleMapController2().getPoiAt(destination);

        // Save the zone id of the destination
        destinationPolygonId = ObjectUtils.resolveOrNull(() -> getGoogleMapController2().polygons.findPolygon(destination, true).getId());

        // A public transit timetable POI at the destination opens its timetable instead of setting
        // a dropoff. The zone id above has already been saved at this point.
        if(PoiUtils.isOfType(poiEntity, "public_transit_timetable"))
        {
            openPublicTransportTimetable(poiEntity);
            return;
        }

        // Returns and re-enables the views when the dropoff has not been set yet, for example
        // while the camera is still moving to it.
        if (!getPickupDropoffAddressController().isDropoffSet()) {
            LOGGER.debug("BOOK_FLOW, Dropoff is not set yet (e.g., camera is not moved to dropoff yet)");
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 15");
            enableViewsAfterPickupDropoffSet();
            return;
        }

        if (dropoffSuggestionsVisible) {
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 6");
            locationAnalytics.setDropoffSource("automatic_pin_move");

            // the chosen dropoff is far from the permitted polygon
            double distanceFromNearestPinMeters = GeoUtils.getDistanceMeters(getPermittedPolygonByLocation(getGoogleMapController2().getCameraTarget()));
            // The threshold is 1E06 metres, which is 1000 km. Only a dropoff farther than that
            // from the permitted polygon is rejected here.
            if (distanceFromNearestPinMeters > 1E06) {
                showDropoffOutOfAreaDialog();
                enableViewsAfterPickupDropoffSet();
                return;
            }

            dropoffSuggestionsVisible = true;
        }

        bookingController.setVisibility(View.GONE);
        getPickupDropoffButtonsController().setButtonsEnabled(false);

        // Offline, the dialog is shown and both the top views and the buttons are re-enabled,
        // undoing the disabling done just above.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, null);
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 7");
            enableViewsAfterPickupDropoffSet();
            getPickupDropoffButtonsController().setButtonsEnabled(true);
            return;
        }


        // The map is made non-interactive while the dropoff is resolved.
        MapFragment mapFragment = mapFragmentHost;
        if (mapFragment != null) {
            mapFragment.setInteractive(false);
        }

        LOGGER.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 5");
        disableViewsWhilePickupDropoff();

        if (canSetPickupDropoff()) {
            LOGGER.debug("CHECK_DO_ISSUE, isInAutocompleteZoomMode()");
            getPickupDropoffAddressController().setAutocompleteZoomMode(false);
            refreshMapOverlay();
        } else {
            LOGGER.debug("CHECK_DO_ISSUE, setDestinationMarker = " + getGoogleMapController2().getCameraTarget());
            getGoogleMapController2().setDestinationMarker(getGoogleMapController2().getCameraTarget());
            getGoogleMapController2().getCenterMarker().setVisible(false);
        }
        // An empty address is resolved from the camera target through the resolver, which reuses
        // the already known pickup or dropoff text. A non-empty address goes straight to the
        // listener.
        if (TextUtils.isEmpty(addr.getAddress())) {
            LOGGER.debug("duplicate address investigation! onSetDropoffBlocking() latLng: cameraTarget: " + getGoogleMapController2().getCameraTarget());
            final AddressRequestParams params = new AddressRequestParams(getGoogleMapController2().getCameraTarget(), PinType.DROPOFF,
                    getGeofenceId(getServicePolygonAtCamera()), new DropoffAddressListener());
            LOGGER.debug("onSetDropoffBlocking() calling resolveAddress with params " + params);
            resolveAddress(params, addressResolver2);
        } else {
            new DropoffAddressListener().onAddressResolved(addr);
        }
    }

    @Override
    protected void onLocationSelected(final LatLng latLng, final String id, final String description) {
        // Favorite markers are checked before POI markers, so a point that is both is handled as a
        // favorite.
        if (getGoogleMapController2().isFavoriteMarker(latLng)) {
            // favorite marker selected
            LOGGER.debug("onMarkerSelected() favorite marker selected: " +
                    "LatLng: " + latLng + " markerId: " + id + " address: " + description);

            if (autoZoomEnabled)
                refreshMapState();

            if (dropoffInfoShown)
                stopMapUpdates();

            if(canSetPickupDropoff())
                onMapResumed();

            setSearchText(getGoogleMapController2().getAddressText());
            dropoffSuggestionsVisible = false;

            // A favorite outside the permitted zone still updates the search text and hides the
            // suggestions, but it sets neither pickup nor dropoff.
            if (getGoogleMapController2().isInPermittedZone(latLng)) {
                LOGGER.debug("onMarkerSelected() location in permitted zone");
                int markerIndex = getGoogleMapController2().getFavoriteIndex(id);
                locationAnalytics.onFavoriteSelected(markerIndex, addressType);
                if (getRideStatusType().equals(TripPointType.PICKUP)) {
                    LOGGER.debug("onMarkerSelected() favorite: locationSelectionState is PICKUP");
                    setOriginAddress(new AddressSet(description, description, description));
                }
                setPickupOrDropoff(latLng, description);
            }
        } else if (getGoogleMapController2().isPoiMarker(latLng)) {
            LOGGER.debug("onMarkerSelected() poi marker selected: " +
                    "LatLng: " + latLng + " markerId: " + id + " address: " + description);

            PoiEntity entity = getGoogleMapController2().getPoiMarkerEntity(latLng);
            // In dropoff mode a timetable POI opens its timetable at once, without the selection
            // dialog.
            if(addressType == TripPointType.DROPOFF && PoiUtils.isOfType(entity, "public_transit_timetable"))
            {
                openPublicTransportTimetable(entity);
                return;
            }

            getGoogleMapController2().showPoiSelection(latLng, addressType, new BaseSelectionDialog.PoiSelectionListener() {
                @Override
                public void onPoiSelected() {
                    // The POI entity is read again when the selection happens, because it may
                    // differ from the entity read before the dialog opened. A null entity falls
                    // back to the marker's description.
                    PoiEntity poiEntity = getGoogleMapController2().getPoiMarkerEntity(latLng);
                    switch (addressType) {
                        case PICKUP:
                            LOGGER.debug("onMarkerSelected() poi: locationSelectionState is PICKUP");
                            locationAnalytics.setPickupSource("poi");
                            awaitingResult = getGoogleMapController2().isSelectedPoi(latLng);
                            if (poiEntity != null) {
                                setOriginAddress(new AddressSet(poiEntity.getDescription(), poiEntity.getDescription(), poiEntity.getDescription()));
                            }
                            setPickupOrDropoff(latLng, poiEntity != null ? poiEntity.getDescription() : description);
                            break;

                        case DROPOFF:
                            LOGGER.debug("onMarkerSelected() poi: locationSelectionState is DROPOFF");
                            locationAnalytics.setDropoffSource("poi");
                            dropoffSelected = getGoogleMapController2().isSelectedPoi(latLng);
                            if (poiEntity != null) {
                                setDestination(new AddressSet(poiEntity.getDescription(), poiEntity.getDescription(), poiEntity.getDescription()));
                            }

                            if(PoiUtils.isOfType(poiEntity, "public_transit_timetable"))
                            {
                                openPublicTransportTimetable(poiEntity);
                            }
                            else
                            {
                                setPickupOrDropoff(latLng, poiEntity != null ? poiEntity.getDescription() : description);
                            }

                            break;
                    }
                }
                @Override
                public void onNothingSelected() {
                    setSearchText(getGoogleMapController2().getAddressText());
                    // When nothing is selected, the pin for the current address type is reset. The
                    // flags record whether this POI is still the selected one.
                    switch (addressType) {
                        case PICKUP:
                            LOGGER.debug("onMarkerSelected() onNothingSelected() mLocationSelectionState is PICKUP");
                            resetPickup(false, false);
                            awaitingResult = getGoogleMapController2().isSelectedPoi(latLng);

                            break;
                        case DROPOFF:
                            LOGGER.debug("onMarkerSelected() onNothingSelected() mLocationSelectionState is DROPOFF");
                            resetDropOff2(false);
                            dropoffSelected = getGoogleMapController2().isSelectedPoi(latLng);
                            break;
                    }
                }
            });
        }
    }

    private void updateFavoriteLabel(final LatLng latLng, final TripPointType type)
    {
        final HistoryAddress favorite = FavoritesAddressRepository.getInstance().getFavorite(latLng.latitude, latLng.longitude);
       if(TripPointType.PICKUP == type)
       {
           // "N/A" is stored when there is no favorite at these exact coordinates or when the
           // favorite has an empty name.
           this.originFavoriteLabel = favorite != null && !TextUtils.isEmpty(favorite.getName()) ? favorite.getName() : "N/A";
           LOGGER.debug("CHECK_MPARTICLE, origin fav label = " + this.originFavoriteLabel);
       }
       else if(TripPointType.DROPOFF == type)
       {
           this.destinationFavoriteLabel = favorite != null && !TextUtils.isEmpty(favorite.getName()) ? favorite.getName() : "N/A";
           LOGGER.debug("CHECK_MPARTICLE, destination fav label = " + this.destinationFavoriteLabel);
       }
    }

    private boolean isAccurateEnough(Location location, int desiredAccuracy) {
        // A null location never counts as accurate. Accuracy is in metres, and lower is better, so
        // 8 passes for a desired accuracy of 10 and 12 does not.
        return location != null && location.getAccuracy() <= desiredAccuracy;
    }

    /**
     * @param investigation failure investigation to add to retry if error
     */
    private void fetchRideStatus(@NonNull RequestFailureInvestigation investigation) {
      fetchRideStatusThen(investigation,null);
    }

    /**
     * @param investigation failure investigation to add to retry if error
     * @param callback optional callback for response
     */
    private void fetchRideStatusThen(@NonNull RequestFailureInvestigation investigation,
                                             @Nullable ResponseListener<AccountResponse> callback) {
        new GetProfileRequest(getAuthCredentials(), getRiderId(), getCityId(),
                false,
                response -> {
                    // The account is updated first, then the services are notified, and only then
                    // is the optional callback run.
                    ViaRiderApplication.getInstance().getDataComponent().updateAccount(response);
                    ViaRiderApplication.getInstance().getServiceComponent().onAccountReceived(response);
                    if (callback != null) {
                        callback.onResponse(response);
                    }
                }, error -> {
            getErrorHandler().onProfileError(error);
            rideController.onProfileError(error);
            if (callback != null) {
                // On failure the callback gets null, so callers must handle a null response.
                callback.onResponse(null);
            }
        }
        )
                .setFailureInvestigation(investigation)
                .send();
    }

    @Override
    public void onMapTouch() {

        if (getGoogleMapController2() != null) {
            if (canSetPickupDropoff() && !autocompleteZoomSuppressed) {
                getGoogleMapController2().exitAutocompleteZoom(this);
                LOGGER.debug("AUTOCOMPLETE_ZOOM, onMapTouch");
                getPickupDropoffAddressController().setAutocompleteZoomMode(false);
                updateDestinationView();
            }
            // A suppressed autocomplete zoom skips exactly one touch and then turns the
            // suppression off.
            if (autocompleteZoomSuppressed)
                autocompleteZoomSuppressed = false;
        }
    }

    private void geocodeAddress(String placeDescription, final GeocodeCallback callback) {

        new GeocodeRequest(placeDescription, getString(dc.micro_transit.R.string.string_google_maps_api_key)).createRequest(new ResponseListener<GeocodeResponse>() {
            @Override
            public void onResponse(GeocodeResponse response) {
                // With a null callback the response is dropped.
                if (callback != null) {

                    // Only the first geocoded result is used. A missing response, an empty list or
                    // missing geometry resolves to null, and so does any request error.
                    if (response != null && response.getGeocodedAddressList() != null &&
                            !response.getGeocodedAddressList().isEmpty() && response.getGeocodedAddressList().get(0) != null &&
                            response.getGeocodedAddressList().get(0).getGeometry() != null) {
                        callback.onLocationResolved(GeoUtils.toLatLng(response.getGeocodedAddressList().get(0).getGeometry().getLocation()));
                    } else
                        callback.onLocationResolved(null);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(APIError error) {
                if (callback != null)
                    callback.onLocationResolved(null);
            }
        }).send();
    }

}
