/*
 * Serializable snapshot of one ride as sent in JSON. It covers the rider, driver and van ids and
 * details, origin and destination, pickup and dropoff ETAs, cost figures and display strings, gsv
 * heading and position values, booking-confirmation headers and button labels. Jackson builds it
 * through the annotated constructor, and every getter carries the same key as its constructor
 * parameter, so output uses identical names. RideProposal2 and RideStatusInfo nest it, and it
 * holds a PublicTransportInfo. The class only carries data.
 */
package via.rider.frontend.ride.model;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.driver.DriverInfo;
import via.rider.frontend.ride.vehicle.VanInfo;
import via.rider.frontend.geo.PlaceSuggestion;

import java.io.Serializable;

public class RideInfo implements Serializable {

    /**
     * The ids are boxed Longs and stay null when their keys are missing from the JSON.
     */
    private final Long riderId;
    private final Long driverId;
    private final Long vanId;
    /**
     * Read from n_passengers; it is null, not zero, when absent.
     */
    private final Integer passengers;
    private final VanInfo vanInfo;
    private final DriverInfo driverInfo;
    /**
     * Origin and destination are PlaceSuggestion values taken as-is from the JSON objects under
     * those keys.
     */
    private final PlaceSuggestion origin;
    private final PlaceSuggestion destination;
    /**
     * Pickup and dropoff each hold a StopEta; either may be null if its key is missing.
     */
    private final StopEta pickup;
    private final StopEta dropoff;
    /**
     * The cost arrives twice: as a number from ride_cost and as ready-made text from
     * ride_cost_str. Nothing here derives one from the other or checks that they agree.
     */
    private final Integer rideCost;
    private final String rideCostAsString;
    private final String buyMoreCredit;
    private final String tollRoadText;
    /**
     * Filled from the personal_meter key, although the constructor parameter is named fareInfo.
     */
    private FareInfo personalMeter;
    /**
     * Primitive booleans in this class become false when their key is absent under Jackson's
     * default settings, while the boxed fields stay null.
     */
    private final boolean mShowGsvInBoardingPass;
    /**
     * The three gsv values are nullable Doubles read from gsv_heading, gsv_lat and gsv_lng. They
     * are set independently, so any one may be null while the others are set.
     */
    private final Double mGsvHeading;
    private final Double mGsvLat;
    private final Double mGsvLng;
    private boolean mShowTipping;
    /**
     * This flag and the three booking_* header strings below come straight from the JSON; the
     * class does not tie the flag to whether the headers are present.
     */
    private final boolean shouldShowBookingConfirmation;
    private final String bookingPickupHeader;
    private final String bookingEtaHeader;
    private final String bookingCostHeader;
    /**
     * Boxed value from seconds_to_no_show, null when absent; nothing here converts it or counts it
     * down.
     */
    private final Integer secondsToNoShow;
    private final String header;
    private final String nearStartPointText;
    private final String nearEndPointText;
    private final DriverStatusInfo driverState;
    /**
     * The same PublicTransportInfo type that is serializable on its own, nested here under
     * public_transport_info.
     */
    private final PublicTransportInfo publicTransportInfo;
    private final boolean showWalkToDestination;
    /**
     * Numeric and text original price, kept alongside the ride cost pair. Both are nullable and
     * are never compared with rideCost here.
     */
    private final Integer mOriginalPrice;
    private final String mOriginalPriceAsString;
    /**
     * Button labels taken from the JSON; each is null when absent.
     */
    private String cancelRideButtonText;
    private String boardRideButtonText;

