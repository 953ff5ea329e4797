/*
 * Runs the ride-proposal drawer: onLoaded takes a RideProposalResponse, sorts its proposals into a
 * regular list and a VIA_PRIVATE list, builds list items and an adapter for the view, and selects
 * the first proposal. Selecting a proposal copies its details into presenter fields and builds a
 * BookingDetailsEvent, which is posted at once or held until the spinner animation ends. A
 * CountDownTimer built from the selected proposal's expiry posts started, tick and sticky expired
 * events on the application event bus, and pause, resume and cancel share its remaining-seconds
 * field. Trip labels, service areas, points and the prescheduled time must come in through
 * setTripParams or showProposal before proposals arrive, because selection and timer start read
 * them. Scheduler buttons, adapter taps and the pricing-breakdown request all call back into the
 * same fields, so one presenter holds the drawer's whole state.
 */
package via.rider.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.mparticle.MParticle;

import io.reactivex.Observable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.adapter.ProposalAdapter;
import via.rider.analytics.events.PreschedulerImpressionEvent;
import via.rider.components.ClickListener;
import via.rider.components.map.SuggestedProposalView;
import via.rider.components.timepicker.ProposalPreschedulingView;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.eventbus.event.AnnouncementEvent;
import via.rider.eventbus.event.BookingDetailsEvent;
import via.rider.eventbus.event.EventMarker;
import via.rider.eventbus.event.ExpandSchedulerEvent;
import via.rider.eventbus.event.OpenSchedulerEvent;
import via.rider.eventbus.event.ProposalExpiredEvent;
import via.rider.eventbus.event.ProposalTimerStartedEvent;
import via.rider.eventbus.event.ProposalTimerTickEvent;
import via.rider.eventbus.event.ProposalsResetEvent;
import via.rider.eventbus.event.SpinnerAnimationEndEvent;
import via.rider.eventbus.event.TalkbackEvent;
import via.rider.eventbus.event.TimeSlotEvent;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.geo.LocationType;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.frontend.ride.model.BookingMode;
import via.rider.frontend.entity.ride.Proposal;
import via.rider.frontend.ride.model.FareBreakdown;
import via.rider.frontend.ride.model.RideInfo;
import via.rider.frontend.ride.model.RideMessage;
import via.rider.frontend.ride.model.RideProposal;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.ride.model.StopEta;
import via.rider.frontend.ride.model.UnavailableProvider;
import via.rider.frontend.model.proposal.timeslot.TimeslotSelectionMethod;
import via.rider.frontend.request.PricingBreakdownRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.RideProposalResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.CalculationUtils;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.ProposalListItem;
import via.rider.model.ZoomType;
import via.rider.callbacks.PersonasCallback;
import via.rider.callbacks.TripCallback;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.bus.TimeslotLoader;
import via.rider.transit.itinerary.time.ItineraryTime;
import via.rider.util.DateTimeUtils;
import via.rider.util.DeviceInfoProvider;
import via.rider.util.DialogUtils;
import via.rider.util.GeoUtils;

public class SuggestedProposalPresenter extends BasePresenter<SuggestedProposalView> implements TripCallback, PersonasCallback {

    /**
     * Analytics event name sent when the rider taps a proposal's extra-info control while touch
     * exploration is off.
     */
    private static final String PROPOSAL_EXTRA_INFO_CLICK = "proposal_extra_info_click";

    private static final ViaLogger logger = ViaLogger.getLogger(SuggestedProposalPresenter.class);

    /**
     * Host screen used for strings, dialogs, connectivity checks and the lazily built city
     * repository; the dialog paths check that it is non-null and not finishing before showing
     * anything.
     */
    protected ViaRiderActivity hostActivity;

    /**
     * Set by markCancelled and cleared on every proposal selection; while it is set, the delayed
     * zoom switch scheduled in onLoaded does nothing.
     */
    private boolean timeslotCancelled = false;
    private boolean publicTransportAvailable = false;
    /**
     * Sizes of the regular and private lists built by the last onLoaded; getProposalsCount returns
     * their sum, which is zero before any response.
     */
    private int viaProposalCount = 0;
    private int privateProposalCount = 0;
    /**
     * Walking distance to the pickup; both applyProposalDetails and updateLocations overwrite it
     * from the selected proposal.
     */
    private int walkingDistanceMeters;
    /**
     * Set when the rider picks a row by hand and cleared by each onLoaded; a manual pick stops the
     * delayed automatic zoom.
     */
    private boolean newProposalSelected = false;
    /**
     * At most one countdown exists at a time, because startProposalExpiryTimer cancels the
     * previous one before building a new one.
     */
    private CountDownTimer proposalExpiryTimer;
    private boolean timerRunning = false;
    private boolean timerPaused = false;
    /**
     * True when the last response held at least one VIA, FLEX, VIA_EXPRESS or VIA_PRIVATE
     * proposal; it drives canSwitchZoomMode, the placeholder row and the adapter's taxi-only flag.
     */
    private boolean hasViaProposals;


    /**
     * True only during the two seconds after the countdown finishes; isProposalExpired reports
     * this window.
     */
    private boolean expiryTimerFinished = false;
    /**
     * Replaced by the mode of every proposal that is applied or set, so it always follows the
     * latest selection.
     */
    private BookingMode proposalType = BookingMode.IMMEDIATE;
    /**
     * Booking details built by setProposal; onSpinnerAnimationEnd posts whatever is stored here
     * and then clears it.
     */
    private BookingDetailsEvent pendingSetProposalEvent;
    /**
     * Pickup point of the selected proposal; showProposals posts it to the bus and
     * updateCameraTarget compares the camera position against it.
     */
    private LatLng pickupLatLng;
    /**
     * Set from trip params or the setSelected methods, and replaced from a proposal by
     * updateLocations only when it is unset or the new point lies more than 700 meters away.
     */
    private LatLng originLatLng, destinationLatLng;
    /**
     * Service areas read by isInTaxiOnlyArea; when null or empty, no proposal counts as being in a
     * taxi-only area.
     */
    private List<ServicePolygon> savedLocations;
    /**
     * Areas from setTripParams; when their side is the focused one, their labels replace the
     * proposal's descriptions.
     */
    private ServicePolygon pickupLocation, dropoffLocation;
    /**
     * Chosen timeslot; null means no schedule, and reset and clearRideSchedule set it back to
     * null.
     */
    private RideSchedule rideSchedule;
    private ItineraryTime.Range itineraryTime;
    private RideSupplier rideSupplier;
    /**
     * A non-empty value marks the trip as prescheduled: no expiry countdown starts, no pricing
     * breakdown is requested, and the pickup time shows a formatted ETA.
     */
    private String prescheduledTime;
    private String nearStartPointText;
    private String nearEndPointText;
    /**
     * Pickup text for display: the focused area's label or the proposal's description, falling
     * back to pickupLabel when that text is empty.
     */
    private String displayLabel;
    private LocationType focusedLocationType;
    private String pickupLabel;
    private String dropoffLabel;
    private RideProposal selectedProposal;

    /**
     * Id of the selected proposal; it is sent with the pricing-breakdown request and with
     * analytics.
     */
    private Long proposalId;
    /**
     * Seconds left on the countdown; null means the next start uses the full timeToExpiry. Each
     * tick updates it, and both finish and cancel clear it.
     */
    private Long expirySeconds;
    /**
     * Taken from each applied proposal; while it is null the countdown never starts.
     */
    private Double timeToExpiry; // seconds
    /**
     * Every proposal of the last response, keyed by proposal id, so a later proposal with the same
     * id replaces an earlier one; null until the first onLoaded.
     */
    private HashMap<Long, RideProposal> proposalsById;

