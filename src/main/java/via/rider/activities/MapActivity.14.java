package via.rider.activities;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.mparticle.MParticle;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import dc.micro_transit.R;
import via.rider.AppConstants;
import via.rider.ViaRiderApplication;
import via.rider.components.PermissionDialog;
import via.rider.config.MarkerIconType;
import via.rider.controllers.MarkerController;
import via.rider.controllers.PickupDropoffPresenter;
import via.rider.controllers.ProposalButtonsController;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.dialog.EtaDelayDialog;
import via.rider.dialog.SuggestionsDialog;
import via.rider.eventbus.event.AcceptedProposalResponseEvent;
import via.rider.eventbus.event.PanelState;
import via.rider.eventbus.event.RideStage;
import via.rider.fragments.FragmentHost;
import via.rider.frontend.entity.auth.Credentials2;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.entity.geocoding.Geometry;
import via.rider.frontend.ride.model.BookingMode;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.ProposalRequest;
import via.rider.frontend.request.ValidatePrescheduledRecurringSeriesRideRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PopupResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.ActivityLifecycleAware;
import via.rider.listeners.AddressResultCallback;
import via.rider.listeners.ApiClientCallback;
import via.rider.listeners.DrawerItemSelectedListener;
import via.rider.listeners.LoadingListener;
import via.rider.callbacks.BoundsCallback;
import via.rider.bus.AppConfig;
import via.rider.bus.RideFlags;
import via.rider.bus.TimeslotLoader;
import via.rider.model.AddressModel;
import via.rider.model.AddressSet;
import via.rider.model.HistoryAddress;
import via.rider.model.LocationAnalytics;
import via.rider.model.RideState;
import via.rider.model.StopType;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.util.GeoUtils;
import via.rider.util.KioskTimeoutManager;
import via.rider.util.RideLogger;
import via.rider.util.DialogUtils;
import via.rider.util.address.AddressRequestParams;
import via.rider.util.address.resolver.AddressFormatter;
import via.rider.util.address.resolver.AddressResolveRequest;
import via.rider.util.address.resolver.AddressResolver;
import via.rider.util.address.resolver.ResolverOptions;