    /**
     * In places the parameter order differs from the field order (driver_state comes before the
     * near-point texts). Jackson binds each argument by its JsonProperty name, not by position,
     * but direct Java callers must pass arguments in this parameter order.
     */
    @JsonCreator
    public RideInfo(@JsonProperty("rider_id") Long riderId,
                    @JsonProperty("driver_id") Long driverId,
                    @JsonProperty("van_id") Long vanId,
                    @JsonProperty("n_passengers") Integer passengers,
                    @JsonProperty("van_info") VanInfo vanInfo,
                    @JsonProperty("driver_info") DriverInfo driverInfo,
                    @JsonProperty("origin") PlaceSuggestion origin,
                    @JsonProperty("destination") PlaceSuggestion destination,
                    @JsonProperty("pickup") StopEta pickup,
                    @JsonProperty("dropoff") StopEta dropoff,
                    @JsonProperty("ride_cost") Integer rideCost,
                    @JsonProperty("ride_cost_str") String rideCostAsString,
                    @JsonProperty("buy_more_credit_str") String buyMoreCredit,
                    @JsonProperty("toll_road_text") String tollRoadText,
                    @JsonProperty("personal_meter") FareInfo fareInfo,
                    @JsonProperty("show_gsv_in_boarding_pass") boolean showGsvInBoardingPass,
                    @JsonProperty("gsv_heading") Double gsvHeading,
                    @JsonProperty("gsv_lat") Double gsvLat,
                    @JsonProperty("gsv_lng") Double gsvLng,
                    @JsonProperty("show_tipping") boolean showTipping,
                    @JsonProperty("should_show_booking_confirmation") boolean shouldShowBookingConfirmation,
                    @JsonProperty("booking_pickup_header") String bookingPickupHeader,
                    @JsonProperty("booking_eta_header") String bookingEtaHeader,
                    @JsonProperty("booking_cost_header") String bookingCostHeader,
                    @JsonProperty("seconds_to_no_show") Integer secondsToNoShow,
                    @JsonProperty("header") String header,
                    @JsonProperty("driver_state") DriverStatusInfo driverState,
                    @JsonProperty("near_start_point_text") String nearStartPointText,
                    @JsonProperty("near_end_point_text") String nearEndPointText,
                    @JsonProperty("public_transport_info") PublicTransportInfo publicTransportInfo,
                    @JsonProperty("show_walk_to_destination") boolean showWalkToDestination,
                    @JsonProperty("original_price") Integer originalPrice,
                    @JsonProperty("original_price_str") String originalPriceAsString,
                    @JsonProperty("cancel_ride_button_text") String cancelRideButtonText,
                    @JsonProperty("board_ride_button_text") String boardRideButtonText) {
        this.riderId = riderId;
        this.driverId = driverId;
        this.vanId = vanId;
        this.passengers = passengers;
        this.vanInfo = vanInfo;
        this.driverInfo = driverInfo;
        this.origin = origin;
        this.destination = destination;
        this.pickup = pickup;
        this.dropoff = dropoff;
        this.rideCost = rideCost;
        this.rideCostAsString = rideCostAsString;
        this.buyMoreCredit = buyMoreCredit;
        this.tollRoadText = tollRoadText;
        this.personalMeter = fareInfo;
        this.mShowGsvInBoardingPass = showGsvInBoardingPass;
        this.mGsvHeading = gsvHeading;
        this.mGsvLat = gsvLat;
        this.mGsvLng = gsvLng;
        this.mShowTipping = showTipping;
        this.shouldShowBookingConfirmation = shouldShowBookingConfirmation;
        this.bookingPickupHeader = bookingPickupHeader;
        this.bookingEtaHeader = bookingEtaHeader;
        this.bookingCostHeader = bookingCostHeader;
        this.secondsToNoShow = secondsToNoShow;
        this.header = header;
        this.nearStartPointText = nearStartPointText;
        this.nearEndPointText = nearEndPointText;
        this.driverState = driverState;
        this.publicTransportInfo = publicTransportInfo;
        this.showWalkToDestination = showWalkToDestination;
        this.mOriginalPrice = originalPrice;
        this.mOriginalPriceAsString = originalPriceAsString;
        this.cancelRideButtonText = cancelRideButtonText;
        this.boardRideButtonText = boardRideButtonText;
    }

    @JsonProperty("board_ride_button_text")
    public String getBoardRideButtonText() {
        return boardRideButtonText;
    }

    @JsonProperty("booking_cost_header")
    public String getBookingCostHeader() {
        return bookingCostHeader;
    }

    @JsonProperty("booking_eta_header")
    public String getBookingEtaHeader() {
        return bookingEtaHeader;
    }

    @JsonProperty("booking_pickup_header")
    public String getBookingPickupHeader() {
        return bookingPickupHeader;
    }