    /**
     * Stores the passenger count of each proposal that applyProposalDetails accepts.
     */
    private PricingBreakdownRepository pricingBreakdownRepository;
    /**
     * Built on first use by getCityRepository.
     */
    private CityRepository cityRepository;
    private CredentialsRepository credentialsRepository;

    /**
     * Listener given to every adapter built here: a row tap selects that proposal, a confirm tap
     * leads to analytics and the pricing breakdown, and retry posts an EventMarker.
     */
    private ProposalAdapter.ProposalListener proposalAdapterListener = new ProposalAdapter.ProposalListener() {
        @Override
        public void onProposalSelected(final RideProposal rideProposal, final int position) {
            // The pick is marked as manual before selection so that the delayed zoom switch from
            // onLoaded is skipped.
            newProposalSelected = true;

            HashMap<String, String> analyticsAttributes = new HashMap<>();
            // The previous proposal id is read here, before selectProposal overwrites it; it is
            // null when nothing was selected yet.
            analyticsAttributes.put("from_proposal_id", proposalId != null ? String.valueOf(proposalId) : null);
            analyticsAttributes.put("to_proposal_id", String.valueOf(rideProposal.getProposal()
                    .getProposalId()));
            trackEvent("VisitProposal", MParticle.EventType.Navigation, analyticsAttributes);
            // waitForAnimation is false because no spinner is playing after a manual pick, so the
            // booking details event is posted at once.
            selectProposal(rideProposal, position, false);
            getView().updateIndicatorForItem(position);
        }

        @Override
        public void onProposalConfirmed(RideProposal rideProposal, int position) {
            // With touch exploration on, a confirm tap only posts a TalkbackEvent; analytics and
            // the pricing breakdown run only when it is off.
            final AccessibilityManager manager = (AccessibilityManager) ViaRiderApplication.getInstance().getSystemService("accessibility");
            final boolean isTouchExplorationEnabled = manager.isTouchExplorationEnabled();


            if (isTouchExplorationEnabled) {
                ViaRiderApplication.getInstance().getEventBus().post(new TalkbackEvent());
            } else {

                // The analytics attributes are the proposal id, Yes or No for low emission, Yes or
                // No for a QR code in the van info, and a supplier name.
                if (rideProposal != null && rideProposal.getProposal() != null) {
                    Map<String, String> dataMap = new HashMap<>();
                    dataMap.put("proposal_id", String.valueOf(rideProposal.getProposal()
                            .getProposalId()));
                    dataMap.put("is_low_emission", rideProposal.getProposal()
                            .isLowEmission() ? "Yes" : "No");
                    // The QR flag is Yes only when the resolved chain from proposal to QR code
                    // yields a present value.
                    final boolean isQr = ObjectUtils.resolve(() -> rideProposal.getProposal()
                            .getRideInfo()
                            .getVanInfo()
                            .getQrCode()).isPresent();
                    dataMap.put("is_qr", isQr ? "Yes" : "No");
                    // Suppliers without a case of their own, such as PUBLIC_TRANSPORT or
                    // VIA_PRIVATE, fall to the default and are reported as "via".
                    switch (rideProposal.getRideSupplier()) {
                        case VIA:
                            dataMap.put("ride_supplier", "via");
                            break;

                        case SHARED_TAXI:
                            dataMap.put("ride_supplier", "taxi");
                            break;

                        case FLEX:
                            dataMap.put("ride_supplier", "flex");
                            break;

                        case VIA_EXPRESS:
                            dataMap.put("ride_supplier", "via_express");
                            break;

                        default:
                            dataMap.put("ride_supplier", "via");
                    }
                    trackEvent(PROPOSAL_EXTRA_INFO_CLICK, MParticle.EventType.Other, dataMap);
                }

                // The second argument is the ride's booking-confirmation flag, which the breakdown
                // dialog receives as fromBooking.
                showPricingBreakdown(rideProposal.getProposalInfoText(), rideProposal.getProposal().getRideInfo().getShouldShowBookingConfirmation());
            }
        }

        @Override
        public void onRetryClicked() {
            // Retry only posts a bare EventMarker; subscribers to that event decide what is
            // reloaded.
            ViaRiderApplication.getInstance().getEventBus().post(new EventMarker());
        }
    };

    /**
     * Builds the pricing and credentials repositories from the application context, then wires the
     * view's own listeners and the two scheduler buttons; the city repository is built later, on
     * first use.
     */
    public SuggestedProposalPresenter(ViaRiderActivity hostActivity, SuggestedProposalView view) {
        super(view);
        this.hostActivity = hostActivity;

        pricingBreakdownRepository = new PricingBreakdownRepository(ViaRiderApplication.getInstance());
        credentialsRepository = new CredentialsRepository(ViaRiderApplication.getInstance());

        getView().bindListeners();

        bindClickListeners();
    }


    /**
     * Copies the chosen proposal into presenter fields. proposalType is taken every time, the rest
     * only when the ride info has both a pickup and a dropoff. Example: with PICKUP focused and a
     * pickup area labelled "Home", label and pickupLabel become "Home" and displayLabel becomes
     * "Home".
     */
    private void applyProposalDetails(RideProposal rideProposal) {
        Proposal proposal = rideProposal.getProposal();
        proposalType = rideProposal.getProposalType();
        if (proposal != null && proposal.getRideInfo() != null && proposal.getRideInfo().getPickup() != null
                && proposal.getRideInfo().getDropoff() != null) {
            // The new expiry is used by the next countdown start, unless expirySeconds still holds
            // seconds left from a paused timer.
            timeToExpiry = getTimeToExpiry(proposal);
            RideInfo rideInfo = proposal.getRideInfo();
            pricingBreakdownRepository.savePassengersCount(rideInfo.getPassengers());
            pickupLatLng = rideInfo.getPickup().getLocation().getLatlng().getGoogleStyleLatLng();
            rideInfo.getDropoff().getLocation().getLatlng().getGoogleStyleLatLng();
            // updateLocations may move the stored origin and destination, and it sets the same
            // walking distance that the next line sets again.
            updateLocations(rideInfo);
            walkingDistanceMeters = rideInfo.getPickup().getWalkingDistanceInMeters();
            String label;
            // a saved location chosen by the rider overrides the proposal's description
            if (focusedLocationType != null && focusedLocationType.equals(LocationType.PICKUP) && pickupLocation != null) {
                label = pickupLocation.getLabel();
                pickupLabel = label;
            } else {
                label = rideInfo.getPickup().getLocation().getDescription();
            }
            if (focusedLocationType != null && focusedLocationType.equals(LocationType.DROPOFF) && dropoffLocation != null) {
                dropoffLabel = dropoffLocation.getLabel();
            } else {
                rideInfo.getDropoff().getLocation().getDescription();
            }
            nearStartPointText = rideInfo.getNearStartPointText();
            nearEndPointText = rideInfo.getNearEndPointText();
            // Example: the focused side is DROPOFF and the pickup description is empty, so
            // displayLabel falls back to the pickupLabel from setTripParams.
            displayLabel = TextUtils.isEmpty(label) ? pickupLabel : label;
            logger.debug("CHECK_CIRCLES, showProposalInfo");
            return;
        }
        logger.debug("2nd_PROPOSAL, fail 2nd conditions");
    }