public class MapActivity extends AddressSearchActivity implements
        DrawerItemSelectedListener, FragmentHost.FragmentCallback, LoadingListener, BoundsCallback,
        ActivityLifecycleAware {

    protected static final ViaLogger LOGGER =
            ViaLogger.getLogger(MapActivity.class);
    protected SuggestedProposalPresenter proposalController;
    protected View contentView;
    protected PickupDropoffPresenter mapController2;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected MarkerController bookingController;
    private RideCounterRepository rideCounterRepository;
    private ZoomTrackingRepository zoomTrackingRepository;
    private EmailVerificationRepository emailVerificationRepository;
    protected PermissionDialog currentDialog;
    private LastProposalInfoRepository lastProposalInfoRepository;
    private EtaDelayDialog etaDelayDialog;
    protected List<View> overlayViews;
    private SuggestionsDialog alertDialog2;
    private Optional<Announcement> pendingAnnouncement = Optional.empty();
    private boolean bookingInProgress = false;
    protected boolean addressFlowActive = false;
    protected boolean isResumed = false;
    protected boolean hasPickupAddress = true;
    protected boolean dropoffAddressAdded = true;
    protected boolean acceptingProposal = false;
    protected boolean isBookingInProgress = false;
    private boolean bookingRequested = false;
    @Nullable
    protected LatLng originLatLng;
    @Nullable
    protected LatLng destinationLatLng;
    protected String originAddress;
    protected String originAddressLine2;
    protected String dropoffLabel;
    protected LocationAnalytics locationAnalytics = new LocationAnalytics();
    protected int passengerCount = 0;
    protected boolean errorShown = false;
    protected boolean isPickupChanged = false;
    private boolean rideStatusChanged = false;
    private ProposalRequest proposalRequest;
    protected String currentAddress;
    ValidatePrescheduledRecurringSeriesRideRequest driverInfo;
    private String pendingDeeplinkId;
    protected ServicePolygon servicePolygon;
    protected Long proposalId;
    private LatLng lastHeartbeatLatLng;
    private LatLng lastDropoffLatLng;
    private PanelState bottomSheetState = PanelState.COLLAPSE;
    double mapZoomLevel;
    private AddressFormatter addressResolver2 = new AddressFormatter() {
        @Override
        public String format(StopType stopType) {
            // Other stop types return null.
            switch (stopType) {
                case PICKUP:
                    return getAddressBar().getPickupText();
                case DROPOFF:
                    return getAddressBar().getDropoffText();
            }

            return null;
        }
    };

    private TimeslotLoader locationHelper = new TimeslotLoader();
    private boolean awaitingResult;
    protected LatLng pickupLatLng;
    protected LatLng dropoffLatLng;
    protected Integer originPolygonId;
    protected Integer destinationPolygonId;
    protected BookingMode currentRide;

    protected interface DialogActionListener {
        void onConfirm();

        void onCancel2();
    }

    private class HeartbeatResponseListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse response) {
            processHeartBeatResponse2(response);
            forwardRideStatusToListeners(response, rideStatusChanged);
        }
    }

    public interface Action2 {
        void method();
    }

    protected class CancelRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            getVisibilityController().onError(error);
            hideProgress();
            // Without a city id no dialog is shown, but the passenger count is still reset below.
            if (getMapFragment().getCityId() != null) {
                try {
                    // Rethrowing the error lets the catch clauses pick the handler by type;
                    // AuthError must come before APIError or the auth branch would never be
                    // reached.
                    throw error;
                } catch (AuthError e) {
                    AuthErrorHandler.handleAuthError(MapActivity.this, e);
                } catch (APIError e) {
                    LOGGER.debug("Cancel ride error");
                    showErrorDialog(e, null);
                }
            }

            // The passenger count is reset to its stored default (null) and the controller to 1,
            // whatever the error was.
            passengerCountRepository.update(null);
            bookingController.setPassengerCount(1);
        }
    }

    public void setOriginAddress(AddressSet addressSet) {
        String defaultAddressBack = getString(R.string.pickup_default_address);

        // When the address equals the localized default pickup text, the stored origin fields are
        // cleared instead of holding that placeholder.
        if (defaultAddressBack.equals(addressSet.getDefaultAddress())) {
            clearOriginAddress();
            getAddressBar().setPickupAddress(defaultAddressBack);
        } else {
            originAddress = addressSet.getDefaultAddress();
            originAddressLine2 = addressSet.getShortAddress();
            dropoffLabel = addressSet.getProposalAddress();

            LOGGER.debug("ADDRESS_ISSUES, origin = " + originAddress + ", originShort = "
                    + originAddressLine2 + ", originForProposal = " + dropoffLabel);

            getAddressBar().setPickupAddress(originAddress);
        }

        // The proposal label is set even when the origin was cleared, so it may get the
        // dropoffLabel left over from an earlier address.
        if (proposalController.hasPickupLabel()) {
            proposalController.setPickupLabel(dropoffLabel);

            updateMapControllers();
        }
    }

    private void showEtaDelayDialog2(RideSupplier rideSupplier) {
        applyRideSupplier(rideSupplier, null);
    }

    protected void saveSuggestion(LatLng landmarkLatLng, String primary, String secondary) {
        if (landmarkLatLng == null) {
            return;
        }

        Location selectedLocation = new Location("");
        selectedLocation.setLatitude(landmarkLatLng.latitude);
        selectedLocation.setLongitude(landmarkLatLng.longitude);

        // Places close to a favorite are never written to history, so the favorite is not shown
        // twice as a suggestion.
        if (!isNotNearFavorite(selectedLocation)) {
            return;
        }

        // A null or empty primary text skips the whole update, so the history is neither pruned
        // nor added to.
        if (primary != null && !primary.isEmpty()) {
            List<HistoryAddress> history = addressHistory.getHistory();

            for (HistoryAddress addressModel : history) {
                Location existingLocation = new Location("");
                existingLocation.setLatitude(addressModel.getLatitude());
                existingLocation.setLongitude(addressModel.getLongitude());

                float distance = existingLocation.distanceTo(selectedLocation);

                // The history entry is dropped when it lies closer than this threshold to the new
                // one, so the list keeps only one entry per spot; the new address is added after
                // the loop.
                if (distance < AppConstants.sessionTimeoutSeconds.intValue()) {
                    LOGGER.debug("FILTER_SUGGESTIONS, DELETE, distance = " + distance + ", Description = "
                            + addressModel.getDescription());
                    addressHistory.delete(addressModel.getDescription());
                }
            }

            HistoryAddress addressModel = new HistoryAddress(landmarkLatLng.latitude, landmarkLatLng.longitude, primary, secondary);
            LOGGER.debug("FILTER_SUGGESTIONS, ADD, description = " + primary);
            addressHistory.add(addressModel);
        }
    }

    private void confirmCancelProposal(@Nullable final ActionCallback<Boolean> callback) {
        LOGGER.debug("BOOK_FLOW, confirm cancel proposal: confirmed.");

        // Both in-flight requests are cancelled before state is cleared, so a late reply cannot
        // refill the proposal that was just reset.
        if (proposalRequest != null) {
            LOGGER.debug("CHECK_DO_ISSUE, Cancel ProposalRequest, isCancelled = " + proposalRequest.isCancelled()
                    + ", isExecuted = " + proposalRequest.isExecuted());
            proposalRequest.cancel();
        }

        if (driverInfo != null) {
            LOGGER.debug("CHECK_DO_ISSUE, Cancel ValidatePrescheduledRecurringSeriesRideRequest, isCancelled = " + driverInfo.isCancelled()
                    + ", isExecuted = " + driverInfo.isExecuted());
            driverInfo.cancel();
        }

        proposalId = null;
        currentRide = null;
        getPickupDropoffButtonsController().reset();

        LOGGER.debug("confirmCancelProposal");

        proposalController.cancelProposalTimer();
        proposalController.markTimeslotCancelled();

        hideMapOverlays();

        // These flags are cleared last so the callback below sees the reset state.
        acceptingProposal = false;
        isBookingInProgress = false;

        if (callback != null) {
            callback.call(true);
        }
    }

    private void showEtaDelayDialog3(@NonNull String message, @Nullable RideSupplier rideSupplier) {
        // Does nothing if the dialog is already showing or the activity is finishing, so the
        // dialog is never stacked or shown on a dead window.
        if ((etaDelayDialog != null) && etaDelayDialog.isShowing() || isFinishing()) {
            LOGGER.debug("showEtaDelayDialog() not showing EtaDelayDialog. mEtaDelayDialog="
                    + etaDelayDialog);
            return;
        }

        LOGGER.debug("showEtaDelayDialog() instantiating EtaDelayDialog()");
        etaDelayDialog = new EtaDelayDialog(this, message, rideSupplier);
        etaDelayDialog.setCancelable(false);

        // isFinishing is checked again because the dialog constructor runs between the first check
        // and show.
        if (!isFinishing()) {
            LOGGER.debug("showEtaDelayDialog() showing EtaDelayDialog()");
            etaDelayDialog.show();
        } else {
            LOGGER.warning("showEtaDelayDialog() not showing EtaDelayDialog(). activity is finishing");
        }
    }

    public void setDropOff2(boolean isManualSelection, AddressSet addressSet, String requestedBy) {
        RideLogger.logSetDropoff(requestedBy, isManualSelection);
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, (final DialogInterface dialog, final int which) -> {
                hideProgress();
            });
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 17");
            enableViewsAfterPickupDropoffSet();
            return;
        }

        // Without a pickup the dropoff is not applied, and the views that were locked while
        // picking are unlocked again.
        if (pickupLatLng == null) {
            enableViewsAfterPickupDropoffSet();
            return;
        }

        LOGGER.debug("setDropOff()");
        initMapFragment();

        // dropoffLatLng is dereferenced here, so callers must set it before calling this.
        LOGGER.debug("dropoff set:" + dropoffLatLng.toString());

        logBookingEvent("Request ride", getMapFragment() != null && dropoffLatLng != null
                && pickupLatLng != null ? new HashMap<String, String>() {{put("is_taxi_only",
                getMapFragment().isTaxiLocation(dropoffLatLng) && getMapFragment().isTaxiLocation(pickupLatLng) ? "True" : "False");}}
                : null);

        // When no display address is present, it is resolved first, and the same steps as the else
        // branch then run in the callback.
        if (TextUtils.isEmpty(addressSet.getDefaultAddress())) {
            AddressRequestParams addressRequestParams = new AddressRequestParams(dropoffLatLng, StopType.DROPOFF, false, new AddressResultCallback() {
                @Override
                public void onAddressResult(AddressSet address) {
                    LOGGER.debug("BOOK_FLOW, onAddress: setDropoff. address = " + address);


                    applyDestinationAddress(isManualSelection, address);

                    currentAddress = null;

                    LOGGER.debug("BOOK_FLOW, no button 4");
                    getPickupDropoffButtonsController().setButtonState(ProposalButtonsController.ButtonState.ACCEPTING_PROPOSAL);
                    getMapFragment().refreshMap();
                    getMapFragment().resetMap();
                    // Priority order: a scheduled ride is validated, a blocked on-demand mode only
                    // refreshes the driver location, and otherwise a new proposal is requested.
                    if (proposalController != null && null != proposalController.getRideSchedule2()) {
                        requestPrescheduledRideValidation2(true);
                    }
                    else if (featureToggleRepository.shouldBlockOnDemandBooking()) {
                        refreshDriverLocation();
                    }
                    else {
                        requestProposal2("setDropOff: no current address");
                    }
                }
            });
            resolveSelectedAddress(addressRequestParams, addressResolver2);
        } else {
            applyDestinationAddress(isManualSelection, addressSet);
            currentAddress = null;

            LOGGER.debug("BOOK_FLOW, no button 4");
            getPickupDropoffButtonsController().setButtonState(ProposalButtonsController.ButtonState.ACCEPTING_PROPOSAL);
            getMapFragment().refreshMap();
            getMapFragment().resetMap();
            if (proposalController != null && null != proposalController.getRideSchedule2()) {
                requestPrescheduledRideValidation2(true);
            }
            else if (featureToggleRepository.shouldBlockOnDemandBooking()) {
                refreshDriverLocation();
            }
            else {
                requestProposal2("setDropOff");
            }
        }
    }

    protected void setProposalType(RideSupplier rideSupplier) {
        this.rideSupplier = (rideSupplier);
    }

    private boolean isNotNearFavorite(Location location) {
        List<AddressModel> favorites = getFavoritesList();
        for (HistoryAddress favorite : favorites) {
            Location favoritesLocation = new Location("");
            favoritesLocation.setLatitude(favorite.getLatitude());
            favoritesLocation.setLongitude(favorite.getLongitude());

            float distance = favoritesLocation.distanceTo(location);

            // A favorite within the same threshold used for history makes the location count as
            // "near", and saveSuggestion then stores nothing.
            if (distance < AppConstants.sessionTimeoutSeconds.intValue()) {
                LOGGER.debug("FILTER_SUGGESTIONS, FAVORITES, distance = " + distance);
                return false;
            }
        }

        return true;
    }

    protected void requestProposal2(String requestBy) {
        RideLogger.logRequestProposal(requestBy);

        // Any old proposal is forgotten before the connectivity check, so a failed request still
        // leaves no stale proposal id.
        proposalId = null;
        currentRide = null;

        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, (final DialogInterface dialog, final int which) -> {
                restorePreviousState();
                LOGGER.debug("BOOK_FLOW, Enable top view clicks 1");
                enableViewsAfterPickupDropoffSet();
            });
        } else {
            LOGGER.debug("requestProposal()");

            // Both ends are needed for a proposal; if one is missing only the views are unlocked.
            if (
                    (pickupLatLng == null) || (dropoffLatLng == null)
            ) {
                LOGGER.debug("BOOK_FLOW, Enable top view clicks 2");
                enableViewsAfterPickupDropoffSet();
                return;
            }

            // The check runs only when the dropoff is the same one recorded with the last
            // heartbeat location; both values are cleared afterwards, so it fires at most once per
            // recorded pair.
            if ((lastHeartbeatLatLng != null) && (lastDropoffLatLng != null)
                    && lastDropoffLatLng.equals(dropoffLatLng)
            ) {
                // Distance is in metres. A gap larger than the threshold resolves the dropoff
                // again only to log it; a failed resolve logs with a null address.
                if (SphericalUtil.computeDistanceBetween(lastHeartbeatLatLng, dropoffLatLng) > AppConstants.batchSize.intValue()) {
                    AddressResolver addressResolver = new AddressResolver(this, new ResolverOptions(true));
                    addressResolver.resolve(new AddressResolveRequest(dropoffLatLng, StopType.DROPOFF)
                            , result -> logDropoffMismatch(result.getResult().getAddress())
                            , error -> logDropoffMismatch(null));
                }
                lastHeartbeatLatLng = null;
                lastDropoffLatLng = null;
            }

            RideLogger.logRequestProposalOriginState(originLatLng);

            getAddressBar().setEnabled(true);
            // The old pricing is dropped before the current passenger count is saved for the new
            // request.
            pricingBreakdownRepository.drop();
            pricingBreakdownRepository.savePassengersCount(bookingController.getPassengerCount());
            locationAnalytics.setLocations(getAddressBar(), pickupLatLng, dropoffLatLng);
            locationAnalytics.setPassengerCount(passengerCount);

            hasPickupAddress = locationAnalytics.isPickupAdded();
            LOGGER.debug("1CLICK_STEP2, add pickup address = " + hasPickupAddress
                    + "; " + pickupLatLng);

            dropoffAddressAdded = locationAnalytics.isDropoffAdded();
            LOGGER.debug("1CLICK_STEP2, add dropoff address = " + dropoffAddressAdded
                    + "; " + dropoffLatLng);

            withAuthCredentials(new ActionCallback<Credentials2>() {
                @Override
                public void call(Credentials2 credentials) {
                    LOGGER.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 4");
                    disableViewsWhilePickupDropoff();
                    onNoLocationSelected("requestProposal");
                    LOGGER.debug("BOOK_FLOW, onAddress: send proposal request");
                    requestDropoffUpdate(GeoUtils.toServerLocation(dropoffLatLng),
                            (ApiClientCallback) isSuccess -> handleProposalBooking(credentials, false, (bookingController!=null)?bookingController.getPassengerCount():1),
                            new RequestFailureInvestigation(RequestProposalFlow.class, "requestProposal"));
                }
            });
        }
    }

    public void updateMapPadding(int extraTopPadding) {
        int topPadding = extraTopPadding + getBottomSheetOffset();
        int bottomPaddings = getBottomButtonsHeight();
        int supportBtnHeight = getTripSupportButtonHeight();

        // The map fragment gets the raw paddings before they are recalculated for the booking
        // controller below.
        if (getMapFragment() != null) {
            getMapFragment().setPadding(topPadding, bottomPaddings + supportBtnHeight);
        }

        int notchHeight = 0;
        if (bookingController!=null) {
            if (getMeasuredMainHeight() > 0) {
                // Moves the bottom padding to the middle of the free space. With height 2000,
                // bottom 400 and top 200 this gives (2000 - 400 - 200) / 2 + 400 = 1100.
                bottomPaddings = (getMeasuredMainHeight() - bottomPaddings - topPadding) / 2 + bottomPaddings;

                if (topOffset > 0) {
                    bottomPaddings = bottomPaddings + topOffset;
                }
                // Display cutout insets exist only from API 28, and the root insets can be null
                // before the view is attached, so both are checked before reading the safe top
                // inset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        && (getWindow().getDecorView().getRootWindowInsets()!=null)
                        && (getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null)) {
                    notchHeight = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout()
                            .getSafeInsetTop();
                    if (notchHeight > 0) {
                        // Only half of the notch height is added, since the padding is meant to
                        // recentre the content rather than clear the notch fully.
                        bottomPaddings = bottomPaddings + notchHeight / 2;
                    }
                } else {
                    notchHeight = 0;
                }

                // The top padding is cleared only after the measured height has gone into the
                // bottom value, so the booking controller gets all of its offset through the
                // bottom.
                topPadding = 0;
            }

            // Half of the support button height is used here, while the map fragment above gets
            // the full height.
            bookingController.setPadding(topPadding, bottomPaddings + supportBtnHeight / 2);
        }

        LOGGER.debug("AUTOCOMPLETE_ZOOM, topPaddings = " + topPadding + ", bottomPaddings = "
                + bottomPaddings + ", supportBtnHeight = " + supportBtnHeight
                + ", mNavigationBarHeight = " + topOffset + ", notchHeight = " + notchHeight);
    }

    private void showProposalRequest(ServicePolygon servicePolygon) {
        withAuthCredentials(new PickupCallback(this, servicePolygon));
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        findViewById(R.id.rlSimpleProgress).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private PermissionDialog showProposalPopup(PopupResponse proposalResponse, DialogActionListener dialogActions) {
        return DialogUtils.showAlert(this, proposalResponse.getPopupHeader(), proposalResponse.getPopupMessage(), getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogActions.onConfirm();
            }
        });
    }

    public void addRideLogProperties(Map<String, String> logProperties, LatLng dropoff) {
        if (getMapFragment() != null && dropoff != null) {
            logProperties.put("is_taxi_only", getMapFragment().isTaxiLocation(dropoff) ? "True" : "False");
        }

        // Records whether a deeplink proposal is pending when the ride is requested.
        logProperties.put("is_generated_by_deeplink", String.valueOf(proposalDeeplink != null));

        logProperties.put("source", AppConfig.KioskConfig.isKioskModeEnabled() ? "kiosk" : "NULL");

        Geometry.LocationType locationType = getLocationTypes().getLocationType(StopType.DROPOFF);
        if (locationType != null) {
            logProperties.put("google_location_type", locationType.name());
        }

        if (originPolygonId != null) {
            logProperties.put("origin_polygon_id", String.valueOf(originPolygonId));
        }

        if (destinationPolygonId != null) {
            logProperties.put("destination_polyogn_id", String.valueOf(destinationPolygonId));
        }

        EventsLogger.logCustomProperty("requested ride - set pickup and drop off", MParticle.EventType.Transaction, logProperties);
    }

    private double distanceInMiles(final LatLng p1, final LatLng p2) {
        // Fixed symbols so the formatted value can be parsed back as a double in any locale
        DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        // Converts metres to miles (1609.344 m per mile) and rounds to one decimal through the
        // formatter, so 2414 m gives 1.5 and anything under 80 m gives 0.0.
        return Double.valueOf(df.format(SphericalUtil.computeDistanceBetween(p1, p2) / 1609.344));
    }

    private void confirmCancelProposalDialog(@Nullable final ActionCallback<Boolean> callback) {
        LOGGER.debug("BOOK_FLOW, confirm cancel proposal");

        // Asks only when the controller is missing or the sheet is expanded; otherwise it cancels
        // at once with no prompt.
        if (proposalController == null || proposalController.isBottomSheetExpanded()) {
            currentDialog = DialogUtils.showConfirmDialog(this, getString(R.string.proposal_cancelled), getString(via.rider.infra.R.string.yes), (DialogInterface dialog, int which) -> {
                confirmCancelProposal(callback);
            }, getString(via.rider.infra.R.string.no), (DialogInterface dialog, int which) -> {
                LOGGER.debug("BOOK_FLOW, confirm cancel proposal: declined.");

                acceptingProposal = false;

                // Declining keeps the proposal, but a pickup edit made meanwhile is rolled back.
                if (isPickupChanged) {
                    restorePreviousState();
                }

                if (callback != null) {
                    callback.call(false);
                }
            }, false);
        } else {
            confirmCancelProposal(callback);
        }
    }

    public void replaceDialog(RideSupplier rideSupplier) {
        if (getMapFragment() != null) {
            // SHARED_TAXI uses the standard dropoff icon, like VIA; other suppliers leave the icon
            // unchanged.
            switch (rideSupplier) {
                case VIA:
                case VIA_PRIVATE:
                case FLEX:
                    getMapFragment().setDropoffMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(MarkerIconType.DROPOFF_MARKER));
                    break;
                case VIA_EXPRESS:
                    getMapFragment().setDropoffMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(MarkerIconType.VIA_EXPRESS_DROPOFF_MARKER));
                    break;
                case SHARED_TAXI:
                    getMapFragment().setDropoffMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(MarkerIconType.DROPOFF_MARKER));
                    break;
            }
        }
    }

    private void handleAcceptProposalResponse(@NonNull Credentials2 credentials,
                                              @NonNull AcceptProposalResponse response) {
        if (AppConfig.KioskConfig.isKioskModeEnabled()) {
            KioskTimeoutManager.getInstance().startWaitAfterBookingTimer();
        }

        getVisibilityController().onProposalAccepted(response);
        getPickupDropoffButtonsController().setRideStage(RideStage.BOOKED);

        if (proposalController != null) {
            currentRide = proposalController.getProposalType2();
        }

        LOGGER.debug("HB_ISSUE, proposal_type = " + currentRide);

        ViaRiderApplication.getInstance().getServiceComponent().post(new AcceptedProposalResponseEvent(response.getRideDetails() != null ? response.getRideDetails().getRideId() : null));

        enableMyLocation(true);

        pendingDeeplinkId = response.getAcceptProposalMessage();

        // Post-booking setup runs only for non-pending proposals with no error shown; pending ones
        // get only the earlier steps and the final collapse.
        if ((proposalController != null) && !proposalController.getProposalType2().equals(BookingMode.PENDING) && !errorShown) {
            LOGGER.debug("BOOK_FLOW, cancel timer, IMMEDIATE type");

            resetPickupDropoffState();

            // The pickup and dropoff are read when origin and destination are present; their own
            // nulls are not checked here.
            if (response.getRideDetails() != null && response.getRideDetails().getRideInfo() != null
                    && response.getRideDetails().getRideInfo().getOrigin() != null
                    && response.getRideDetails().getRideInfo().getDestination() != null) {
                setOriginLatLng(GeoUtils.toLatLng(response.getRideDetails().getRideInfo().getOrigin()), "handleAcceptProposalResponse");
                pickupLatLng = GeoUtils.toLatLng(response.getRideDetails().getRideInfo().getPickup().getLocation());
                dropoffLatLng = GeoUtils.toLatLng(response.getRideDetails().getRideInfo().getDropoff().getLocation());
                destinationLatLng = GeoUtils.toLatLng(response.getRideDetails().getRideInfo().getDestination());
            }

            LOGGER.debug("ACCEPTED_PROPOSAL, AcceptProposalResponse handleAcceptedProposal: " + response.getRideSupplier());
            handleRideStatus(response.getRideDetails(), true, response.getRideSupplier(), false, null);

            LOGGER.debug("BOOK_FLOW, showCancelAcceptedRideButton");
            rideState = RideState.ACCEPTED_RIDE;

            if (response.getRideDetails() != null && response.getRideSupplier() != null) {
                LOGGER.debug("VanMarker: update markers");
                // Builds a heartbeat-shaped response from the accept reply so the listeners draw
                // the vehicle markers before the first real heartbeat comes in.
                forwardRideStatusToListeners(new HeartBeatResponse(response.getUUID(),
                        response.getRideDetails(), null, null, null, null, null, null, null,
                        response.getRideSupplier(), null, null, null, null,null, null, null, null), true);
            }

            // The first accept starts the controller; if it is already running, an important
            // heartbeat is sent at once instead.
            if (!getAcceptedProposalController().isActive()) {
                getAcceptedProposalController().activate();
            } else {
                LOGGER.debug("sendAcceptedProposalRequest sending important hearbeat");
                sendImportantHeartbeat(isDuringRide2());
            }

            // A message in the accept reply is shown as a dialog in place of the normal booked
            // flow.
            if (!TextUtils.isEmpty(pendingDeeplinkId)) {
                showPendingErrorDialog();
            } else {
                onProposalBooked(credentials);
            }

            // Boarded riders get the longer timeout to save battery; otherwise heartbeats are
            // polled every 10 seconds.
            if (RideFlags.getInstance().isBoarded()) {
                changeHeartBeatDelay2(RideFlags.RideTimeout.WFR_VAN_FAR.getTimeoutMs(), "Proposal Accepted Battery Efficient");
            } else {
                changeHeartBeatDelay2(10000, "Proposal Accepted");
            }

        }

        // The sheet state is collapsed on every path, the pending case included.
        bottomSheetState = PanelState.COLLAPSE;
    }
}
