package via.rider.activities;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import androidx.annotation.Nullable;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import dc.micro_transit.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.booking.route.RouteViewModel;
import via.rider.analytics.events.MapActivityBrowseEvent;
import via.rider.analytics.events.ProposalReceivedEvent;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.support.TripSupportButton;
import via.rider.controllers.InRidePresenter;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.dialog.EtaDelayDialog;
import via.rider.dialog.RateRideDialog;
import via.rider.eventbus.event.IndexEvent;
import via.rider.eventbus.event.TagEvent;
import via.rider.fragments.NavigationFragment;
import via.rider.frontend.geo.PlaceSuggestion;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.entity.ride.DoEtaText;
import via.rider.frontend.ride.model.LabeledLocation;
import via.rider.frontend.ride.model.RideInfo;
import via.rider.frontend.ride.model.RideProposal;
import via.rider.frontend.ride.model.RideProposal2;
import via.rider.frontend.ride.model.RideStatus;
import via.rider.frontend.ride.model.RideStatusInfo;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.entity.support.SupportConfig;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.GetFeedbackParamsRequest;
import via.rider.frontend.response.FeedbackResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.RideProposalResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.ActivityLifecycleAware;
import via.rider.listeners.DrawerItemSelectedListener;
import via.rider.listeners.MapStateListener;
import via.rider.callbacks.BoundsCallback;
import via.rider.bus.HeartBeatManager;
import via.rider.model.AddressSet;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.RideState;
import via.rider.model.Suggestion;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.RideFeedbackRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.TravelReasonRepository;
import via.rider.util.AnalyticsTracker;
import via.rider.util.DateTimeUtils;
import via.rider.util.DialogUtils;
import via.rider.util.EmailIntentBuilder;
import via.rider.util.PermissionHelper;

public class MapActivity extends AddressSearchActivity implements DrawerItemSelectedListener, NavigationFragment.Listener, MapStateListener, BoundsCallback, ActivityLifecycleAware {
    protected static final ViaLogger LOGGER = ViaLogger.getLogger(MapActivity.class);

    protected LatLng pickupLatLng;
    protected LatLng dropoffLatLng;

    public static volatile boolean sDebugMode = false;

    private PermissionHelper backgroundHelper = new PermissionHelper();

    protected boolean isResumed = false;

    protected String destinationAddress;
    protected String destinationAddress2;
    protected String destinationForProposal;
    protected Long proposalId;

    protected View contentView;

    protected View dropoffEtaBubble;

    protected InRidePresenter inRideController;
    private TripSupportButton tripSupportButton;
    protected ViaDrawerLayout drawerLayout;
    private boolean isHeartbeatPaused;

    private RouteViewModel routeViewModel;

    TravelReasonRepository travelReasonRepository;
    RideFeedbackRepository rideFeedbackRepository;

    @Nullable
    protected LatLng destinationLatLng;

    protected RideProposalRepository rideProposalRepository;

    protected ServicePolygon mInServiceArea;
    private boolean isAutocompleteZoomMode = false;

    private volatile boolean heartBeatRunning = false;
    protected List<View> overlayViews;
    protected boolean bookingInProgress = false;
    protected int heartbeatIntervalMs = 30000;
    private boolean autocompleteZoomSuppressed = false;

    private boolean isCameraAutoFollow = true;

    protected boolean errorShown = false;
    private LastFeedbackRepository lastFeedbackRepository;
    boolean hasFeedbackPending = false;
    private boolean awaitingResult;
    private boolean rideStatusChanged = false;
    private RideStatus rideStatus = null;

    protected Integer etaMinutes;
    private EmailVerificationRepository emailVerificationRepository;

    private EtaDelayDialog etaDelayDialog;
    RateRideDialog alertDialog;

    protected SuggestedProposalPresenter proposalController;