    /**
     * City id of the repository's current city, sent with the pricing-breakdown request.
     */
    private Long getCityId() {
        return getCityRepository().getCity().getCityId();
    }

    private CityRepository getCityRepository() {
        if (cityRepository == null) {
            cityRepository = new CityRepository(hostActivity);
        }
        return cityRepository;
    }

    /**
     * Formatted start time of the chosen slot; updateProposalHeader uses it when the pickup has no
     * time text of its own.
     */
    private String getFormattedScheduleTime() {
        return ObjectUtils.resolveOrNull(() -> DateTimeUtils.formatTime(getActivityContext(), getRideSchedule().getStartTime().getTime()));
    }

    /**
     * Offset added to a prescheduled ETA, which is non-zero only for a MEDIAN slot format with an
     * offset set. Example: an offset of 300000 shifts an ETA of 10:00 to 10:05 in
     * getPickupTimeText.
     */
    private long getMedianTimeOffset() {
        return getRideSchedule() != null && TimeslotSelectionMethod.MEDIAN.equals(getRideSchedule().getTimeSlotFormatType())
                && getRideSchedule().getTimeSlotsOffset() != null ? getRideSchedule().getTimeSlotsOffset().longValue() : 0L;
    }

    /**
     * The open button only posts OpenSchedulerEvent. The confirm button first expands a collapsed
     * scheduler, and commits a slot only when the scheduler is already open.
     */
    private void bindClickListeners() {
        setOpenSchedulerClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                postEvent(new OpenSchedulerEvent());
            }
        });
        setConfirmScheduleClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                if (isAttached()) {
                    if (getView().isSchedulerCollapsed()) {
                        postEvent(new ExpandSchedulerEvent());
                    } else if (getView().isSchedulerOpen()) {
                        // The schedule is stored before TimeSlotEvent goes out, so getRideSchedule
                        // already returns the confirmed slot to any subscriber that reads it.
                        String selectedTimeslotMethod = getView().getProposalPreschedulingView()
                                .getSelectedTimeslotMethod();
                        rideSchedule = getView().getRideSchedule();
                        postEvent(new TimeSlotEvent(rideSchedule, selectedTimeslotMethod));
                        // confirmScheduleChange receives the index of the child that the scheduler
                        // flipper currently shows.
                        getView().confirmScheduleChange(getView().getSchedulerFlipperDisplayedChild());
                    }
                }
            }
        });
    }

    /**
     * The alert's button hides the progress overlay and makes the proposals tappable again,
     * undoing the state that showPricingBreakdown set.
     */
    private void showPricingBreakdownUnavailableDialog() {
        Activity activity = hostActivity;
        if (activity != null && !activity.isFinishing()) {
            Activity dialogActivity = hostActivity;
            DialogUtils.showAlert(dialogActivity, dialogActivity.getString(dc.micro_transit.R.string.pricing_breakdown_unavailable), (dialog, which) -> {
                getView().hideProgressLayout();
                getView().setProposalsClickable(true);
            });
        }
    }

    /**
     * Does nothing while timeToExpiry is null. Example: timeToExpiry 119.6 gives a total of 120000
     * ms; a fresh start sets expirySeconds to 120, so 120000 ms remain and 0 have elapsed; a
     * resume with expirySeconds 45 runs 45000 ms and reports 75000 ms elapsed.
     */
    private void startProposalExpiryTimer() {
        if (timeToExpiry != null) {
            // The previous proposal's sticky expired event is removed, so late subscribers do not
            // take it as the state of this countdown.
            ViaRiderApplication.getInstance().getEventBus().removeStickyEvent(ProposalExpiredEvent.class);
            long totalMillis = Math.round(timeToExpiry.doubleValue()) * 1000L;
            // a paused timer resumes from the seconds it had left
            if (expirySeconds == null) {
                expirySeconds = Math.round(timeToExpiry.doubleValue());
            }
            long remainingMillis = 1000L * expirySeconds;
            // Cancelling first keeps an older countdown from posting ticks or an expiry alongside
            // the new one.
            if (proposalExpiryTimer != null) {
                proposalExpiryTimer.cancel();
            }
            proposalExpiryTimer = new CountDownTimer(remainingMillis, 1000L) {
                @Override
                public void onFinish() {
                    logger.debug("BOOK_FLOW, countdown timer finished");
                    // timerRunning goes false and expirySeconds goes null, so the next start
                    // begins from the full timeToExpiry.
                    timerRunning = false;
                    expiryTimerFinished = true;
                    expirySeconds = null;
                    // expiryTimerFinished is reset 2000 ms after it is set, so isProposalExpired
                    // is true only inside that window.
                    ActivityUtil.scheduleOnMainThread(() -> expiryTimerFinished = false, 2000L);
                    // The event is posted sticky so a subscriber that registers after the finish
                    // still gets it; the next start removes it.
                    ViaRiderApplication.getInstance().getEventBus().postSticky(new ProposalExpiredEvent());
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    ViaRiderApplication.getInstance().getEventBus().post(new ProposalTimerTickEvent(millisUntilFinished));
                    // Integer division rounds down: with 44999 ms left this stores 44, so a resume
                    // after a pause drops the partial second.
                    expirySeconds = millisUntilFinished / 1000L;
                }
            };
            timerRunning = true;
            // The started event carries the total and the elapsed milliseconds, so listeners can
            // draw progress that continues from a resumed point.
            ViaRiderApplication.getInstance().getEventBus().post(new ProposalTimerStartedEvent(totalMillis, totalMillis - remainingMillis));
            proposalExpiryTimer.start();
        }
    }

    public String getPickupLabel() {
        return pickupLabel;
    }

    public String getNearStartPointText() {
        return nearStartPointText;
    }

    /**
     * A shared-taxi selection shows the label given in the trip params or the focused area; every
     * other supplier shows displayLabel.
     */
    public String getPickupDisplayLabel() {
        return isSharedTaxi() ? pickupLabel : displayLabel;
    }

    public BookingMode getProposalType() {
        return proposalType;
    }

    public ZoomType getProposalZoomType() {
        return getView().getProposalZoomType();
    }

    public int getProposalsCount() {
        // The regular and private counts together; both are set only when a response contains
        // proposals.
        return viaProposalCount + privateProposalCount;
    }

    @Nullable
    public RideSchedule getRideSchedule() {
        return rideSchedule;
    }

    public LatLng getDestinationLatLng() {
        return destinationLatLng;
    }

    public LatLng getOriginLatLng() {
        return originLatLng;
    }

    public LatLng getPickupLatLng() {
        return pickupLatLng;
    }

    public int getWalkingDistanceMeters() {
        return walkingDistanceMeters;
    }

    public boolean isProposalsExpanded() {
        return getView().isProposalsExpanded();
    }

    public boolean isDetailsExpanded() {
        return getView().isDetailsExpanded();
    }

    public void hideZoomButton() {
        // 8 is the value of View.GONE, and showZoomButton passes 0, the value of View.VISIBLE.
        getView().setZoomButtonVisibility(8);
    }

    public boolean isZoomedIn() {
        // Zoomed in means the view's zoom type is ORIGIN_PICKUP; every other zoom type counts as
        // zoomed out.
        return ZoomType.ORIGIN_PICKUP.equals(getView().getProposalZoomType());
    }

    public boolean isSharedTaxi() {
        return rideSupplier == RideSupplier.SHARED_TAXI;
    }

    public boolean isPrescheduled() {
        // Prescheduled whenever setTripParams received a non-empty time; each check is logged.
        boolean prescheduled = !TextUtils.isEmpty(prescheduledTime);
        logger.debug("isPrescheduled() = " + prescheduled);
        return prescheduled;
    }

    public boolean isProposalExpired() {
        return expiryTimerFinished;
    }

    public boolean isTimerRunning() {
        return timerRunning;
    }

    public boolean isSchedulerShown() {
        return isAttached() && getView().isSchedulerViewShown();
    }

    /** Prebooking is offered in this city (the same toggles that show the scheduler button). */
    public boolean isSchedulingAvailable() {
        return isAttached() && getView().isSchedulingAvailable();
    }

    public boolean isSchedulerOpen() {
        return getView().isSchedulerOpen();
    }

    public boolean isTimeslotSelected() {
        return getView().isTimeslotSelected();
    }

    public boolean isSpinnerShown() {
        return SuggestedProposalView.ProposalViewType.SPINNER.equals(getView().getStableViewType());
    }

    public boolean canSwitchZoomMode() {
        // Only a shared-taxi selection in a response with no VIA-family proposal blocks the zoom
        // switch.
        return rideSupplier != RideSupplier.SHARED_TAXI || hasViaProposals;
    }

    /**
     * Stops the countdown but keeps expirySeconds, so resumeProposalTimer restarts from the
     * seconds that were left; before any countdown exists it does nothing.
     */
    public void pauseProposalTimer() {
        if (proposalExpiryTimer != null) {
            logger.debug("BOOK_FLOW, pause proposal timer");
            timerRunning = true;
            timerPaused = true;
            proposalExpiryTimer.cancel();
        }
    }

    /**
     * Resumes from the saved expirySeconds; if cancelProposalTimer cleared them in between, the
     * countdown restarts from the full timeToExpiry.
     */
    public void resumeProposalTimer() {
        timerPaused = false;
        startProposalExpiryTimer();
    }

    public void resetScroll() {
        getView().resetScroll();
    }

    public boolean shouldShowPublicTransportWfr() {
        RideProposal proposal = selectedProposal;
        // With no proposal selected yet, the public-transport wait-for-ride option counts as
        // shown.
        return proposal == null || proposal.isShowPublicTransportWfr();
    }

    /**
     * A failed proposal request stops the countdown and clears the remaining seconds.
     */
    @Override
    public void onRideProposalFailure(APIError error) {
        cancelProposalTimer();
    }

    public void refreshPaymentMethod() {
        getView().updateProfilePayment();
    }

    public void setBookingInProgress(boolean inProgress) {
        getView().setBookingInProgress(inProgress);
    }

    public void showProposals() {
        showView();
        getView().updateView(SuggestedProposalView.ProposalViewType.PROPOSALS);
        // The pickup point is posted only when one is known, so bus subscribers receive a LatLng
        // only after a proposal has been applied.
        if (pickupLatLng != null) {
            ViaRiderApplication.getInstance().getEventBus().post(pickupLatLng);
        }
    }

    @Override
    public void onAccountFailure(APIError error) {
        // A failed account request ends the booking-in-progress state on the view.
        setBookingInProgress(false);
    }

    public void displayView() {
        showView();
    }

    public void setSchedulerEnabled(boolean enabled) {
        getView().setSchedulerEnabled(enabled);
    }

    public void showSpinner() {
        // The near-point texts of the previous proposal are cleared while the spinner waits for
        // new proposals.
        nearStartPointText = null;
        nearEndPointText = null;
        showView();
        getView().updateView(SuggestedProposalView.ProposalViewType.SPINNER);
    }

    public void showZoomButton() {
        getView().setZoomButtonVisibility(0);
    }

    /**
     * The zoom button is offered only while the map camera is away from the proposal's pickup.
     */
    public void updateCameraTarget(LatLng cameraTarget) {
        // With no pickup known, the button stays hidden wherever the camera is; LatLng equality is
        // exact, so any other camera target shows the button.
        if (pickupLatLng != null && !pickupLatLng.equals(cameraTarget)) {
            showZoomButton();
        } else {
            hideZoomButton();
        }
    }

    public void showError(APIError error) {
        getView().showProposalError(error);
        showView();
        getView().updateView(SuggestedProposalView.ProposalViewType.ERROR);
    }

    @Override
    public void reset() {
        // Drops the chosen slot and the listed proposals and tells subscribers through
        // ProposalsResetEvent; closeScheduler(false) also ends up here.
        super.reset();
        rideSchedule = null;
        getView().clearProposals();
        postEvent(new ProposalsResetEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpinnerAnimationEnd(SpinnerAnimationEndEvent event) {
        // Posts the held booking details once and then clears them, so later animation ends post
        // nothing until setProposal stores a new event.
        if (pendingSetProposalEvent != null) {
            logger.debug("Send SetProposalEvent after animation");
            ViaRiderApplication.getInstance().getEventBus().post(pendingSetProposalEvent);
            pendingSetProposalEvent = null;
        }
    }

    public void markCancelled() {
        timeslotCancelled = true;
    }

    /**
     * Unlike pauseProposalTimer, this clears expirySeconds, so the next start runs the full
     * timeToExpiry of the current proposal.
     */
    public void cancelProposalTimer() {
        if (proposalExpiryTimer != null) {
            logger.debug("cancel proposal timer");
            timerRunning = false;
            expirySeconds = null;
            proposalExpiryTimer.cancel();
        }
    }

    public void clearRideSchedule() {
        rideSchedule = null;
    }

    public void clearPickupLatLng() {
        pickupLatLng = null;
    }

    public void disableRecyclerView() {
        getView().setRecyclerViewClickable(false);
    }

    public void enableRecyclerView() {
        getView().setRecyclerViewClickable(true);
    }

    public int getPanelHeight() {
        // The view measures the panel with a flag telling whether the trip has no prescheduled
        // time.
        return getView().measureBottomViewHeight(TextUtils.isEmpty(prescheduledTime));
    }

    public RideProposal getSelectedProposal() {
        return selectedProposal;
    }

    public String getDropoffLabel() {
        return dropoffLabel;
    }

    public String getNearEndPointText() {
        return nearEndPointText;
    }

    public void setProposalsClickable(boolean clickable) {
        getView().setProposalsClickable(clickable);
    }

    public void setBookButtonVisible(boolean visible) {
        getView().setBookButtonVisible(visible);
    }

    public void setPickupLabel(String pickupLabel) {
        this.pickupLabel = pickupLabel;
    }

    /**
     * Builds the drawer header. Example: an empty cost string, a cost of 1250 and currency code
     * "USD" give 12.5, formatted by proposal_cost_formatter and then by proposal_cost with the
     * code. Without ride info, time, cost and extra text are all null; the pricing message is
     * passed in both cases.
     */
    private void updateProposalHeader(RideProposalResponse response) {
        String rideCost;
        String pickupTime;
        String extraText;
        if (response.getProposal() != null && response.getProposal().getRideInfo() != null) {
            String pickupTimeText = getPickupTimeText(response.getProposal().getRideInfo().getPickup());
            // The pickup time is a formatted ETA when prescheduled and the ETA description
            // otherwise; if that comes out empty, the slot start time is used.
            pickupTime = TextUtils.isEmpty(pickupTimeText) ? getFormattedScheduleTime() : pickupTimeText;
            String rideCostAsString = response.getProposal().getRideInfo().getRideCostAsString();
            // the cost comes in cents when no formatted string is given
            rideCost = TextUtils.isEmpty(rideCostAsString) && response.getProposal().getRideInfo().getRideCost() != null
                    && response.getProposal().getRideInfo().getRideCost().intValue() > 0
                    && !TextUtils.isEmpty(response.getCurrencyCode())
                    ? String.format(hostActivity.getString(dc.micro_transit.R.string.proposal_cost), response.getCurrencyCode(),
                    String.format(getContext().getString(dc.micro_transit.R.string.proposal_cost_formatter),
                    Double.valueOf(BigDecimal.valueOf(response.getProposal().getRideInfo().getRideCost().intValue() / 100.0)
                    .doubleValue()))) : rideCostAsString;
            extraText = "";
        } else {
            pickupTime = null;
            rideCost = null;
            extraText = null;
        }
        getView().showScheduleLayout(prescheduledTime, response.getPricingMessage(), pickupTime, rideCost, extraText);
    }

    /**
     * Must run before proposals arrive, since applyProposalDetails reads the focused side, the
     * areas and the labels, and onLoaded reads the prescheduled time to decide on the countdown.
     * The view is also told whether the proposal is scheduled and how much padding to add.
     */
    public void setTripParams(LocationType focusedLocationType, String pickupLabel, String dropoffLabel, ServicePolygon pickupLocation,
            ServicePolygon dropoffLocation, String prescheduledTime, int additionalPadding, LatLng originLatLng, LatLng destinationLatLng) {
        this.focusedLocationType = focusedLocationType;
        this.pickupLabel = pickupLabel;
        this.dropoffLabel = dropoffLabel;
        this.pickupLocation = pickupLocation;
        this.dropoffLocation = dropoffLocation;
        this.prescheduledTime = prescheduledTime;
        this.originLatLng = originLatLng;
        this.destinationLatLng = destinationLatLng;
        getView().setScheduledProposal(!TextUtils.isEmpty(this.prescheduledTime));
        getView().setAdditionalPadding(additionalPadding);
    }

    /**
     * Takes the trip's labels, areas, schedule and points (see setTripParams) and shows the drawer.
     */
    public void showProposal(LocationType focusedLocationType, String pickupLabel, String dropoffLabel, ServicePolygon pickupLocation,
            ServicePolygon dropoffLocation, String prescheduledTime, int additionalPadding, LatLng originLatLng, LatLng destinationLatLng) {
        setTripParams(focusedLocationType, pickupLabel, dropoffLabel, pickupLocation, dropoffLocation, prescheduledTime,
                additionalPadding, originLatLng, destinationLatLng);
        displayView();
    }

    /**
     * Returns true for an empty list, because the loop never finds a proposal outside a taxi-only
     * area.
     */
    private boolean areAllInTaxiOnlyArea(List<RideProposal> proposals) {
        for (RideProposal proposal : proposals) {
            if (!isInTaxiOnlyArea(proposal)) {
                return false;
            }
        }
        return true;
    }

    public void setSelectedOriginLocation(LatLng originLatLng) {
        // %1$S formats the LatLng's string form in upper case before it is sent to the remote
        // logger.
        ViaRiderApplication.getInstance().getRemoteLogger().logMessage(String.format("setSelectedOriginLocation: origin = %1$S", originLatLng));
        this.originLatLng = originLatLng;
    }

    /**
     * Has three outcomes. With a live host and no connection, it disables the list until the
     * connection dialog is answered. A prescheduled trip gets nothing. Otherwise it shows the
     * progress overlay and requests the breakdown for proposalId.
     */
    private void showPricingBreakdown(RideMessage source, boolean fromBooking) {
        Activity activity = hostActivity;
        if (activity != null && !activity.isFinishing() && !ConnectivityUtils.isConnected(hostActivity)) {
            getView().setRecyclerViewClickable(false);
            DialogUtils.showConnectionDialog(hostActivity, (dialog, which) -> getView().setRecyclerViewClickable(true));
        } else if (TextUtils.isEmpty(prescheduledTime)) {
            getView().showProgressLayout();
            logger.debug("CHECK_PRICING_BREAKDOWN, showPricingBreakdown");
            new PricingBreakdownRequest(credentialsRepository.getCredentials().orElse(null), getCityId(),
                    new DeviceInfoProvider(hostActivity).buildRequest(), proposalId, response -> {
                // A response carrying a breakdown opens the dialog; a null response or a missing
                // breakdown shows the unavailable alert instead.
                if (response != null && response.getPricingBreakdown() != null) {
                    openPriceBreakDownDialog(response.getPricingBreakdown(), source, fromBooking);
                } else {
                    showPricingBreakdownUnavailableDialog();
                    getView().hideProgressLayout();
                }
            }, error -> {
                // Errors are shown only while the host is alive, and the error dialog's button
                // makes the proposals tappable again.
                Activity errorActivity = hostActivity;
                if (errorActivity != null && !errorActivity.isFinishing()) {
                    hostActivity.showErrorDialog(error, (dialog, which) -> getView().setProposalsClickable(true));
                    getView().hideProgressLayout();
                }
            }).send();
        }
    }

    public void setDropoffLabel(String dropoffLabel) {
        this.dropoffLabel = dropoffLabel;
    }

    private void setOpenSchedulerClickListener(@Nullable View.OnClickListener listener) {
        getView().setOpenSchedulerClickListener(listener);
    }

    public void closeScheduler(boolean keepSchedule) {
        getView().closeScheduler();
        // keepSchedule false also runs reset, which drops the slot and the listed proposals.
        if (!keepSchedule) {
            reset();
        }
    }

    /**
     * Removes the progress overlay before the null check, so a null breakdown still clears the
     * overlay, and then shows the breakdown together with the selected proposal.
     */
    private void openPriceBreakDownDialog(FareBreakdown pricingBreakdown, RideMessage source, boolean fromBooking) {
        Activity activity = hostActivity;
        if (activity != null && !activity.isFinishing()) {
            getView().hideProgressLayout();
            if (pricingBreakdown == null) {
                return;
            }
            getView().showPricingBreakdown(pricingBreakdown, getSelectedProposal(), source, fromBooking);
            logger.debug("CHECK_PRICING_BREAKDOWN, openPriceBreakDownDialog");
            Map<String, String> dataMap = new HashMap<>();
            Long currentProposalId = proposalId;
            if (currentProposalId != null) {
                dataMap.put("proposal_id", String.valueOf(currentProposalId));
            }
            RideSupplier supplier = rideSupplier;
            if (supplier != null) {
                switch (supplier) {
                    case VIA:
                        dataMap.put("ride_supplier", "via");
                        break;

                    case SHARED_TAXI:
                        dataMap.put("ride_supplier", "taxi");
                        break;

                    case FLEX:
                        dataMap.put("ride_supplier", "flex");
                        break;

                    case VIA_EXPRESS:
                        dataMap.put("ride_supplier", "via_express");
                        break;

                    default:
                        dataMap.put("ride_supplier", "via");
                }
            }
        }
    }

    private void setProposal(Long id, RideSupplier supplier, BookingMode type, String rideCost, String etaDescription,
            String pickupDescription, boolean showBookingConfirmation, String pickupHeader, String etaHeader, String costHeader,
            boolean waitForAnimation, String callToActionText) {
        // The new id is stored before the event is built, so the event and later pricing requests
        // carry the same proposal.
        proposalId = id;
        this.proposalType = type;
        // The event's next-to-last argument is true for every booking mode except PENDING.
        pendingSetProposalEvent = new BookingDetailsEvent(proposalId, supplier, type, rideCost, etaDescription, pickupDescription,
                showBookingConfirmation, pickupHeader, etaHeader, costHeader, !type.equals(BookingMode.PENDING), callToActionText);
        // otherwise the event is sent once the spinner animation ends
        if (!waitForAnimation) {
            // Posted immediately here; in both cases the event is also kept in the field that
            // onSpinnerAnimationEnd reads.
            logger.debug("Send SetProposalEvent");
            ViaRiderApplication.getInstance().getEventBus().post(pendingSetProposalEvent);
        }
    }

    public RideProposal getProposalById(Long id) {
        HashMap<Long, RideProposal> proposals = proposalsById;
        // Returns null before the first response and for an id that the last response did not
        // contain.
        return proposals != null ? proposals.get(id) : null;
    }

    /**
     * Order matters: supplier, selection and the cleared cancel flag are set before the details
     * are applied; setProposal then stores the new id and builds booking details; finally an
     * accessibility announcement is posted.
     */
    private void selectProposal(RideProposal rideProposal, int position, boolean waitForAnimation) {
        logger.debug("VIA_EXPRESS_DEBUG, Select proposal: " + position);
        rideSupplier = rideProposal.getRideSupplier();
        selectedProposal = rideProposal;
        timeslotCancelled = false;
        applyProposalDetails(rideProposal);
        RideInfo rideInfo = rideProposal.getProposal().getRideInfo();
        // Call-to-action text is passed only for proposals whose type string is
        // multi_leg_public_transportation; every other proposal sends null.
        String callToActionText = "multi_leg_public_transportation"
                .equals((String) ObjectUtils.resolveOrNull(() -> rideProposal.getProposal().getProposalType()))
                ? rideProposal.getCallToActionButtonText() : null;
        setProposal(rideProposal.getProposal().getProposalId(), rideProposal.getRideSupplier(), rideProposal.getProposalType(),
                rideInfo.getRideCostAsString(), rideInfo.getPickup().getEtaDescription(),
                rideInfo.getPickup().getLocation().getCornerShortDescription(),
                rideInfo.getShouldShowBookingConfirmation(), rideInfo.getBookingPickupHeader(),
                rideInfo.getBookingEtaHeader(), rideInfo.getBookingCostHeader(), waitForAnimation, callToActionText);
        String supplierName = getContext().getString(rideProposal.getRideSupplier().getTextId());
        Double timeToCompletion = rideProposal.getProposal().getRideInfo().getPickup().getTimeToCompletion();
        String etaDescription = rideProposal.getProposal().getRideInfo().getPickup().getEtaDescription();
        // With a time to completion, the announcement gives that time in minutes; otherwise it
        // uses the pickup ETA description.
        if (timeToCompletion != null) {
            postEvent(new AnnouncementEvent(getContext()
                    .getString(dc.micro_transit.R.string.talkback_proposal_book_ride, supplierName,
                    String.valueOf(CalculationUtils.secondsToMinutes(timeToCompletion.doubleValue())))));
        } else {
            postEvent(new AnnouncementEvent(getContext()
                    .getString(dc.micro_transit.R.string.talkback_proposal_book_ride_min, supplierName, etaDescription)));
        }
        // Any position other than 0 clears the content description that onLoaded sets for the
        // first proposal.
        if (position != 0) {
            getView().setViewContentDescription("");
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onLoaded(RideProposalResponse response) {
        logger.debug("onProposalResponse");
        getView().clearProposals();
        getView().updateView(SuggestedProposalView.ProposalViewType.PROPOSALS);
        proposalsById = new HashMap<>();
        ArrayList<RideProposal> regularProposals = new ArrayList<>();
        ArrayList<RideProposal> privateProposals = new ArrayList<>();
        // The per-response flags are cleared before classification, so they describe only this
        // response.
        hasViaProposals = false;
        publicTransportAvailable = false;
        List<RideProposal> proposals = response.getProposals();
        // older responses carry a single proposal instead of a list
        if ((proposals == null || proposals.isEmpty()) && response.getProposal() != null) {
            proposals = new ArrayList<>();
            proposals.add(new RideProposal(BookingMode.IMMEDIATE, response.getProposal(), RideSupplier.VIA, null, false,
                    response.getCurrencyCode(), null, false, null, null, null, false, false, null));
        }
        if (proposals != null && !proposals.isEmpty()) {
            hasViaProposals = false;
            // Example: suppliers [VIA, SHARED_TAXI, VIA_PRIVATE] give two regular proposals, one
            // private proposal, hasViaProposals true and publicTransportAvailable false.
            for (int i = 0; i < proposals.size(); i++) {
                RideProposal proposal = proposals.get(i);
                proposalsById.put(proposal.getProposal().getProposalId(), proposal);
                if (proposals.get(i).getRideSupplier() == RideSupplier.VIA
                        || proposals.get(i).getRideSupplier() == RideSupplier.FLEX
                        || proposals.get(i).getRideSupplier() == RideSupplier.VIA_EXPRESS
                        || proposals.get(i).getRideSupplier() == RideSupplier.VIA_PRIVATE) {
                    hasViaProposals = true;
                }
                if (proposals.get(i).getRideSupplier() == RideSupplier.VIA_PRIVATE) {
                    privateProposals.add(proposals.get(i));
                } else {
                    regularProposals.add(proposals.get(i));
                }
                if (RideSupplier.PUBLIC_TRANSPORT.equals(proposals.get(i).getRideSupplier())) {
                    publicTransportAvailable = true;
                }
            }
            viaProposalCount = regularProposals.size();
            privateProposalCount = privateProposals.size();
            newProposalSelected = false;
            // Regular proposals come first and private ones after, each list in response order,
            // wrapped as unselected items; with no scheduler given, this chain runs on the calling
            // thread before updateProposalHeader.
            Observable.concat(Observable.fromIterable(regularProposals), Observable.fromIterable(privateProposals)).map(proposal -> {
                return new ProposalListItem(proposal, false);
            }).toList().subscribe(items -> {
                // Unavailable providers are appended as extra rows after all proposals.
                List<UnavailableProvider> unavailableProviders = response.getUnavailableProviders();
                if (unavailableProviders != null && !unavailableProviders.isEmpty()) {
                    for (UnavailableProvider provider : unavailableProviders) {
                        ProposalListItem item = new ProposalListItem();
                        item.setUnavailableProvider(provider);
                        items.add(item);
                    }
                }
                // A placeholder row is added when the response has neither a VIA-family proposal
                // nor public transport, for example when it holds only shared-taxi proposals.
                showProposalList(items, areAllInTaxiOnlyArea(regularProposals), !hasViaProposals && !publicTransportAvailable);
                RideProposal firstProposal = null;
                // The first regular proposal is chosen, or else the first private one; selecting
                // it with waitForAnimation true holds the booking details until the spinner ends.
                if (!regularProposals.isEmpty()) {
                    firstProposal = regularProposals.get(0);
                } else if (!privateProposals.isEmpty()) {
                    firstProposal = privateProposals.get(0);
                }
                if (firstProposal != null) {
                    selectProposal(firstProposal, 0, true);
                    // A zoom time of 3 schedules the switch 3000 ms later; a negative zoom time
                    // schedules nothing.
                    if (canSwitchZoomMode() && response.getZoomTimeInSeconds() >= 0) {
                        hideZoomButton();
                        ActivityUtil.scheduleOnMainThread(() -> {
                            logger.debug("mCancelled: " + timeslotCancelled + ", mIsTimerRunning: " + timerRunning + ", mTimeToExpiry: " + timeToExpiry
                                    + ", mWasNewProposalSelected: " + newProposalSelected);
                            // The switch runs only if no timeslot was cancelled, no manual pick
                            // happened, and the countdown is running or the proposal has no
                            // expiry.
                            if (!timeslotCancelled && (timerRunning || timeToExpiry == null) && !newProposalSelected) {
                                logger.debug("calling switchZoomMode");
                                getView().onZoomButtonClick(false);
                                showZoomButton();
                            }
                        }, response.getZoomTimeInSeconds() * 1000L);
                    }
                    // The announcement is built now but set on the view only after 1000 ms.
                    String announcement = getProposalAnnouncement(firstProposal, true) + getContext().getString(dc.micro_transit.R.string.talkback_divider)
                            + getContext().getString(dc.micro_transit.R.string.talkback_proposal_double_tap_to_book);
                    ActivityUtil.scheduleOnMainThread(() -> {
                        logger.debug("CHECK_ACCESSIBILITY, Announce first proposal");
                        getView().setViewContentDescription(announcement);
                    }, 1000L);
                }
            });
        }
        // The header is updated for every response, even one without proposals.
        updateProposalHeader(response);
        logger.debug("BOOK_FLOW, countdown timer Start");
        // When not prescheduled, a missing countdown is started, and a stopped one is started when
        // expiry is positive. Otherwise a running countdown is cancelled and restarted. Example:
        // with 30 s left, a new response clears expirySeconds and restarts from the new
        // timeToExpiry.
        if (!isPrescheduled()) {
            if (proposalExpiryTimer == null) {
                startProposalExpiryTimer();
                return;
            }
            if (!timerRunning) {
                Double expiry = timeToExpiry;
                if (expiry != null && expiry > 0.0) {
                    startProposalExpiryTimer();
                    return;
                }
            }
        }
        logger.debug("BOOK_FLOW, mIsTimerRunning = " + timerRunning + "; proposalExpiryTimer = " + proposalExpiryTimer);
        if (proposalExpiryTimer != null && timerRunning) {
            cancelProposalTimer();
            startProposalExpiryTimer();
        }
    }

    private void showProposalList(List<ProposalListItem> items, boolean allInTaxiOnlyArea, boolean addPlaceholderItem) {
        // The placeholder goes after all proposals and unavailable rows, and only the first item
        // of the list is marked selected.
        if (addPlaceholderItem) {
            items.add(new ProposalListItem());
        }
        if (items.size() > 0) {
            items.get(0).setSelected(true);
        }
        getView().initProposalsView(createAdapter(hostActivity, items, proposalAdapterListener, allInTaxiOnlyArea));
    }

    /**
     * Picks one of eight talkback strings: a numeric cost or the cost string, minutes or the ETA
     * description, and the first-announcement variant or not. Example: a cost of 875 is formatted
     * as 8.75 and followed by the proposal's currency.
     */
    public static String getProposalAnnouncement(RideProposal rideProposal, boolean isFirstAnnouncement) {
        String supplierName = ViaRiderApplication.getInstance().getResources().getString(rideProposal.getRideSupplier().getTextId());
        Double timeToCompletion = rideProposal.getProposal().getRideInfo().getPickup().getTimeToCompletion();
        String shortDescription = rideProposal.getProposal().getRideInfo().getPickup().getLocation().getShortDescription();
        String etaDescription = rideProposal.getProposal().getRideInfo().getPickup().getEtaDescription();
        if (rideProposal.getProposal().getRideInfo().getRideCost() != null) {
            double cost = BigDecimal.valueOf(rideProposal.getProposal().getRideInfo().getRideCost().intValue() / 100.0)
                    .doubleValue();
            String currency = rideProposal.getCurrency();
            if (timeToCompletion != null) {
                return ViaRiderApplication.getInstance().getResources()
                        .getString(isFirstAnnouncement ? dc.micro_transit.R.string.talkback_proposal_selected_first_announcement
                        : dc.micro_transit.R.string.talkback_proposal_selected, supplierName,
                        String.valueOf(CalculationUtils.secondsToMinutes(timeToCompletion.doubleValue())),
                        ViaRiderApplication.getInstance().getResources()
                        .getString(dc.micro_transit.R.string.proposal_cost_formatter, Double.valueOf(cost)),
                        currency, shortDescription);
            }
            return ViaRiderApplication.getInstance().getResources()
                    .getString(isFirstAnnouncement ? dc.micro_transit.R.string.talkback_proposal_selected_first_announcement_min
                    : dc.micro_transit.R.string.talkback_proposal_selected_min, supplierName, etaDescription,
                    String.format(ViaRiderApplication.getInstance().getResources()
                    .getString(dc.micro_transit.R.string.proposal_cost_formatter), Double.valueOf(cost)),
                    currency, shortDescription);
        }
        String rideCostAsString = rideProposal.getProposal().getRideInfo().getRideCostAsString();
        if (timeToCompletion != null) {
            return ViaRiderApplication.getInstance().getResources()
                    .getString(isFirstAnnouncement ? dc.micro_transit.R.string.talkback_proposal_selected_first_announcement_st
                    : dc.micro_transit.R.string.talkback_proposal_selected_st, supplierName,
                    String.valueOf(CalculationUtils.secondsToMinutes(timeToCompletion.doubleValue())), rideCostAsString,
                    shortDescription);
        }
        return ViaRiderApplication.getInstance().getResources()
                .getString(isFirstAnnouncement ? dc.micro_transit.R.string.talkback_proposal_selected_first_announcement_st_min
                : dc.micro_transit.R.string.talkback_proposal_selected_st_min, supplierName, etaDescription, rideCostAsString,
                shortDescription);
    }

    private String getPickupTimeText(StopEta pickup) {
        if (!TextUtils.isEmpty(prescheduledTime) && pickup.getEtaTime() != null) {
            // The ETA in seconds is turned into milliseconds and shifted by the MEDIAN offset;
            // without a prescheduled time or an ETA time, the ETA description is returned instead.
            return DateTimeUtils.formatTime(getActivityContext(), pickup.getEtaTime().longValue() * 1000L + getMedianTimeOffset());
        }
        return pickup.getEtaDescription();
    }

    public void updateLocations(RideInfo rideInfo) {
        LatLng origin = this.originLatLng;
        LatLng destination = destinationLatLng;
        // A missing origin or destination in the ride info leaves the stored point unchanged.
        Optional<LatLng> newOrigin = ObjectUtils.resolve(() -> rideInfo.getOrigin().getLatlng().getGoogleStyleLatLng());
        Optional<LatLng> newDestination = ObjectUtils.resolve(() -> rideInfo.getDestination().getLatlng().getGoogleStyleLatLng());
        // take the proposal's points only when none is set or they moved more than 700 meters
        boolean updateOrigin = newOrigin.isPresent()
                && (origin == null || SphericalUtil.computeDistanceBetween(origin, newOrigin.get()) > 700.0);
        boolean updateDestination = newDestination.isPresent()
                && (destination == null || SphericalUtil.computeDistanceBetween(destination, newDestination.get()) > 700.0);
        if (updateOrigin) {
            this.originLatLng = newOrigin.get();
        }
        if (updateDestination) {
            destinationLatLng = newDestination.get();
        }
        walkingDistanceMeters = rideInfo.getPickup().getWalkingDistanceInMeters();
    }

    @Override
    public void onLoaded(AccountResponse response) {
        // A loaded account ends the booking-in-progress state, updates the account repository, and
        // refreshes the payment method shown.
        setBookingInProgress(false);
        ViaRiderApplication.getInstance().getAccountRepository().updateAccount(response);
        refreshPaymentMethod();
    }

    private Double getTimeToExpiry(Proposal proposal) {
        return proposal.getTimeToExpiry();
    }

    private ProposalAdapter createAdapter(Activity activity, List<ProposalListItem> items, ProposalAdapter.ProposalListener listener, boolean allInTaxiOnlyArea) {
        ProposalAdapter adapter;
        // The adapter's taxi-only flag is set only when the response has no VIA-family proposal
        // and every regular proposal is in a taxi-only area.
        adapter = new ProposalAdapter(activity, items, listener, !hasViaProposals && allInTaxiOnlyArea, getView().getMinItemsToShow(), isPrescheduled());
        return adapter;
    }

    public void setSavedLocations(List<ServicePolygon> savedLocations) {
        this.savedLocations = savedLocations;
    }

    /**
     * True when the origin or the destination lies inside a SHARED_TAXI area but inside none of
     * the FLEX, VIA, VIA_EXPRESS or VIA_PRIVATE areas; with no saved areas or missing points it is
     * false.
     */
    private boolean isInTaxiOnlyArea(RideProposal rideProposal) {
        boolean empty = ListUtils.isEmpty(savedLocations);
        boolean taxiOnly = false;
        if (!empty && rideProposal != null && rideProposal.getProposal() != null && rideProposal.getProposal().getRideInfo() != null
                && rideProposal.getProposal().getRideInfo().getOrigin() != null
                && rideProposal.getProposal().getRideInfo().getDestination() != null) {
            RideInfo rideInfo = rideProposal.getProposal().getRideInfo();
            if (GeoUtils.isInsideSupplierArea(rideInfo.getOrigin().getLatlng(), savedLocations, RideSupplier.SHARED_TAXI)
                    && !GeoUtils.isInsideSupplierArea(rideInfo.getOrigin().getLatlng(), savedLocations, RideSupplier.FLEX, RideSupplier.VIA, RideSupplier.VIA_EXPRESS, RideSupplier.VIA_PRIVATE)
                    || GeoUtils.isInsideSupplierArea(rideInfo.getDestination().getLatlng(), savedLocations, RideSupplier.SHARED_TAXI)
                    && !GeoUtils.isInsideSupplierArea(rideInfo.getDestination().getLatlng(), savedLocations, RideSupplier.FLEX, RideSupplier.VIA, RideSupplier.VIA_EXPRESS, RideSupplier.VIA_PRIVATE)) {
                taxiOnly = true;
            }
        }
        return taxiOnly;
    }

    public void setSelectedDestinationLocation(LatLng destinationLatLng) {
        ViaRiderApplication.getInstance().getRemoteLogger().logMessage(String.format("setSelectedDestinationLocation: destination = %1$S", destinationLatLng));
        this.destinationLatLng = destinationLatLng;
    }

    public void setRideSupplier(RideSupplier rideSupplier) {
        this.rideSupplier = rideSupplier;
    }

    public void loadTimeslots(TimeslotLoader loader, ActionCallback<Boolean> callback) {
        // The final argument is false here and true in showTimeslots, which reports once the
        // wheels hold the slots.
        getView().confirmSchedule(loader, callback, getRideSchedule(), getView().getSelectedTimeslotMethod(), false);
    }

    /** As loadTimeslots, but reports once the scheduler's wheels hold the timeslots. */
    public void showTimeslots(TimeslotLoader loader, ActionCallback<Boolean> callback) {
        getView().confirmSchedule(loader, callback, getRideSchedule(), getView().getSelectedTimeslotMethod(), true);
    }

    public void setSelectedTime(long time) {
        // Goes on through setRideSchedule, so it also shows the spinner and posts a TimeSlotEvent.
        getView().setSchedulerTimestamp(time);
        setRideSchedule(getView().getRideSchedule()); // the time set is the slot chosen
    }

    /**
     * A slot chosen outside the panel's own scheduler is handed on as its confirm button hands on
     * the rider's; the panel waits for its proposal.
     */
    public void setRideSchedule(@Nullable RideSchedule schedule) {
        // The schedule is stored before the spinner is shown and the event goes out; a null
        // schedule is posted unchanged.
        rideSchedule = schedule;
        showSpinner();
        postEvent(new TimeSlotEvent(rideSchedule, getView().getProposalPreschedulingView().getSelectedTimeslotMethod()));
    }

    /**
     * Start and end of the public-transport ride the rider picked for this trip.
     */
    public void setItineraryTime(ItineraryTime.Range itineraryTime) {
        this.itineraryTime = itineraryTime;
    }

    private void setConfirmScheduleClickListener(@Nullable View.OnClickListener listener) {
        getView().setConfirmScheduleClickListener(listener);
    }

    public void setTimetableAnalytics(PreschedulerImpressionEvent.TimetableSelection analytics) {
        getView().setTimetableAnalytics(analytics);
    }

    /**
     * True while the drawer is shown and has settled on the proposal list.
     */
    public boolean isProposalShown() {
        return isShown() && SuggestedProposalView.ProposalViewType.PROPOSALS.equals(getView().getStableViewType());
    }

    public void setViewVisible(boolean visible) {
        if (visible) {
            showView();
        } else {
            hideView();
        }
    }

    /**
     * The scheduler inside the drawer; it holds the chosen time slot method.
     */
    public ProposalPreschedulingView getTimeslotController() {
        return getView().getProposalPreschedulingView();
    }

    public boolean isProposalTimerPaused() {
        return timerPaused;
    }

    public void cancelTimer() {
        cancelProposalTimer();
    }

    public int getProposalCount() {
        // This is the regular-plus-private count, not the size of the id map that
        // getTotalProposalCount returns.
        return getProposalsCount();
    }

    /**
     * Every proposal of the last response, including those outside the Via and private counts.
     */
    public int getTotalProposalCount() {
        return proposalsById != null ? proposalsById.size() : 0;
    }

    @Nullable
    public RideSchedule getRideSchedule2() {
        return getRideSchedule();
    }

    public BookingMode getProposalType2() {
        return getProposalType();
    }

    public ZoomType getZoomType() {
        return getProposalZoomType();
    }

    public boolean isZoomSwitchable() {
        return canSwitchZoomMode();
    }

    public boolean isExpired() {
        return isProposalExpired();
    }

    public void showProposal() {
        showProposals();
    }

    public boolean isActive() {
        return isShown();
    }

    public boolean isLoading() {
        // Loading means the view is attached and currently shows its spinner.
        return isAttached() && getView().isSpinnerViewShown();
    }

    public void clearProposals() {
        getView().clearProposals();
    }

    public void collapseProposals() {
        getView().collapseBottomSheet();
    }

    public boolean hasActiveProposal() {
        // Tracks the presenter's selection, whereas hasProposal asks whether the attached view
        // holds proposals.
        return selectedProposal != null;
    }

    public boolean hasProposal() {
        return isAttached() && getView().hasProposals();
    }

    public boolean hasPickupLabel() {
        return !TextUtils.isEmpty(pickupLabel);
    }

    /**
     * Shows the drawer's progress overlay while prices are reloaded, hides it when they are back.
     */
    public void setPricingBreakdownVisible(boolean visible) {
        if (visible) {
            getView().showProgressLayout();
        } else {
            getView().hideProgressLayout();
        }
    }

    @Override
    protected boolean shouldRegisterToEventBus() {
        // Opts into event bus registration, which the @Subscribe handlers in this class rely on.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfirmProposalClick(TalkbackEvent event) {}
}
