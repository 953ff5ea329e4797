package via.rider.activities;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import f.b.o;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.bus.PlusOneManager;
import via.rider.bus.TimeslotLoader;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.controllers.DropoffSuggestionsController;
import via.rider.controllers.MarkerController;
import via.rider.controllers.ProposalButtonsController;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.dialog.PreScheduleConfirmationDialog;
import via.rider.dialog.VoucherDialog;
import via.rider.eventbus.event.AcceptedProposalErrorEvent;
import via.rider.eventbus.event.RecurringRidesBookedEvent;
import via.rider.eventbus.event.SuggestedAddressEvent;
import via.rider.eventbus.event.VoucherCodeErrorEvent;
import via.rider.fragments.ProposalFragment;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.geo.PlaceLocation;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.model.billing.PaymentNonce;
import via.rider.frontend.account.PlusOneType;
import via.rider.frontend.ride.model.BookingMode;
import via.rider.frontend.ride.model.ReservationType;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.ride.model.TravelReason;
import via.rider.frontend.model.proposal.timeslot.PrescheduledTimeslot;
import via.rider.frontend.model.proposal.timeslot.RecurringSeriesRideRequest;
import via.rider.frontend.model.proposal.timeslot.RecurringSeriesType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.CantProposalSmallVanWithCommuterBenefitsError;
import via.rider.frontend.error.DoubleBookingError;
import via.rider.frontend.error.PrescheduledRideError;
import via.rider.frontend.error.PrescheduledRideOverbookingError;
import via.rider.frontend.error.PrescheduledRideTimeslotError;
import via.rider.frontend.error.ProposalAcceptanceRefused;
import via.rider.frontend.error.VoucherCodeError;
import via.rider.frontend.request.AcceptProposalRequest;
import via.rider.frontend.request.BookPrescheduledRecurringRideRequest;
import via.rider.frontend.request.BookPrescheduledRideRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.PreScheduleRideResponse;
import via.rider.frontend.response.PrescheduledConfirmationResponse;
import via.rider.frontend.response.RideRequestResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.Optional;
import via.rider.interfaces.ActivityLifecycleAware;
import via.rider.interfaces.CameraListener;
import via.rider.interfaces.DrawerItemSelectedListener;
import via.rider.callbacks.BoundsCallback;
import via.rider.model.AddressModel;
import via.rider.model.AddressSet;
import via.rider.model.HistoryAddress;
import via.rider.model.LocationAnalytics;
import via.rider.model.RideState;
import via.rider.model.StopType;
import via.rider.model.TripPointType;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.TravelReasonRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.AnnouncementHandler;
import via.rider.util.DialogUtils;
import via.rider.util.PoiUtils;

/**
 * Map screen that drives pickup/dropoff address selection and booking. It sends accept-proposal,
 * prescheduled and recurring booking requests, and each error listener restores the map and
 * booking UI its own way.
 */