    protected class CancelRideErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            getExceptionHandlerWrapper().handle(error);
            hideProgressLayout2();
            // The error dialog and auth handling only run while a request is still pending; the
            // passenger count and booking state are reset in every case.
            if (getGoogleMapController2().getPendingRequest() != null) {
                try {
                    // Rethrowing lets the catch clauses tell AuthError from other API errors;
                    // AuthError must stay first since it is caught before its supertype.
                    throw error;
                } catch (AuthError authError) {
                    AuthErrorHandler.handleAuthError(MapActivity.this, authError);
                } catch (APIError apiError) {
                    LOGGER.debug("Cancel ride error");
                    showErrorDialog(apiError, null);
                }
            }
            passengerCountRepository.setItems(null);
            bookingController.setState(1);
        }
    }

    /**
     * Impression logging runs on a new background thread so the ABTestingRepository reads and
     * analytics calls do not block the caller; currencyCode is written from that thread before any
     * impression is logged.
     */
    public void handleProposalsResponse(RideProposalResponse rideProposalResponse, String uuid) {
        new Thread(() -> {
            currencyCode = rideProposalResponse.getCurrencyCode();
            ABTestingRepository abTestingRepository = new ABTestingRepository(this);
            String lowerAndUpperMarginAB = abTestingRepository.getABStringVariable("proposalDropoffETA");
            int position = 0;
            int prescheduledCount = 0;
            if (rideProposalResponse.getProposals() != null) {
                // position counts every proposal in list order and ends equal to the list size;
                // prescheduledCount counts only PUBLIC_TRANSPORT suppliers. Both are reported in
                // ProposalReceivedEvent.
                for (RideProposal outerProposal : rideProposalResponse.getProposals()) {
                    // The QR badge counts only when a QR code exists and the proposal flags the
                    // badge as displayed; a missing flag counts as false.
                    boolean hasQrCode = ObjectUtils.resolve(()-> outerProposal.getProposal().getRideInfo().getVanInfo().getQrCode()).isPresent();
                    Boolean qrBadgeDisplayed = ObjectUtils.resolveOrElse(() -> outerProposal.getProposal().isQrBadgeDisplayed(), false);

                    logProposalImpression(outerProposal.getProposal(), outerProposal.getRideSupplier(),
                            outerProposal.isWav(), outerProposal.getProposal().isLowEmission(),
                            outerProposal.getDoEtaInfo() != null ? outerProposal.getDoEtaInfo().isDoEtaPredicatedByAlgo() : null,
                            outerProposal.getDoEtaInfo() != null ? outerProposal.getDoEtaInfo().getDoEtaTexts() : null,
                            lowerAndUpperMarginAB, position, hasQrCode && qrBadgeDisplayed);

                    position++;
                    if (RideSupplier.PUBLIC_TRANSPORT.equals(outerProposal.getRideSupplier())) {
                        prescheduledCount++;
                    }
                }
            } else {
                // Single-proposal response: logged at position 0 with no WAV, low-emission or
                // drop-off ETA data, and only when it has a proposal id. ProposalReceivedEvent
                // still reports position 0 here.
                if (rideProposalResponse.getProposal() != null && rideProposalResponse.getProposal().getProposalId() != null) {
                    LOGGER.debug("MPARTICLE_CHECK, is single proposal");
                    logProposalImpression(rideProposalResponse.getProposal(), rideProposalResponse.getRideSupplier(),
                            false, false, null, null, null, 0, false);
                }
            }
            RiderAnalytics.trackEvent(new ProposalReceivedEvent(rideProposalResponse.getUUID(), position, prescheduledCount));
        }).start();
    }

    private class RideFeedbackDetailsListener implements ResponseListener<FeedbackResponse> {
        @Override
        public void onResponse(FeedbackResponse response) {
            if (!isFinishing() && alertDialog2 != null && alertDialog2.isShowing()) {
                alertDialog2.dismiss();
            }
            // An empty feedback text skips the alert and refreshes ride status directly; otherwise
            // the refresh waits until the alert is dismissed.
            if (response.getFeedbackText() == null || TextUtils.isEmpty(response.getFeedbackText())) {
                fetchRideStatus(new RequestFailureInvestigation(RideFeedbackDetailsListener.class, "OnRideFeedbackDetailsResponse::else"));
            } else {
                DialogUtils.showAlert(MapActivity.this, response.getFeedbackText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MapActivity.this.fetchRideStatus(new RequestFailureInvestigation(getClass(), "OnRideFeedbackDetailsResponse::showAlertDialog"));
                    }
                });
            }
        }
    }

    String currencyCode = Currency.getInstance(Locale.US).getCurrencyCode();

    public void setDestination(AddressSet addressSet) {
        String label = getString(R.string.dropoff_marker_location);
        // Picking the placeholder dropoff label clears the stored destination instead of saving
        // the label as an address.
        if(label.equals(addressSet.getDefaultAddress())){
            clearDestinationAddress();
            getPickupDropoffAddressController().setAddress(label);
        }
        else {
            destinationAddress = addressSet.getDefaultAddress();
            destinationAddress2 = addressSet.getShortAddress();
            destinationForProposal = addressSet.getProposalAddress();
            LOGGER.debug("ADDRESS_ISSUES, destination = " + destinationAddress + ", destinationShort = " + destinationAddress2 + ", destinationForProposal = " + destinationForProposal);
            getPickupDropoffAddressController().setAddress(destinationAddress);
        }
        // An active proposal view shows the proposal-specific address, so it is refreshed along
        // with the map.
        if (proposalController.isActive()) {
            proposalController.setDropoffLabel(destinationForProposal);
            updateMapControllers();
        }
    }

    private void logProposalImpression(RideProposal2 rideProposal, RideSupplier rideSupplier,
                                       boolean isWav, boolean isLowEmission, Boolean isDoEtaPredicted,
                                       List<DoEtaText> doEtaTexts, String lowerAndUpperMargin, int position,
                                       boolean isQrBadge) {

        long currentTime = System.currentTimeMillis();
        Map<String, String> additionalProperties = new HashMap<>();
        additionalProperties.put("proposal_id", String.valueOf(rideProposal.getProposalId()));
        if (rideSupplier != null) {
            additionalProperties.put("ride_supplier", String.valueOf(rideSupplier.name().toLowerCase()));
        }
        Double puEtaTime = rideProposal.getRideInfo().getPickup().getEtaTime();
        if (puEtaTime != null) {
            // Converts the pickup ETA (seconds since the epoch) into minutes from now, e.g. an ETA
            // 300 s ahead gives 300000 ms / 60000 = 5.0; a past ETA gives a negative value.
            double diff = puEtaTime.longValue() * 1000L - currentTime;
            diff = (diff / (60 * 1000F));
            String puETA = String.format(Locale.ENGLISH, getResources().getString(R.string.proposal_pu_eta_formatter), diff);
            additionalProperties.put("pu_eta", puETA);
            LOGGER.debug("CHECK_TIME, current = " + currentTime + ", puETA = " + puEtaTime + ", min = " + puETA + ", str = " + rideProposal.getRideInfo().getPickup().getEtaDescription());
        }
        // walking distance
        additionalProperties.put("walking_distance", String.valueOf(rideProposal.getRideInfo().getPickup().getWalkingDistanceInMeters()));
        if (!TextUtils.isEmpty(rideProposal.getRideInfo().getTollRoadText()))
            additionalProperties.put("toll_cost", rideProposal.getRideInfo().getTollRoadText());
        additionalProperties.put("is_qr", isQrBadge ? "Yes" : "No");
        // is wav
        additionalProperties.put("is_wav", isWav ? "True" : "False");
        // ride cost
        additionalProperties.put("ride_cost", String.valueOf(rideCostInDollars(rideProposal.getRideInfo())));
        additionalProperties.put("ride_cost_currency", currencyCode);
        additionalProperties.put("proposal_position", String.valueOf(position));
        // Prices arrive in cents; 1250 becomes 12.5. Absent when any link in the chain is null.
        Optional<Double> originalPrice = ObjectUtils.resolve(() -> rideProposal.getRideInfo().getOriginalPrice().intValue()/100.0);
        if(originalPrice.isPresent()){
            additionalProperties.put("original_ride_cost", String.valueOf(originalPrice.get()));
        }
        additionalProperties.put("lp_proposal_original_price", new ABTestingRepository(this).isABBooleanEnabled("proposalOriginalPrice") ? "Yes" : "No");
        additionalProperties.put("is_low_emission", isLowEmission ? "Yes" : "No");
        // Only the drop-off ETA text whose name matches the A/B variable is logged, and only the
        // first match.
        if (!TextUtils.isEmpty(lowerAndUpperMargin) && doEtaTexts != null && !doEtaTexts.isEmpty()) {
            for (DoEtaText doEtaText : doEtaTexts) {
                if (doEtaText.getName().equals(lowerAndUpperMargin)) {
                    additionalProperties.put("do_eta_key", lowerAndUpperMargin);
                    additionalProperties.put("do_eta_value", doEtaText.getText());
                    break;
                }
            }
        }
        if(isDoEtaPredicted != null){
            additionalProperties.put("is_do_eta_predicted_by_algo", isDoEtaPredicted ? "True" : "False");
        }
        additionalProperties.put("is_prescehduled", proposalController != null && proposalController.isPrescheduled2() ? "Yes" : "No");
        EventsLogger.logCustomProperty("proposal_impression", MParticle.EventType.Other, additionalProperties);
    }

    /**
     * Positive costs in cents become dollars (e.g. 450 gives 4.5); zero or negative values pass
     * through unchanged, without division.
     */
    private double rideCostInDollars(RideInfo rideInfo) {
        return BigDecimal.valueOf(rideInfo.getRideCost().intValue() > 0 ? rideInfo.getRideCost().intValue() / 100.0 : rideInfo.getRideCost().intValue()).doubleValue();
    }

    @Override
    public void onAddressSelected(Suggestion suggestion) {
        super.onAddressSelected(suggestion);
        hideMapOverlay();
    }

    private void handleAcceptedProposal(RideStatusInfo rideStatusInfo, RideSupplier rideSupplier, boolean fromNotification, Boolean hasSpecialEquipmentOnBoard) {

        // The ride id is saved to the session before drawing, so it is kept even if the UI steps
        // below return early.
        if (rideStatusInfo != null && rideStatusInfo.getRideId() != null) {
            LOGGER.debug("handleAcceptedProposal saving ride Id: " + rideStatusInfo.getRideId());
            CurrentRideSession.save(rideStatusInfo.getRideId());
        }

        if (rideStatusInfo != null) {
            RideInfo rideInfo = rideStatusInfo.getRideInfo();
            PlaceSuggestion locationModel = rideInfo.getDropoff().getLocation();
            LatLng dropoffPosition;
            // Falls back to the last known dropoff when the server omits the location.
            if (locationModel != null && locationModel.getLatlng() != null) {
                dropoffPosition = new LatLng(locationModel.getLatlng().getLat(), locationModel.getLatlng().getLng());
            } else {
                dropoffPosition = dropoffLatLng;
            }
            LOGGER.debug("ACCEPTED: dropoffPosition = " + dropoffPosition);
            if (dropoffPosition != null && getGoogleMapController2() != null) {
                getGoogleMapController2().setDropoffPosition(dropoffPosition);
            }

            Integer qrCode = ObjectUtils.resolveOrNull(() -> rideInfo.getVanInfo().getQrCode());

            getAcceptedProposalController().drawAcceptedRideInfo2(rideInfo, rideSupplier, this, rideStatusInfo.getRideId(), rideStatusInfo.isShowMaskedPhone(), fromNotification, hasSpecialEquipmentOnBoard, qrCode, this::requestCameraPermission);
            // With a QR code, the camera permission is asked at most once after booking, and once
            // more before boarding, only after the van-is-here notification time is set.
            if (qrCode != null) {
                if (!PermissionHelper.isCameraDialogShownAfterBooking()) {
                    PermissionHelper.setCameraDialogShownAfterBooking(true);
                    requestCameraPermission(result -> {
                    });
                } else if (!PermissionHelper.isCameraDialogShownBeforeBoarding() && rideStatusInfo.getVanIsHereNotificationTs() > 0) {
                    PermissionHelper.setCameraDialogShownBeforeBoarding(true);
                    requestCameraPermission(result ->
                            getAcceptedProposalController().showScanSuccess(false)
                    );
                }
            }

            setProposalType(rideSupplier);
            onRideDetailsReceived(rideSupplier);

            PlaceSuggestion pickupSuggestionModel = rideInfo.getPickup().getLocation();
            if (getGoogleMapController2() != null) {
                LatLng pickupPosition = pickupLatLng;
                if (pickupSuggestionModel != null && pickupSuggestionModel.getLatlng() != null) {
                    pickupPosition = new LatLng(pickupSuggestionModel.getLatlng().getLat(), pickupSuggestionModel.getLatlng().getLng());
                }
                getGoogleMapController2().setPickupRoute(pickupPosition, rideSupplier, isDuringRide2());
                showAcceptedRideIssue(rideInfo.getSecondsToNoShow() != null && rideInfo.getSecondsToNoShow() == 0);

                refreshMapState();
            }
        }

        // If the accepted-proposal panel did not show, for example because rideStatusInfo was
        // null, the map leaves ride mode.
        if (! getAcceptedProposalController().isShowing()) {
            LOGGER.debug("TRACKING_WAIT_FOR_RIDE, getGoogleMapController().resetRideMode()");
            getGoogleMapController2().resetRideMode();
            hideAcceptedProposal();
        }
    }

    @Override
    protected void onCameraMoveUpdated(CameraPosition cameraPosition) {
        super.onCameraMoveUpdated(cameraPosition);
        getPickupDropoffAddressController().setAutoUpdate(true);
    }

    private void setPickupFromManualSelection(LabeledLocation labeledLocation, ServicePolygon servicePolygon) {
        // The origin is set from the manual selection before awaitingResult and setPickUp, and
        // again afterwards so the pickup latitude/longitude value wins over changes made by
        // setPickUp.
        setOriginLatLng(new LatLng(labeledLocation.getLatlng().getLat(), labeledLocation.getLatlng().getLng()), "setPickupFromManualSelection");
        pickupLatLng = new LatLng(labeledLocation.getLatlng().getLat(), labeledLocation.getLatlng().getLng());
        getPickupDropoffAddressController().setText(servicePolygon.getLabel() + ", " + labeledLocation.getLabel());
        LOGGER.debug("1CLICK_STEP2, Try to set pickup, selectedManualSelectionDialog");
        awaitingResult = true;
        setPickUp(true);
        setOriginLatLng(pickupLatLng, "setPickupFromManualSelection (mPickupLatLng)");
    }

    private int dropoffState = 0;

    protected void processHeartBeatResponse2(HeartBeatResponse response) {
        LOGGER.debug("processHeartBeatResponse 1");

        // dropoffState holds the last prescheduled ride count; an IndexEvent is posted only when
        // the count changes, e.g. 0 to 2, not on every heartbeat.
        if (response != null && response.getPrescheduledRidesCount() != null) {
            int newState = response.getPrescheduledRidesCount();
            LOGGER.debug("Prescheduled rides from HB response: count = " + newState + "; old count = " + dropoffState);
            if (newState != dropoffState) {
                dropoffState = newState;
                ViaRiderApplication.getInstance().getServiceComponent().post(new IndexEvent(dropoffState));
            }
        }


        if (!inRideController.isActive()) {
            SupportConfig tripSupport = response != null ? response.getTripSupport() : null;
            tripSupportButton.updateConfig(tripSupport, isExpanded -> {
                if (isExpanded) {
                    updateMapPadding(0);
                }
            });
            // isHeartbeatPaused acts as a once-only flag: the browse event is tracked on the first
            // heartbeat outside a ride and then not again.
            if (!isHeartbeatPaused) {
                RiderAnalytics.trackEvent(new MapActivityBrowseEvent(tripSupportButton.getIconStateForMParticle(), features.isGoogleProxyEnabled()));
                isHeartbeatPaused = true;
            }
        } else {
            tripSupportButton.setVisibility(View.GONE);
        }

        // Unlike the checks above, response is dereferenced here without a null check, so every
        // line from here on expects a non-null response.
        RideStatusInfo rideStatusInfo = response.getCurrentRideDetails();
        RideStatus newStatus = null;
        if (rideStatusInfo != null){
            newStatus = rideStatusInfo.getRideStatus();
        }
        Integer ridePrice = null;
        if (rideStatusInfo != null && rideStatusInfo.getRideInfo() != null) {
            ridePrice = rideStatusInfo.getRideInfo().getRideCost();
        }
        RideCostHolder.setRideCost(ridePrice);

        if (rideStatusInfo != null && rideStatusInfo.getRideId() != null) {
            setLastKnownRideId(rideStatusInfo.getRideId());
            rideDetailsRepository.save(rideStatusInfo);
        }

        if (response != null && ! TextUtils.isEmpty(response.getLongEtaDissMsg())) {
            LOGGER.debug("processHeartBeatResponse() calling showEtaDelayDialog");
            showEtaDelayDialog3(response.getLongEtaDissMsg(), response.getRideSupplier());
        }

        rideStatusChanged = false;
        // Compares the previously stored status with the one held by HeartBeatManager, not with
        // newStatus from this response; rideStatusChanged is cleared first so it only reflects
        // this heartbeat.
        if (! Objects.equals(rideStatus, HeartBeatManager.getInstance().getCurrentRideStatus())) {
            LOGGER.debug("HB_RIDE_STATUS, old_status = " + rideStatus + ", new_status = " + newStatus);
            rideStateStore.setCurrentRideStatus(newStatus);
            rideStatusChanged = true;
        }

        // Remembers the manager's status so the next heartbeat compares against it.
        rideStatus = HeartBeatManager.getInstance().getCurrentRideStatus();

        if (response.getPendingRideStatus() != null && response.getPendingRideStatus().equals(RideStatus.SEARCHING_FOR_DRIVER)) {
            // sDebugMode is set right before opening SearchForDriverActivity and is static, so
            // repeated heartbeats reporting SEARCHING_FOR_DRIVER open it only once while it stays
            // true.
            if (! sDebugMode && isAutocompleteZoomMode) {
                LOGGER.debug("OnHeartBeatResponse opening SearchForDriverActivity");
                proposalId = rideProposalRepository.updateProposalId(proposalId);
                sDebugMode = true;
                openSearchForDriverActivity(proposalId, response.getRideSupplier(), false, false, true, true);
            }
        } else if (response.getPendingRideStatus() != null && response.getPendingRideStatus().equals(RideStatus.NO_AVAILABLE_DRIVER)) {
            LOGGER.debug("CHECK_NO_AVAILABLE_DRIVER, in map activity");
            ViaRiderApplication.getInstance().getServiceComponent().post(new TagEvent(response.getNoAvailableDriverMessage()));
            // A "no available driver" dialog is shown only if the stored proposal timestamp is
            // less than 7 minutes old; the stored proposal is dropped before the dialog so a later
            // heartbeat does not show it again.
            if (DateTimeUtils.minutesBetween(rideProposalRepository.getRideProposalTimestamp(), System.currentTimeMillis()) < 7) {
                LOGGER.debug("CHECK_NO_AVAILABLE_DRIVER, show dialog in map activity");
                rideProposalRepository.drop();
                DialogUtils.showAlert(this, response.getNoAvailableDriverMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                    }
                });
            }
            // With fewer than two proposals there is nothing left to choose from, so the
            // pickup/dropoff flow and ride state are reset; zero proposals resets the whole
            // booking UI, exactly one only hides the map overlays.
            if (proposalController.getTotalProposalCount() < 2) {
                LOGGER.debug("BOOK_FLOW, processHeartBeatResponse, cancel timer, Stop the timer: we got an error AND there\u2019s only 1 proposal, send the user back to setting dropoff");
                resetPickupDropoffState();
                proposalId = null;
                rideState = RideState.NONE;
                clearRideRepositories2();
                if (proposalController.getTotalProposalCount() == 0) {
                    resetBookingUi();
                } else {
                    hideMapOverlays();
                }
                resetFlowStates();
            }
        } else {
            if (response.getFeedbackRide() != null) {
                showRideFeedback(createRideFeedbackParcel(response));
            } else if (lastFeedbackRepository.getPendingFeedbackRideId() != null) {
                lastFeedbackRepository.clearPendingFeedbackRideId();
                EmailIntentBuilder.buildEmail(this);
            }

            // No current ride: the route is reset unless proposals are being shown, and the method
            // returns before any coordinates are overwritten.
            if (rideStatusInfo == null) {
                onEmptyRideDetails();
                if (rideStatusChanged) {
                    AnalyticsTracker.track("ForterSDK: report location when ride is finished", features.isFortedSdkEnabled());
                }
                if (! proposalController.isActive() && getGoogleMapController2() != null) {
                    getGoogleMapController2().resetRoute();
                }
                return;
            }

            if (getGoogleMapController2() != null) {
                getGoogleMapController2().refreshRoute();
            }

            showWavButton(false);

            // isCameraAutoFollow false is the trigger for saving the ride session and cancelling
            // the local booking; it is set back to true first so this runs once. A cancelled ride
            // is not saved as the current session.
            if (! isCameraAutoFollow) {
                isCameraAutoFollow = true;

                if (!rideStatusInfo.getRideStatus().equals(RideStatus.CANCELLED)) {
                    CurrentRideSession.save(rideStatusInfo.getRideId());
                }

                cancelBooking();
                getExpenseCodeController().clearProposals();

                bookingInProgress = false;
                LOGGER.debug("BOOK_FLOW, cancel timer 4");
                resetPickupDropoffState();
            }
            RideInfo rideInfo = rideStatusInfo.getRideInfo();
            if (rideInfo == null) {
                return;
            }
            routeViewModel.getRouteState().setWalkToDestination((rideInfo.isShowWalkToDestination()));

            // Each coordinate resolves to null if any link in its chain is missing, so fields can
            // become null here.
            setOriginLatLng(ObjectUtils.resolveOrNull(() -> rideInfo.getOrigin().getLatlng().getGoogleStyleLatLng()), "processHeartBeatResponse");
            destinationLatLng = ObjectUtils.resolveOrNull(() -> rideInfo.getDestination().getLatlng().getGoogleStyleLatLng());
            dropoffLatLng = ObjectUtils.resolveOrNull(() -> rideInfo.getDropoff().getLocation().getLatlng().getGoogleStyleLatLng());
            pickupLatLng = ObjectUtils.resolveOrNull(() -> rideInfo.getPickup().getLocation().getLatlng().getGoogleStyleLatLng());
            LOGGER.debug("CHECK_MPARTICLE, set dropoff = " + dropoffLatLng);
            LOGGER.debug("CHECK_MPARTICLE, set pickup = " + pickupLatLng);

            handleRideStatus(response);
        }

        hasFeedbackPending = false;

        LOGGER.debug("ViaRiderApplication, HeartBeatResponse: mRideStatus =" + rideState);
    }

    protected void showRideFeedback(RideFeedbackParcel rideFeedbackParcel) {

        // Does nothing while a rating dialog is open or the activity is finishing. A ride already
        // rated or sent only triggers the pending email; otherwise feedback parameters are fetched
        // before the dialog is shown.
        if(alertDialog != null && alertDialog.isShowing() || isFinishing()) {
            return;
        } else if(lastFeedbackRepository.getLastRideId().equals(rideFeedbackParcel.getRideId()) || rideFeedbackRepository.isFeedbackSent(rideFeedbackParcel.getRideId())) {
            if (lastFeedbackRepository.getPendingFeedbackRideId() != null) {
                EmailIntentBuilder.buildEmail(this);
            }
        } else {
            withAuthCredentials(credentials -> new GetFeedbackParamsRequest(credentials, getCityId2(), createRequestHeaders(), rideFeedbackParcel.getRideId(),
                    response -> {
                        LOGGER.debug("GetFeedbackParamsRequest response received");
                        showRateYourRideDialog(response, rideFeedbackParcel);
                    },
                    error -> LOGGER.debug("GetFeedbackParamsRequest response error " + String.valueOf(error))
            ).send());
        }
        // Cleared on both non-returning paths so the pending email is built at most once.
        lastFeedbackRepository.clearPendingFeedbackRideId();
    }
}
