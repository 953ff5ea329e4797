package via.rider.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dc.micro_transit.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.route.model.RouteViewModel;
import via.rider.bus.RideFlags;
import via.rider.bus.TimeslotLoader;
import via.rider.components.PermissionDialog;
import via.rider.components.route.RouteModel;
import via.rider.components.support.TripSupportButton;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.controllers.MarkerController;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.controllers.ToolbarController;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.RateRideDialog;
import via.rider.eventbus.event.BookingDetailsEvent;
import via.rider.eventbus.event.CancelEvent;
import via.rider.eventbus.event.GpsLostEvent;
import via.rider.eventbus.event.VisibilityFlag;
import via.rider.fragments.AddressSearchFragment;
import via.rider.frontend.geo.City;
import via.rider.frontend.geo.LocationType;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.entity.support.model.SupportAction;
import via.rider.frontend.entity.support.type.action.SupportActionType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.NoSuchRide;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.ManualSelectionRequest;
import via.rider.frontend.response.ServiceAreaData;
import via.rider.frontend.response.SupportActionsData;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.ActivityLifecycleAware;
import via.rider.listeners.AddressResultCallback;
import via.rider.listeners.DrawerItemSelectedListener;
import via.rider.listeners.MapListener;
import via.rider.callbacks.BoundsCallback;
import via.rider.model.AddressSet;
import via.rider.model.BatteryEfficiencyMode;
import via.rider.model.BookingInfo;
import via.rider.model.LocationWithZoom;
import via.rider.model.TripPointType;
import via.rider.model.ZoomType;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RateRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.util.DialogUtils;
import via.rider.util.GeoUtils;