public class MapActivity extends ViaBaseMapActivity implements DrawerItemSelectedListener, ProposalFragment.Listener, CameraListener, BoundsCallback, ActivityLifecycleAware {

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);

    /**
     * Handles failures of the enjoy-the-ride strings request by hiding the progress layout,
     * recording the error and showing it in a dialog.
     */
    private class EnjoyRideStringsErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            hideProgressLayout2();
            getRequestErrorTracker().trackEnjoyRideStringsError(error);

            // Rethrowing into a catch of the same type gives the same typed-catch shape as the
            // other listeners. Every APIError lands in the single catch block.
            try {
                throw error;
            } catch (APIError apiError) {
                LOGGER.error("OnGetEnjoyTheRideScreenStringsError APIError: " + apiError.getClass().toString() + ": " + apiError.getMessage());
                showErrorDialog((Throwable) apiError, (DialogInterface.OnClickListener) null);
            }
        }

        /**
         * The activity argument is ignored; the listener reaches the enclosing activity through
         * the inner-class reference.
         */
        private EnjoyRideStringsErrorListener(Activity activity) {}
    }

    /**
     * Handles cancel-ride failures. The passenger cache is cleared and the count reset to 1
     * whether or not a dialog can be shown.
     */
    protected class CancelRideErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            getRequestErrorTracker().trackCancelRideError(error);
            hideProgressLayout2();
            // Dialogs are shown only while the map exists. Without a map the error is still
            // tracked and the passenger state still reset.
            if (getMapManager().getGoogleMap() != null) {
                try {
                    // Auth errors must be caught first. They are a subtype of APIError and would
                    // otherwise fall into the generic dialog branch.
                    throw error;
                } catch (AuthError authError) {
                    AuthErrorHandler.handleAuthError(MapActivity.this, authError);
                } catch (APIError apiError) {
                    LOGGER.debug("Cancel ride error");
                    showErrorDialog((Throwable) apiError, (DialogInterface.OnClickListener) null);
                }
            }
            // Runs after every error, so the next booking starts from one passenger with no cached
            // seat types.
            passengerCountRepository.cachePassengerTypes(null);
            bookingController.setPassengerCount(1);
        }
    }

    /**
     * Adapts a prescheduled booking response into a RideRequestResponse, so the normal
     * ride-request flow handles it.
     */
    private class BookPrescheduledRideListener implements ResponseListener<PreScheduleRideResponse> {

        @Override
        public void onResponse(PreScheduleRideResponse response) {
            LOGGER.debug("OnBookPrescheduledRideResponseListener.onResponse()");
            // The controller, the schedule and the response must all be present. If any is
            // missing, the response is treated as an error with an empty APIError.
            if (response != null && getPickupDropoffAddressController() != null && proposalController.getRideSchedule2() != null) {
                // call another response listener with the data from this one
                new RequestRideResponseListener().onResponse(new RideRequestResponse(
                        response.getUUID(), response.getProposal(),
                        null, null, response.getPricingMessage(),
                        Currency.getInstance(Locale.US).getCurrencyCode(),
                        0, null, null, null));
            } else {
                // A null response or missing schedule is reported through the preschedule error
                // path, not ignored.
                new PreScheduleErrorListener().onErrorResponse(new APIError());
            }
        }

    }




    protected DropoffSuggestionsController mapController;
    protected SuggestedProposalPresenter proposalController;


    Handler handler;

    protected View contentView;


    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected MarkerController bookingController;
    protected RideProposalRepository rideProposalRepository;

    private EmailVerificationRepository emailVerificationRepository;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;

    private LastProposalInfoRepository lastProposalInfoRepository;
    private PlusOneManager passengerCountRepository;
    TravelReasonRepository travelReasonRepository;

    /** The coordinates of the origin */
    @Nullable protected LatLng originLatLng;

    /** The coordinates of the destination */
    @Nullable protected LatLng destinationLatLng;

    /**
     * The textual display representing the origin of the rider
     */
    protected String originAddress;
    /**
     * The textual display representing the destination of the rider
     */
    protected String destinationAddress;

    /**
     * Manual-selection flags for pickup (awaitingResult) and dropoff (dropoffSelected) are passed
     * to createLocation when building booking locations.
     */
    private String pendingDeeplinkId;
    protected Long proposalId;
    private boolean awaitingResult;
    private boolean dropoffSelected;
    protected LatLng pickupLatLng;
    protected LatLng dropoffLatLng;
    protected ServicePolygon activeRequest;

    protected ViaDrawerLayout drawerLayout;

    protected boolean addressFlowActive = false;
    protected boolean isResumed = false;

    /**
     * Which trip point the next chosen address applies to. It starts at PICKUP.
     */
    private TripPointType addressType = TripPointType.PICKUP;

    /**
     * Set while an accept or booking request is in flight, and cleared on every response or error
     * path.
     */
    protected boolean acceptingProposal = false;

    /**
     * True from sending a recurring booking until its response or error arrives.
     */
    protected boolean isDeeplinkPending = false;

    protected LocationAnalytics locationAnalytics = new LocationAnalytics();
    protected boolean errorShown = false;

    /**
     * Single heartbeat posted after an accept-proposal error. It is skipped once the activity is
     * finishing, so nothing is sent for a closing screen.
     */
    public boolean heartbeatEnabled = false;
    /**
     * Runs a single heartbeat on the UI thread.
     */
    private Runnable heartbeatRunnable2 = new Runnable() {
        @Override
        public void run() {
            LOGGER.debug("mSingleHeartbeat.run()");
            if (!isFinishing()) {
                sendHeartbeat();
                LOGGER.debug("Single Heartbeat");
            }
        }
    };

    private TimeslotLoader locationHelper = new TimeslotLoader();


    /**
     * Logs a confirmation impression for RESERVED responses and a reservation impression
     * otherwise. Each timestamp and the series id are added only when present, so absent values
     * are left out, not sent as "null".
     */
    private void logPrescheduledRideImpression(PrescheduledConfirmationResponse response) {
        String impressionName = ReservationType.RESERVED.equals(response.getConfirmationType())
                ? "prescheduled_ride_confirmation_impression"
                : "prescheduled_ride_reservation_impression";
        Map<String, String> attributes = new HashMap<>();
        attributes.put("origin", "book_ride");
        if (response.getPickupStartTimestamp() != null) {
            attributes.put("pickup_start_time", String.valueOf(response.getPickupStartTimestamp()));
        }
        if (response.getPickupEndTimestamp() != null) {
            attributes.put("pickup_end_time", String.valueOf(response.getPickupEndTimestamp()));
        }
        if (response.getDropoffStartTimestamp() != null) {
            attributes.put("dropoff_start_time", String.valueOf(response.getDropoffStartTimestamp()));
        }
        if (response.getDropoffEndTimestamp() != null) {
            attributes.put("dropoff_end_time", String.valueOf(response.getDropoffEndTimestamp()));
        }
        if (response.getPrescheduledRecurringSeries() != null) {
            attributes.put("preschedule_request_id", String.valueOf(response.getPrescheduledRecurringSeries().getId()));
        }
        EventsLogger.logCustomProperty(impressionName, MParticle.EventType.Other, attributes);

    }

    /**
     * Sends the accept-proposal request. For PENDING proposals, or after an error was already
     * shown, the search-for-driver screen opens first, without waiting for the response.
     */
    private void sendConfirmAcceptProposal(
            @NonNull Credentials userCredentials,
            @NonNull Long cityId,
            @NonNull RideSupplier tripsSupplier,
            @Nullable PaymentNonce paymentNonce,
            @NonNull ResponseListener<AcceptProposalResponse> responseListener) {
        // Dismisses any accepted-proposal UI before a new accept attempt, so it never stays up
        // beside the next screen.
        if (getAcceptedProposalController() != null) {
            getAcceptedProposalController().dismiss();
        }

        // getProposalType2() must be non-null here, or equals throws.
        if (proposalController.getProposalType2().equals(BookingMode.PENDING) || errorShown) {
            LOGGER.debug("confirmAcceptProposal opening SearchForDriverActivity");
            acceptingProposal = false;

            // The repository may replace the id. The field is updated before it is read back, so
            // the opened screen and later code use the same id.
            proposalId = rideProposalRepository.updateProposalId(proposalId);
            Long proposalId2 = MapActivity.this.proposalId;
            // Throws if no proposal matches the id. The negated flag tells the driver search
            // whether the proposal is a non-PENDING one.
            boolean isFiresProposal = proposalController.getProposalById(proposalId2).getProposalType().equals(BookingMode.PENDING);
            openSearchForDriverActivity(proposalId2, tripsSupplier, errorShown, !isFiresProposal, false, false);
        }

        // Passes the current city id and the given cityId separately; the request receives both.
        AcceptProposalRequest request = new AcceptProposalRequest(
                userCredentials,
                getCityId(),
                cityId,
                tripsSupplier,
                getClientDetails(),
                paymentNonce,
                getExpenseCodeController().getExpenseCode(),
                getExpenseCodeController().getExpenseCodeComment(),
                responseListener,
                new ErrorListener() {

                    @Override
                    public void onErrorResponse(APIError error) {

                        // Every error path clears acceptingProposal and hides progress first. It
                        // then posts one immediate heartbeat and broadcasts
                        // AcceptedProposalErrorEvent before the type-specific handling.
                        getRequestErrorTracker().trackAcceptProposalError(error);
                        acceptingProposal = false;
                        hideProgressLayout2();
                        LOGGER.debug("OnAcceptProposalError: start single heartbeat");
                        handler.postDelayed(heartbeatRunnable2, 0L);
                        ViaRiderApplication.getInstance().getServiceComponent().postEvent(new AcceptedProposalErrorEvent());
                        // The instanceof chain is order-sensitive. Subtypes handled by later
                        // branches must not match an earlier one.
                        if (error instanceof AuthError) {
                            LOGGER.debug("BOOK_FLOW, cancel timer, OnAcceptProposalError");
                            resetPickupDropoffState();

                            AuthErrorHandler.handleAuthError(MapActivity.this, (AuthError) error);

                        } else if (error instanceof ProposalAcceptanceRefused) {
                            LOGGER.error("BOOK_FLOW, cancel timer, OnAcceptProposalError, ProposalAcceptanceRefused (FTTG): " + error.getMessage() + " AND there\u2019s only 1 proposal ");
                            // Try again re-runs booking. Cancel drops the active polygon, resets
                            // pickup/dropoff and re-enables proposal clicks. The dialog is not
                            // cancelable (last argument false).
                            DialogUtils.showAlert(
                                    MapActivity.this,
                                    null,
                                    error.getMessage(),
                                    getString(dc.micro_transit.R.string.try_again),
                                    (dialog, which) -> onTryBookingAgainEvent(null),
                                    getString(dc.micro_transit.R.string.cancel),
                                    (dialog, which) -> {
                                        activeRequest = null;
                                        resetPickupDropoffState();
                                        hideMapOverlays();
                                        enableProposalClicks(true);
                                    },
                                    false
                            );

                        } else if (error instanceof CantProposalSmallVanWithCommuterBenefitsError) {
                            DialogUtils.showAlert(MapActivity.this, error.getMessage(),
                                    (dialog, which) -> {
                                        // With only one proposal, nothing else can be picked, so
                                        // the flow is reset. With several, the rider can choose
                                        // another.
                                        if (proposalController.getProposalCount() == 1) {
                                            LOGGER.error("BOOK_FLOW, cancel timer, OnAcceptProposalError, CantProposalSmallVanWithCommuterBenefitsError: " + error.getMessage());
                                            resetPickupDropoffState();
                                            hideMapOverlays();
                                        } else {
                                            enableProposalClicks(true);
                                        }
                                    }
                            );
                        } else if (error instanceof DoubleBookingError) {
                            LOGGER.debug("BOOK_FLOW, DoubleBookingError");
                            // A double-booking error leaves pickup/dropoff state as is; only a
                            // dialog is shown.
                            showErrorDialog((Throwable) error, (DialogInterface.OnClickListener) null);
                        } else if (error instanceof VoucherCodeError) {
                            ViaRiderApplication.getInstance().getServiceComponent().postEvent(new VoucherCodeErrorEvent());
                            // Without an announcement, a voucher error only posts the event and
                            // shows no dialog.
                            if (error.getAnnouncement() != null) {
                                VoucherDialog voucherDialog = new VoucherDialog(MapActivity.this, error.getAnnouncement(),
                                        buttonAction -> {
                                            if (AnnouncementButtonAction.OPEN_PROMO.equals(buttonAction)) {
                                                // Request code 7 identifies the promo-codes result.
                                                startSlideActivityForResult(new Intent(MapActivity.this, PromoCodesActivity.class), 7);
                                            } else if (AnnouncementButtonAction.OPEN_BILLING.equals(buttonAction)) {
                                                startSlideActivity(new Intent(MapActivity.this, EditCreditCardActivity.class));
                                            }
                                            hideOverlayUnlessRideActive();
                                        }
                                );

                                // Cancel and dismiss both clear the map overlays, so closing the
                                // dialog any way leaves the map usable.
                                voucherDialog.setOnCancelListener(dialog -> hideMapOverlays());
                                voucherDialog.setOnDismissListener(dialog -> hideMapOverlays());
                                voucherDialog.show();
                            }
                        } else {
                            LOGGER.debug("BOOK_FLOW, cancel timer, OnAcceptProposalError");
                            // When AnnouncementHandler consumes the error it shows its own UI, and
                            // the reset and generic dialog are skipped.
                            if (!AnnouncementHandler.handleApiError(MapActivity.this, error, new MapDialogCallback(MapActivity.this))) {
                                resetPickupDropoffState();
                                showErrorDialog(error, (dialog, which) -> hideOverlayUnlessRideActive());
                            }
                        }
                    }
                }
        );

        // Tags the request with its origin for failure investigation.
        request.setFailureInvestigation(new RequestFailureInvestigation(MapActivity.class, "confirmAcceptProposal"));
        request.send();
    }


    /**
     * Prescheduled Recurring ride
     */
    private void bookPrescheduledRecurringRide(String timeSlotLabelName, 
                                               @NonNull Date startTime, 
                                               @NonNull Date endTime, 
                                               @NonNull Date recurringEndDate) {
        LOGGER.debug("BOOK_FLOW, cancel timer 12, BookPrescheduledRecurringRideRequest");
        // Resets pickup/dropoff state before reading pickupLatLng and the address fields below, so
        // those fields must still hold the chosen points after this call.
        resetPickupDropoffState();

        isDeeplinkPending = true;
        Credentials userCredentials = getCredentials();
        Long selectedCityId = getCityId();

        Long startSecond = startTime.getTime() / 1000L;
        Long endSecond = endTime.getTime() / 1000L;
        PrescheduledTimeslot prescheduledTimeslot = new PrescheduledTimeslot(startSecond, endSecond, timeSlotLabelName);

        // An empty typed address falls back to the controller's label, so the request always
        // carries some text for each point.
        PlaceLocation origin = createLocation(pickupLatLng, TextUtils.isEmpty(originAddress) ? proposalController.getPickupLabel() : originAddress, awaitingResult);
        PlaceLocation destination = createLocation(dropoffLatLng, TextUtils.isEmpty(destinationAddress) ? proposalController.getDropoffLabel() : destinationAddress, dropoffSelected);

        Integer numberOfSeats = bookingController.getPassengerCount();
        // getRideSchedule2() must be non-null here or this throws.
        RecurringSeriesType recurringSeriesType = proposalController.getRideSchedule2().getRecurringSeriesType();
        List<PlusOneType> seatTypes = passengerCountRepository.getPassengerTypes(this);
        String reason = travelReasonRepository.getLastTravelReason();

 
        RecurringSeriesRideRequest recurringRideRequest = new RecurringSeriesRideRequest(origin, destination, numberOfSeats, recurringSeriesType, seatTypes, reason);

        // Integer division drops milliseconds, so 999 ms past a second rounds down.
        Long recurringEndTimestamp = recurringEndDate.getTime() / 1000L;

        ClientDetails clientDetails = getClientDetails();

        ResponseListener<PrescheduledConfirmationResponse> responseListener = (PrescheduledConfirmationResponse response) -> {
            LOGGER.debug("BookPrescheduledRecurringSeriesRideRequest response = " + response);
            isDeeplinkPending = false;
            getPickupDropoffButtonsController().reset();
            acceptingProposal = false;

            if (response != null) {
                // Reads the series itself after checking only the rides list for null. The event
                // is posted only for a positive ride count.
                if (response.getPrescheduledRecurringSeriesRides() != null && response.getPrescheduledRecurringSeries().getRidesNumber().intValue() > 0) {
                    ViaRiderApplication.getInstance().getServiceComponent().postEvent(new RecurringRidesBookedEvent(response.getPrescheduledRecurringSeries().getRidesNumber()));
                }
                LOGGER.debug("OnBookPrescheduledRideResponseListener.onResponse() showing scheduled ride details");
                // The passenger count resets to 1 only when the address controller exists. The
                // seat-type cache is cleared unconditionally.
                if (getPickupDropoffAddressController() != null) {
                    bookingController.setPassengerCount(1);
                }
                passengerCountRepository.cachePassengerTypes(null);
                resetBookingUi();
                rideState = RideState.NONE;
                setSuggestionsEnabled(false);
                hideProgressLayout2();

                // With no title, the app goes straight to upcoming journeys. With a title, the
                // dialog is shown, and journeys open after dismissal only for RESERVED
                // confirmations.
                if (TextUtils.isEmpty(response.getTitle())) {
                    openNextJourneys(null, startTime, response.getPrescheduledRecurringSeries(), response.getPrescheduledRecurringSeriesRides(), "book_ride");
                } else {
                    PreScheduleConfirmationDialog confirmationDialog = new PreScheduleConfirmationDialog(this, response);
                    confirmationDialog.setOnDismissListener(dialog -> {
                        if (ReservationType.RESERVED.equals(response.getConfirmationType()))
                            openNextJourneys(null, startTime, response.getPrescheduledRecurringSeries(), response.getPrescheduledRecurringSeriesRides(), "book_ride");
                    });
                    confirmationDialog.show();
                    logPrescheduledRideImpression(response);
                }
            }
        };

        // Restores the map and buttons so the rider can retry. Prescheduled-specific errors get a
        // plain alert; others get the generic dialog.
        ErrorListener errorListener = (APIError error) -> {
            isDeeplinkPending = false;
            getRequestErrorTracker().trackPrescheduledBookingError(error);
            getRequestErrorTracker().trackBookingError(error);
            LOGGER.debug("BOOK_FLOW, Enable top view clicks 21");
            enableViewsAfterPickupDropoffSet();
            mapController.restoreState();
            getPickupDropoffAddressController().setLoading(false);
            acceptingProposal = false;
            ProposalFragment fragment = MapActivity.this.proposalFragment;

            if (fragment != null) {
                fragment.setButtonsEnabled(true);
            }
            setSuggestionsEnabled(false);
            hideProgressLayout2();
            if (error instanceof PrescheduledRideError ||
                    error instanceof PrescheduledRideOverbookingError ||
                    error instanceof PrescheduledRideTimeslotError) {
                DialogUtils.showAlert(this, error.getMessage(),
                        (dialog, which) -> hideMapOverlays());
            } else {
                showErrorDialog(error, (dialog, which) -> hideOverlayUnlessRideActive());
            }
        };
        BookPrescheduledRecurringRideRequest request = new BookPrescheduledRecurringRideRequest(
                userCredentials,
                selectedCityId,
                prescheduledTimeslot,
                recurringRideRequest,
                recurringEndTimestamp,
                clientDetails,
                responseListener,
                errorListener);

        request.send();
    }

    @Override
    public void onAddressChosen(SuggestedAddressEvent event) {

        // Ignores null or unselected events.
        if (event != null && event.isSelected()) {

            HistoryAddress historyAddress = event.getAddress();
            LatLng latLng = new LatLng(historyAddress.getLatitude(), historyAddress.getLongitude());

            // Look up the service polygon off the main thread, then handle the address on the main thread
            o.<Optional<ServicePolygon>>a(emitter -> {
                emitter.a(Optional.ofNullable(resolveServicePolygon(latLng)));
            })
            .b(f.b.f0.b_2.a())
            .a(f.b.z.b.a_2.a())
            .f(servicePolygonOptional -> {
                ServicePolygon servicePolygon = servicePolygonOptional.isPresent() ? servicePolygonOptional.get() : null;
                handleSuggestedAddress(servicePolygon, event);
            });
        }
    }

    /**
     * Applies a chosen suggestion, favourite or typed address to the current trip point, moves the
     * camera, updates labels and logs analytics.
     */
    private void handleSuggestedAddress(ServicePolygon servicePoly, SuggestedAddressEvent event) {
        AddressModel model = event.getAddress();
        int index = model.getIndex();
        boolean isFav = event.isSelectedFav();
        boolean isSuggestion = event.isSelectedSuggestion();
        // An address counts as typed only when it is neither a favourite nor a suggestion; these
        // three cases are exclusive.
        boolean isTyped = !isFav && !isSuggestion;
        LatLng latLng = new LatLng(model.getLatitude(), model.getLongitude());

        LOGGER.debug("suggestedAddressEvent: " + event);

        switch (addressType) {
            case PICKUP:
                this.awaitingResult = event.isManuallySelected();
                break;
            case DROPOFF:
                this.dropoffSelected = event.isManuallySelected();
                break;
            default:
                break;
        }

        // A suggestion inside a labeled polygon shows the polygon's label in place of its street
        // address.
        if (event.isSelectedSuggestion() && isLabeledPolygon(servicePoly)) {
            showAddress(servicePoly.getLabel());
        } else {
            showAddress(TextUtils.isEmpty(model.getDisplayAddress()) ? model.getFullAddress() : model.getDisplayAddress());
        }

        LOGGER.debug("Address Suggestions: Center on location: " + latLng);
        if (getPickupDropoffButtonsController().getSelectedButton() == ProposalButtonsController.ButtonType.DROPOFF) {
            activeRequest = servicePoly;
        }

        if (isFav) {
            LOGGER.debug("BOOK_FLOW, activity result, setPickupDropoffButtonsClickable = false");
            // A favourite locks the pickup/dropoff buttons. Other picks lock the address field and
            // re-resolve the polygon once the camera settles.
            getPickupDropoffButtonsController().setButtonsClickable(false);
        } else {
            getPickupDropoffAddressController().setAddressClickable(false);
            if (getMapManager() != null) {
                getMapManager().addCameraListener(new CameraListener() {
                    @Override
                    public void onCameraIdle() {
                        // The listener removes itself on first idle, so it runs only once per
                        // selection.
                        MapActivity.this.getMapManager().removeCameraListener(this);
                        MapActivity activity = MapActivity.this;
                        activity.resolveServicePolygon(activity.getMapManager().getCameraTarget());
                    }

                    @Override
                    public void onCameraMoveStarted(int reason) {
                    }
                });
            }
        }

        String result;
        String originalAddress = model.getFullAddress();
        boolean locationIsSuggestion = isSuggestion;

        LOGGER.debug("1CLICK_STEP2, Search with result");

        mapController.onAddressSearched();

        String locationName = TextUtils.isEmpty(model.getName()) ? originalAddress : model.getName();

        if (TripPointType.PICKUP.equals(addressType)) {
            getStopTypeController().setStopType(StopType.PICKUP);

            AddressSet addressSet = new AddressSet(originalAddress, locationName, locationName);
            setPickupAddressSet(addressSet);
            result = originAddress;
        } else if (TripPointType.DROPOFF.equals(addressType)) {
            // Public-transit timetable POIs open a timetable screen and return early. Address
            // refresh and analytics below are then skipped.
            PoiEntity poi = getMapManager().getPoiAt(latLng);
            getStopTypeController().setStopType(StopType.DROPOFF);

            AddressSet addressSet = new AddressSet(originalAddress, locationName, locationName);
            setDropoffAddressSet(addressSet);
            result = destinationAddress;

            boolean isPublicTransportPOI = PoiUtils.hasType(poi, "public_transit_timetable");
            if (isPublicTransportPOI) {
                openPublicTransportTimetable(poi);
                return;
            }
        } else {
            // For any other type, result stays null and is passed on as the label.
            result = null;
        }

        getPickupDropoffAddressController().updateAddresses();

        LOGGER.debug("GEOCODER_CHECK 1, mDestinationAddress = " + destinationAddress);

        // With a proposal already shown, a suggestion only redraws origin and destination.
        // Otherwise the proposal is cleared and the camera recentred.
        if (getPickupDropoffAddressController().isProposalShown() && event.isSelectedSuggestion()) {
            showOriginAndDestination(latLng);
            locationAnalytics.logAddressSelection(isFav, locationIsSuggestion, isTyped, index, addressType);
        } else {
            if (getPickupDropoffAddressController().isProposalShown()) {
                getPickupDropoffAddressController().setProposalShown(false);
                getMapManager().resetMap();
                refreshMapOverlay();
                // Delayed 150 ms after the map reset. The panel stays invisible until the map is
                // ready.
                ActivityUtil.scheduleOnMainThread(() -> {
                    bookingController.setPanelState(0);
                    bookingController.setPanelVisibility(getMapManager() == null || !getMapManager().isMapReady() ? View.INVISIBLE : View.VISIBLE);
                }, 150L);
            }
            // Request code 13 marks a manual-whitelist polygon; 17 marks any other case, including
            // no polygon.
            int requestCode = servicePoly != null && servicePoly.isManualWhitelistSelection() ? 13 : 17;
            centerOnLocation(latLng, result, true, requestCode, () -> {
                locationAnalytics.logAddressSelection(isFav, locationIsSuggestion, isTyped, index, addressType);

                if (isFav) {
                    LOGGER.debug("1CLICK_STEP2, onActivityResult");
                    setPickupOrDropoff(latLng, result);
                }
                getPickupDropoffAddressController().onAddressUpdated();

                resolveServicePolygon(getMapManager().getCameraTarget());
            });
        }
        if (event.getAddress() != null) {

            // Analytics runs on a plain background thread. It reads addressType and the button
            // controller from that thread.
            new Thread(() -> {

                HashMap<String, String> eventDetails = new HashMap<>();
                eventDetails.put("last_address_input", event.getUserInputAddress());
                eventDetails.put("address_selected", event.getAddress().getFullAddress());

                // Dropoff is checked before pickup. used_suggestion is "1" only when addressType
                // itself matches the direction.
                if (addressType.equals(TripPointType.DROPOFF) || getPickupDropoffButtonsController().getSelectedButton().equals(ProposalButtonsController.ButtonType.DROPOFF)) {
                    eventDetails.put("direction", "dropoff");
                    eventDetails.put("used_suggestion", addressType.equals(TripPointType.DROPOFF) ? "1" : "0");
                    EventsLogger.logCustomProperty("search_box",
                            MParticle.EventType.Transaction,
                            eventDetails);
                } else if (addressType.equals(TripPointType.PICKUP) || getPickupDropoffButtonsController().getSelectedButton().equals(ProposalButtonsController.ButtonType.PICKUP)) {
                    eventDetails.put("direction", "pickup");
                    eventDetails.put("used_suggestion", addressType.equals(TripPointType.PICKUP) ? "1" : "0");
                    EventsLogger.logCustomProperty("search_box",
                            MParticle.EventType.Transaction,
                            eventDetails);
                }

            }).start();


        }
        setAddressUpdated(true);
        getPickupDropoffButtonsController().setSelectedButton(addressType.equals(TripPointType.DROPOFF) ? ProposalButtonsController.ButtonType.DROPOFF : ProposalButtonsController.ButtonType.PICKUP);
    }


    /**
     * Sets both destination fields to the POI. Request code 15 identifies the timetable result.
     */
    private void openPublicTransportTimetable(PoiEntity poi) {
        destinationLatLng = poi.getLatLng();
        dropoffLatLng = poi.getLatLng();
        startActivityForResult(PublicTransportTimetableActivity.createIntent(this, poi, originLatLng, destinationLatLng), 15);
    }

    /**
     * Builds a single prescheduled booking from the current schedule. Timestamps are epoch seconds
     * and stay null when the schedule or a bound is missing.
     */
    private BookPrescheduledRideRequest createBookingRequest(
            Credentials credentials,
            AddressSet addressSet,
            TravelReason travelReason,
            String reason) {

        Long timeSlotBeginning = null;
        Long timeSlotEnding = null;
        Long timeFrameBoundary = null;

        if (proposalController != null && proposalController.getRideSchedule2() != null) {

            RideSchedule rideSchedule = proposalController.getRideSchedule2();

            if (rideSchedule.getStartTime() != null) {
                timeSlotBeginning = rideSchedule.getStartTime().getTime() / 1000L;
            }

            if (rideSchedule.getEndTime() != null) {
                timeSlotEnding = rideSchedule.getEndTime().getTime() / 1000L;
            }

            if (rideSchedule.getRecurringEndDate() != null) {
                timeFrameBoundary = rideSchedule.getRecurringEndDate().getTime() / 1000L;
            } else {
                // Without a recurring end date, the boundary is the current time in seconds.
                timeFrameBoundary = new Date().getTime() / 1000L;
            }
        }
        Long selectedCityId = getCityId();
        // The caller's reason string is used as the timeslot label.
        PrescheduledTimeslot prescheduledTimeslot = new PrescheduledTimeslot(timeSlotBeginning, timeSlotEnding, reason);

        PlaceLocation origin = createLocation(pickupLatLng,
                getPickupDropoffAddressController().getPickupAddress(),
                awaitingResult);
        PlaceLocation destination = createLocation(dropoffLatLng,
                TextUtils.isEmpty(addressSet.getDefaultAddress()) ? getPickupDropoffAddressController().getDropoffAddress() : addressSet.getDefaultAddress(),
                dropoffSelected);

        Integer numberPassengers = bookingController.getPassengerCount();
        // Reads the schedule again without the null check above, so a missing schedule throws
        // here.
        RecurringSeriesType recurringSeriesType = proposalController.getRideSchedule2().getRecurringSeriesType();
        List<PlusOneType> seatTypes = passengerCountRepository.getPassengerTypes(this);
        String reason1 = travelReasonRepository.getLastTravelReason();
        RecurringSeriesRideRequest recurringSeriesRideRequest = new RecurringSeriesRideRequest(origin, destination, numberPassengers, recurringSeriesType, seatTypes, reason1);
        ClientDetails clientDetails = getClientDetails();
        BookPrescheduledRideListener responseListener = new BookPrescheduledRideListener();
        PreScheduleErrorListener errorListener = new PreScheduleErrorListener();
        return new BookPrescheduledRideRequest(credentials, selectedCityId, prescheduledTimeslot, recurringSeriesRideRequest, timeFrameBoundary, clientDetails, responseListener, errorListener);
    }
}