    @JsonProperty("buy_more_credit_str")
    public String getBuyMoreCredit() {
        return buyMoreCredit;
    }

    @JsonProperty("cancel_ride_button_text")
    public String getCancelRideButtonText() {
        return cancelRideButtonText;
    }

    @JsonProperty("destination")
    public PlaceSuggestion getDestination() {
        return destination;
    }

    @JsonProperty("driver_id")
    public Long getDriverId() {
        return driverId;
    }

    @JsonProperty("driver_info")
    public DriverInfo getDriverInfo() {
        return driverInfo;
    }

    /**
     * Callers must handle null here, because driver_state may be absent.
     */
    @JsonProperty("driver_state")
    @Nullable
    public DriverStatusInfo getDriverState() {
        return driverState;
    }

    @JsonProperty("dropoff")
    public StopEta getDropoff() {
        return dropoff;
    }

    /**
     * Returns the boxed value, so unboxing it to double without a null check can throw
     * NullPointerException.
     */
    @JsonProperty("gsv_heading")
    public Double getGsvHeading() {
        return mGsvHeading;
    }

    @JsonProperty("gsv_lat")
    public Double getGsvLat() {
        return mGsvLat;
    }

    @JsonProperty("gsv_lng")
    public Double getGsvLng() {
        return mGsvLng;
    }

    @JsonProperty("header")
    public String getHeader() {
        return header;
    }

    @JsonProperty("near_end_point_text")
    public String getNearEndPointText() {
        return nearEndPointText;
    }

    @JsonProperty("near_start_point_text")
    public String getNearStartPointText() {
        return nearStartPointText;
    }

    @JsonProperty("origin")
    public PlaceSuggestion getOrigin() {
        return origin;
    }

    @JsonProperty("original_price")
    public Integer getOriginalPrice() {
        return mOriginalPrice;
    }

    @JsonProperty("original_price_str")
    public String getOriginalPriceAsString() {
        return mOriginalPriceAsString;
    }

    /**
     * Boxed; unboxing it for arithmetic throws NullPointerException when n_passengers was absent.
     */
    @JsonProperty("n_passengers")
    public Integer getPassengers() {
        return passengers;
    }

    @JsonProperty("personal_meter")
    public FareInfo getPersonalMeter() {
        return personalMeter;
    }

    @JsonProperty("pickup")
    public StopEta getPickup() {
        return pickup;
    }

    @JsonProperty("public_transport_info")
    public PublicTransportInfo getPublicTransportInfo() {
        return publicTransportInfo;
    }

    /**
     * Numeric cost, which may be null; the display string comes separately from
     * getRideCostAsString.
     */
    @JsonProperty("ride_cost")
    public Integer getRideCost() {
        return rideCost;
    }

    @JsonProperty("ride_cost_str")
    public String getRideCostAsString() {
        return rideCostAsString;
    }

    @JsonProperty("rider_id")
    public Long getRiderId() {
        return riderId;
    }

    @JsonProperty("seconds_to_no_show")
    public Integer getSecondsToNoShow() {
        return secondsToNoShow;
    }

    /**
     * Named with get rather than is, but still written under should_show_booking_confirmation
     * because of the explicit key.
     */
    @JsonProperty("should_show_booking_confirmation")
    public boolean getShouldShowBookingConfirmation() {
        return shouldShowBookingConfirmation;
    }

    @JsonProperty("toll_road_text")
    public String getTollRoadText() {
        return tollRoadText;
    }

    @JsonProperty("van_id")
    public Long getVanId() {
        return vanId;
    }

    @JsonProperty("van_info")
    public VanInfo getVanInfo() {
        return vanInfo;
    }

    @JsonProperty("show_gsv_in_boarding_pass")
    public boolean isShowGsvInBoardingPass() {
        return mShowGsvInBoardingPass;
    }

    /**
     * Reads a non-final field; within this class it is set only by the constructor.
     */
    @JsonProperty("show_tipping")
    public boolean isShowTipping() {
        return mShowTipping;
    }

    @JsonProperty("show_walk_to_destination")
    public boolean isShowWalkToDestination() {
        return showWalkToDestination;
    }


}