public class MapActivity extends BaseMapActivity implements DrawerItemSelectedListener, AddressSearchFragment.Listener, MapListener, BoundsCallback, ActivityLifecycleAware {
    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);

    public class AddressFinderCallback implements AddressResultCallback {

        @Override
        public void onAddressFound(AddressSet addressSet) {
            if (isBookingBlocked()) {
                return;
            }

            // The polygon under the centre marker is preferred, since it matches where the user is
            // pointing; the current polygon is the fallback when the map controller or its marker
            // is not ready.
            ServicePolygon polygon;
            if (getGoogleMapController2() != null && getGoogleMapController2().getCenterMarker() != null) {
                polygon = getPolygonByLocation(getGoogleMapController2().getCenterMarker().getPosition(), getGoogleMapController2().getPolygons());
            } else {
                polygon = getCurrentPolygon();
            }
            if (isManualSelectionWhitelistZone(polygon)) {
                LOGGER.debug("onSetDropOffBlocking isPolygonManualSelectionWhitelistZone true");
                ServicePolygon finalPolygon = polygon;
                // The whitelist zone needs a server check before the drop-off is accepted, so the
                // drop-off is only applied inside the response callback; the polygon is copied to
                // a final local because the lambda cannot capture the reassigned variable.
                withAuthCredentials(credentials -> new ManualSelectionRequest(credentials, finalPolygon.getId(), getCurrentCityId(), getCurrentTenantId(), LocationType.DROPOFF,
                        serviceActiveResponse -> {
                            // An active service records this polygon as the pending request and
                            // marks drop-off as the last selected type before handling the
                            // selection, so later steps can tell which point was chosen.
                            if (serviceActiveResponse.isServiceActive()) {
                                try {
                                    activeRequest = finalPolygon;
                                    lastSelectedType = LocationType.DROPOFF;
                                    handleManualSelection(finalPolygon, serviceActiveResponse);
                                } catch (NullPointerException nullPointerException) {
                                    LOGGER.debug("BOOK_FLOW, Enable top view clicks 8");
                                    MapActivity.this
                                            .enableViewsAfterPickupDropoffSet();
                                    LOGGER.error("onSetDropOffBlocking ManualSelectionWhitelistsResponse nullPointerException\n" + nullPointerException.getStackTrace());
                                }
                            } else {
                                LOGGER.debug("BOOK_FLOW, Enable top view clicks 9");
                                // An inactive service clears the pending request before
                                // re-enabling the views and showing the server's header and body,
                                // so nothing still points at a polygon that cannot be used.
                                activeRequest = null;
                                MapActivity.this
                                        .enableViewsAfterPickupDropoffSet();
                                MapActivity.this.showServiceUnavailableDialog(serviceActiveResponse.getServiceInactiveErrorHeader(), serviceActiveResponse
                                        .getServiceInactiveErrorBody());
                            }
                        },
                        new BookFlowErrorListener()).send());
            } else {
                LOGGER.debug("onSetDropOffBlocking isPolygonManualSelectionWhitelistZone false");

                // The drop-off point is only re-read from the map when an address is already set
                // or no drop-off exists yet; otherwise the stored point is kept.
                if (getAddressSearchController().isAddressSet() || dropoffLatLng == null) {
                    LOGGER.debug("1CLICK_STEP2, dropoff = " + dropoffLatLng + "; isSet = " + getAddressSearchController().isAddressSet());
                    if (getGoogleMapController2() != null && getGoogleMapController2().getCenterMarker() != null) {
                        dropoffLatLng = getGoogleMapController2().getCenterMarker().getPosition();
                        destinationLatLng = getGoogleMapController2().getCenterMarker().getPosition();
                    } else {
                        dropoffLatLng = googleMap.getCameraPosition().target;
                        destinationLatLng = googleMap.getCameraPosition().target;
                    }
                }

                // Any last selected type other than pick-up is cleared, so a stale drop-off
                // selection does not carry over into this flow.
                if (lastSelectedType != null && !lastSelectedType.equals(LocationType.PICKUP)) {
                    lastSelectedType = null;
                }

                // Each address field falls back in a chain: an empty default uses the current
                // address, and empty short or proposal forms use the resolved default. For
                // example, a set with only a default of "Main St" gives "Main St" for all three.
                destinationAddress = TextUtils.isEmpty(addressSet.getDefaultAddress()) ? currentAddress : addressSet.getDefaultAddress();
                LOGGER.debug("GEOCODER_CHECK 2, mDestinationAddress = " + destinationAddress);

                destinationAddress2 = TextUtils.isEmpty(addressSet.getShortAddress()) ? destinationAddress : addressSet.getShortAddress();

                destinationForProposal = TextUtils.isEmpty(addressSet.getProposalAddress()) ? destinationAddress : addressSet.getProposalAddress();

                AddressSet newAddressSet = new AddressSet(destinationAddress, destinationAddress2, destinationForProposal);
                setDropOff2(false, newAddressSet, "MapActivity AddressFinderCallback");
            }
        }
    }

    class BookFlowErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError e) {
            // Views are re-enabled and the pending request cleared first, for every error kind, so
            // the booking flow is never left locked.
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 19");
            enableViewsAfterPickupDropoffSet();
            activeRequest = null;
            // The error is rethrown only to dispatch on its type; the catches run from the most
            // specific kinds down, with the plain API error last as the catch-all.
            try {
                throw e;
            } catch (AuthError e1) {
                AuthErrorHandler.handleAuthError(MapActivity.this, e1);
            } catch (TException e1) {
                // A TException with an empty message shows nothing, and the proposal is kept; only
                // the views and the pending request have already been reset.
                if (!TextUtils.isEmpty(e1.getMessage())) {
                    clearProposal();
                    showErrorDialog((Throwable) e1, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError e1) {
                showServiceUnavailableDialog(null, null);
            }
        }
    }

    protected SuggestedProposalPresenter proposalController;
    protected ToolbarController rideController;
    protected PricingBreakdownRepository pricingBreakdownRepository;


    RateRideDialog alertDialog;
    private RateRepository rateRepository;
    private LastFeedbackRepository lastFeedbackRepository;
    private LastProposalInfoRepository lastProposalInfoRepository;
    private RouteViewModel bookingSummary;
    private ZendeskSupportActionsController zendeskSupportActions;


    protected List<View> overlayViews;
    protected MarkerController bookingController;


    protected Long proposalId;
    protected LatLng dropoffLatLng;
    protected Integer destinationPolygonId;
    protected ServicePolygon activeRequest;
    protected LocationType lastSelectedType = null;

    private TripPointType addressType = TripPointType.PICKUP;

    /**
     * The booking controller must already exist; the new mode is stored here and passed to it.
     */
    public void setCurrentMode(TripPointType a) {
        addressType = a;
        bookingController.setCurrentMode(addressType);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_map;
    }


    @Override
    public int getMapViewId() {
        return R.id.map;
    }

    @Override
    public int getTitleResId() {
        return 0;
    }


    protected interface DialogActionListener {

        void onConfirm();

        void onCancel2();
    }

    protected class RideErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError e) {
            hideProgressLayout2();
            // As in the book flow listener, the rethrow sorts the error by type; progress is
            // hidden before any dialog appears.
            try {
                throw e;
            } catch (AuthError e1) {
                AuthErrorHandler.handleAuthError(MapActivity.this, e1);

            } catch (NoSuchRide e1) {
                DialogUtils.showAlert(MapActivity.this, e1.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onRideFeedbackFailed();
                    }
                });
            } catch (RideStatusError e1) {
                DialogUtils.showAlert(MapActivity.this, e1.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onRideFeedbackFailed();
                    }
                });
            } catch (TException e1) {
                showErrorDialog(e1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onRideFeedbackFailed();
                    }
                });

            } catch (APIError e1) {
                // For a generic API error the feedback is not treated as failed; the rate dialog's
                // submit button is re-enabled so the user can try again.
                showErrorDialog(e1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (isDialogShowing()) {
                            alertDialog.enableSubmitButton();
                        }
                    }
                });
            }
        }
    }

    /**
     * When the flag is true the stored destination fields are kept as they are and only pushed to
     * the search controller again.
     */
    protected void applyDestinationAddress(boolean b, AddressSet addressSet) {

        if (!b) {

            LOGGER.debug("CHECK_ORIGIN_ADDRESS, destination = " + addressSet.getDefaultAddress()
                    + ", destinationShort = " + addressSet.getShortAddress()
                    + ", destinationForProposal = " + addressSet.getProposalAddress()
                    + ", current = " + currentAddress);
            // The same fallback chain as the address finder: the default falls back to the current
            // address, and the short and proposal forms fall back to the default.
            destinationAddress = TextUtils.isEmpty(addressSet.getDefaultAddress())
                    ? currentAddress
                    : addressSet.getDefaultAddress();

            destinationAddress2 = TextUtils.isEmpty(addressSet.getShortAddress())
                    ? destinationAddress
                    : addressSet.getShortAddress();
            destinationForProposal = TextUtils.isEmpty(addressSet.getProposalAddress())
                    ? destinationAddress
                    : addressSet.getProposalAddress();
        }

        getAddressSearchController().setAddress(destinationAddress);
    }


    private void updateProposalTitle(BookingDetailsEvent bookingDetailsEvent, String ridePaymentPriceFormat) {
        boolean isConfirmedBooking = bookingDetailsEvent.isConfirmed();
        final RideSupplier rideSupplier = bookingDetailsEvent.getRideType();


        // Order matters here: a confirmed shared or flex booking wins over every other title, and
        // a scheduled ride wins over public transport. The ride supplier must be non-null, since
        // equals is called on it.
        if (isConfirmedBooking && (rideSupplier.equals(RideSupplier.VIA) || rideSupplier.equals(RideSupplier.FLEX))) {
            getProposalHeaderController().setTitle(getString(RouteModel.VIA_SHARED_PROPOSAL.getStringResId()));
        } else {
            if (rideSupplier.equals(RideSupplier.SHARED_TAXI)) {
                getProposalHeaderController().setTitle(getString(RouteModel.SHARED_TAXI_PROPOSAL.getStringResId()));
            } else if (proposalController.getRideSchedule2() != null) {
                getProposalHeaderController().setTitle(getString(RouteModel.PREBOOKED_PROPOSAL.getStringResId()));
            } else if (RideSupplier.PUBLIC_TRANSPORT.equals(rideSupplier)) {
                // Public transport shows the given formatted price as its title instead of a fixed
                // string.
                getProposalHeaderController().setTitle(ridePaymentPriceFormat);
            } else {
                getProposalHeaderController().setTitle(getString(RouteModel.VIA_PROPOSAL.getStringResId()));
            }
        }
    }

    @Override
    public void onServiceAreaDataReceived(ServiceAreaData serviceAreaData) {
        if (getGoogleMapController2() != null) {
            getGoogleMapController2().setServiceAreaData(serviceAreaData);
        }

        // The GPS-lost event is posted even when there is no map controller to take the data.
        ViaRiderApplication.getInstance().getServiceComponent().post(new GpsLostEvent());
    }

    private AnnouncementDialog announcementDialog;

    private void showAnnouncement(Announcement announcementToShow) {
        Dialog dialog = announcementDialog;
        // Only one announcement is shown at a time, and none once the activity is finishing.
        if (dialog != null && dialog.isShowing() || isFinishing()) {
            return;
        }
        announcementDialog = new AnnouncementDialog(this, announcementToShow,
                () -> {
                    if (announcementDialog != null && announcementDialog.isShowing()) {
                        announcementDialog.closeAnnouncement();
                    }
                });
        // The dialog cannot be cancelled, so only its close callback dismisses it.
        announcementDialog.setCancelable(false);
        // show dialog at this point only if the activity is not finishing
        if (!isFinishing()) {
            announcementDialog.show();
        }
    }

    protected PermissionDialog pickupBottomSheet;


    protected boolean addressFlowActive = false;
    private boolean bookingRequested = false;

    private Optional<Announcement> pendingAnnouncement = Optional.empty();


    protected String originAddressLine2;

    protected String destinationAddress;
    protected String destinationAddress2;
    protected String destinationForProposal;


    @Nullable
    protected LatLng originLatLng;
    protected @Nullable LatLng destinationLatLng;


    protected String currentAddress;

    protected BookingInfo bookingInfo = new BookingInfo();

    private Runnable heartbeatRunnable = new HeartBeatRunnable(this);


    @SuppressLint("MissingPermission")
    private void onCallDriverClicked(String phoneNumber, RideSupplier rideSupplier) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            HashMap<String, String> properties = new HashMap<>();
            String askForCall;
            if (rideSupplier == RideSupplier.SHARED_TAXI) {
                askForCall = TextUtils.isEmpty(phoneNumber) ? "no" : "yes";
                properties.put("ask_for_call", askForCall);
                properties.put("provider", "sharedtaxi");
            } else {
                askForCall = TextUtils.isEmpty(phoneNumber) ? "no" : "yes";
                properties.put("make_the_call", askForCall);
                properties.put("provider", "via");
            }

            // The ride id is added only when the repository has one.
            if (rideRepository != null && rideRepository.getRideId().isPresent()) {
                properties.put("ride_id", String.valueOf(rideRepository.getRideId().orElse(null)));
            }
            // The timestamp is formatted in the device's default time zone and locale.
            properties.put("masked_number_clicked_ts", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            properties.put("call_driver_clicked_page", "wait for ride");
            // This replaces any "ask_for_call" value put in the branch above, so the logged value
            // is always "True" or "False" by supplier.
            properties.put("ask_for_call", rideSupplier.equals(RideSupplier.SHARED_TAXI) ? "True" : "False");
            properties.put("ride_supplier", rideSupplier.name());
            EventsLogger.logCustomProperty("DriverMaskedNumber", MParticle.EventType.Navigation, properties);

            makeGenericCall(phoneNumber);
        }
    }

    private TripSupportButton tripSupportButton;

    private LocationCallback locationCallback2;

    private RideProposalRepository rideProposalRepository;

    private EmailVerificationRepository emailVerificationRepository;

    protected boolean bookingInProgress = false;
    protected boolean proposalInProgress = false;


    protected boolean isPaddingDropoff = false;

    @Override
    public void onSearchTextChanged(Editable newText) {
        getAddressSearchController().onSearchTextChanged(newText);
    }

    @Override
    public void displayAddressSuggestions(ArrayList<Address> addresses) {
        getAddressSearchController().displaySuggestions(addresses);
    }

    @Override
    public void initSuggestions(GoogleApiClient mGoogleApiClient, City city) {
        super.initSuggestions(mGoogleApiClient, city);

        rideController.setMapReady(true);
        onUpdateMapOverlay(new VisibilityFlag(true));
    }

    public void onCameraMoveStarted(int reason) {

    }

    @Override
    public void onBoundsChanged(@NonNull LocationWithZoom initialCameraUpdate, @Nullable LatLng northeast, @Nullable LatLng southwest) {
        if (getMapCameraController() != null) {
            getMapCameraController().update(initialCameraUpdate);
        }
    }


    private void handleAddressSelection(ZoomType zoomType, boolean scrollOnly) {
        // The map fragment is set up before the map controller is used for zooming.
        initMapFragment();
        switch (zoomType) {
            case ORIGIN_PICKUP:
                getGoogleMapController2().zoomToPickup(originLatLng,
                        mapProvider,
                        getBottomInset(),
                        proposalController);
                break;
            case ORIGIN_DESTINATION:
                getGoogleMapController2().zoomToOriginDestination(scrollOnly,
                        this.mapProvider,
                        getBottomInset(),
                        proposalController,
                        getExpenseCodeController());
                break;
            default:
                break;
        }
    }

    private void startBatteryEfficientMode(BatteryEfficiencyMode batteryEfficiencyMode) {
        LOGGER.debug("startBatteryEfficientMode() batteryEfficientModeReason=" + batteryEfficiencyMode);
        RideFlags.getInstance().setBatteryEfficientMode(true);
    }

    @Override
    protected void startActivityForResultWithAnimation(Intent intent, int requestCode, final int enterAnimation, final int exitAnimation) {
        // Every activity started for a result is told whether the drop-off is being padded, under
        // the started-in-ride key.
        intent.putExtra("via.rider.activities.ViaRiderActivity.EXTRA_STARTED_IN_RIDE", isPaddingDropoff);
        super.startActivityForResultWithAnimation(intent, requestCode, enterAnimation, exitAnimation);
    }

    private void logPaxChange(final String eventName,
                              final int origPax,
                              final int pax,
                              final Long rideId,
                              final Long newProposalPrice,
                              String userSelection,
                              final String origPaxTypes,
                              final String newPaxTypes) {
        final Map<String, String> properties = new HashMap<>();
        properties.put("orig_pax", String.valueOf(origPax));
        properties.put("new_pax", String.valueOf(pax));
        properties.put("ride_id", String.valueOf(rideId));
        // The phase is "wfr" when there is a ride id and "set_pu_do" before a ride exists; a null
        // ride id is still logged as the text "null".
        properties.put("phase", rideId != null ? "wfr" : "set_pu_do");
        // Optional fields are left out when empty or null, not logged as empty strings.
        if (!TextUtils.isEmpty(origPaxTypes)) {
            properties.put("orig_pax_types", origPaxTypes);
        }
        if (!TextUtils.isEmpty(newPaxTypes)) {
            properties.put("new_pax_types", newPaxTypes);
        }
        if (!TextUtils.isEmpty(userSelection)) {
            properties.put("user_selection", userSelection);
        }
        if (newProposalPrice != null) {
            properties.put("new_proposal_price", String.valueOf(newProposalPrice));
        }
        EventsLogger.logCustomProperty(eventName, MParticle.EventType.Transaction, properties);
    }


    private void logPrescheduledRide(final RideSchedule rideSchedule, final String prebookType) {

        EventsLogger.logCustomProperty("set_prescheduled_ride", MParticle.EventType.Other,
                new HashMap<String, String>() {{
            put("prebook_type", prebookType);
            put("origin", "book_ride");
            // The selected time is sent in whole seconds since the epoch.
            put("selected_time", String.valueOf(rideSchedule.getStartTime().getTime() / 1000));
            put("repeat_method", rideSchedule.getRecurringSeriesType().getValue());
            // The window is the end minus the start in whole minutes, for example 10:00 to 10:30
            // gives 1,800,000 ms / 60000 = 30; a ride with no end time logs "0".
            put("selected_pickup_time_window", rideSchedule.getEndTime() != null ? String.valueOf((rideSchedule.getEndTime().getTime() - rideSchedule.getStartTime().getTime()) / 60000) : String.valueOf(0));
        }});
    }

    private TimeslotLoader locationHelper = new TimeslotLoader();


    /**
     * Both points are passed as they stand, so timeslots reflect the current origin and
     * destination.
     */
    private void loadTimeslots(TimeslotLoader.Callback callback) {
        locationHelper.load(this, GeoUtils.toLocationData(originLatLng), GeoUtils.toLocationData(destinationLatLng), callback);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyMoreRides(CancelEvent cancelRideById) {
    }

    /**
     * Performs action depending on provided {@link SupportAction}
     *
     * @param supportAction optional action to perform
     */
    private void performSupportAction(@Nullable SupportAction supportAction) {
        if (supportAction != null && supportAction.getActionId() != null) {
            switch (supportAction.getActionId()) {
                case CallDriver:
                    // A missing masked phone anywhere in the chain resolves to an empty string,
                    // which shows the "call impossible" alert instead of dialling.
                    String phoneNumber = ObjectUtils.resolveOrElse(() -> supportAction.getAction().getTripActionParameters().getMaskedPhone(), "");
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        callDriver(phoneNumber);
                    } else {
                        DialogUtils.showAlert(this, getString(R.string.call_driver_impossible));
                    }

                    break;
                case OpenChat:
                    zendeskSupportActions.openChat(supportAction.getItemTitle(), supportAction.getAction().getTripActionParameters());
                    break;
                case OpenFAQ:

                    // The help centre is opened only when the action carries trip parameters;
                    // otherwise the click does nothing.
                    if (supportAction.getAction() != null && supportAction.getAction().getTripActionParameters() != null) {
                        zendeskSupportActions.openHelpCenter(
                                supportAction.getAction().getTripActionParameters().getHelpCenterUrl(),
                                supportAction.getAction().getTripActionParameters().getCategoryId());
                    }
                    break;
                case OpenHelpCenter:
                    openSupportCenter((View) null, "live_support", false);
                    break;
                case NativeWeb:
                    final String url = ObjectUtils.resolveOrNull(() -> supportAction.getAction().getTripActionParameters().getEnrichmentData().getUrl());
                    if (!TextUtils.isEmpty(url)) {
                        // The starting-activity flag is set only around the launch of the support
                        // web view, and only when a URL is present.
                        setStartingActivity(true);
                        startSlideActivity(new Intent(this, SupportCenterWebViewActivity.class) {{
                            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", url);
                            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", MapActivity.this.getString(R.string.support_title));
                        }});
                        setStartingActivity(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the first OpenChat action sets the chat account key; a missing key is stored as an
     * empty string, not skipped.
     */
    private void updateZopimChatAccountKey(@Nullable SupportActionsData supportActionsData) {
        if (supportActionsData == null || ListUtils.isEmpty(supportActionsData.getSupportActionsList())) {
            return;
        }

        for (SupportAction action : supportActionsData.getSupportActionsList()) {
            if (SupportActionType.OpenChat.equals(action.getActionId())) {
                credentialsRepository.setZopimChatAccountKey(ObjectUtils.resolveOrElse(() ->
                        action.getAction().getTripActionParameters().getZopimChatAccountKey(), ""));
                break;
            }
        }
    }

    private void logSupportEvent(@NonNull final String eventName, @Nullable final HashMap<String, String> additionalData) {
        EventsLogger.logCustomProperty(eventName,
                MParticle.EventType.Other,
                new HashMap<String, String>() {{
                    // A ride with no id is logged as the text "NULL".
                    put("ride_id", rideRepository.getRideId().isPresent() ? String.valueOf(rideRepository.getRideId().get()) : "NULL");
                    put("state", tripSupportButton.getIconStateForMParticle());
                    put("phase", getCurrentScreenName());
                    // Extra data is added last, so its keys override the base ride, state and
                    // phase values.
                    if (additionalData != null && !additionalData.isEmpty()) {
                        putAll(additionalData);
                    }
                }});
    }

}
