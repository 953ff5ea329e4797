/*
 * Holds the ride state a heartbeat reply reports. This covers current ride details, pending
 * status, an unrated ride id, a boarding pass, passenger-count and support settings, route and
 * proposal ids, a count of prescheduled rides and a server timestamp. Besides the uuid, the
 * constructor passes the error message, error type and announcement to the base response; their
 * keys come from InfraConsts constants. Every ride field is a reference type, so any missing key
 * leaves its getter returning null rather than a default.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.support.SupportConfig;
import via.rider.frontend.ride.model.BoardingPass;
import via.rider.frontend.ride.model.DropoffInfo;
import via.rider.frontend.ride.model.PassengerCountConfig;
import via.rider.frontend.ride.model.RideStatus;
import via.rider.frontend.ride.model.RideStatusInfo;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.infra.InfraConsts;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Reply to a heartbeat: the state of the rider's current or pending ride, and what to show for it.
 * MapActivity also builds one from an accept-proposal reply, so the constructor takes every field
 * in order, the error fields and announcement of the base response included.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HeartBeatResponse extends BaseResponse implements Serializable {
    /**
     * The class links this to no other field, so it and pendingRideStatus may each be null or set
     * in any mix.
     */
    private RideStatusInfo currentRideDetails;
    private RideStatus pendingRideStatus;
    /**
     * Boxed, so reading it into a long without a null check throws a NullPointerException when no
     * ride is awaiting a rating.
     */
    private Long feedbackRide;
    private String noAvailableDriverMessage;
    private BoardingPass boardingPass;
    private PassengerCountConfig passengerCountChangeInfo;
    private DropoffInfo taboolaNewsfeedConfig;
    /**
     * A display string independent of noAvailableDriverMessage; either, both or neither may be
     * present.
     */
    private String longEtaDissMsg;
    private RideSupplier rideSupplier;
    private SupportConfig tripSupport;
    private String routeIdentifier;
    /**
     * Boxed Integer that is null when the key is absent, so compare it with null before treating
     * it as zero rides.
     */
    private Integer prescheduledRidesCount;
    private Long proposalId;
    /**
     * Boxed Long, so a reply without a timestamp key yields null, and unboxing it for arithmetic
     * then throws.
     */
    private Long timestamp;

    /**
     * Jackson matches arguments by their annotation names, not by position, but Java code calls
     * this positionally. Adding a field therefore means adding a parameter and updating any code
     * that calls this constructor directly.
     */
    @JsonCreator
    public HeartBeatResponse(@JsonProperty("uuid") String uuid,
                             @JsonProperty("current_ride_details") RideStatusInfo currentRideDetails,
                             @JsonProperty("pending_ride_status") RideStatus pendingRideStatus,
                             @JsonProperty("feedback_ride") Long feedbackRide,
                             @JsonProperty("no_available_driver_message") String noAvailableDriverMessage,
                             @JsonProperty("boarding_pass") BoardingPass boardingPass,
                             @JsonProperty("passenger_count_change_info") PassengerCountConfig passengerCountChangeInfo,
                             @JsonProperty("taboola_newsfeed_config") DropoffInfo taboolaNewsfeedConfig,
                             @JsonProperty("long_eta_diss_msg") String longEtaDissMsg,
                             @JsonProperty("ride_supplier") RideSupplier rideSupplier,
                             @JsonProperty("trip_support") SupportConfig tripSupport,
                             @JsonProperty("route_identifier") String routeIdentifier,
                             @JsonProperty("prescheduled_rides_count") Integer prescheduledRidesCount,
                             @JsonProperty("proposal_id") Long proposalId,
                             @JsonProperty("timestamp") Long timestamp,
                             @JsonProperty(InfraConsts.PARAM_RESPONSE_ERROR_MESSAGE) String errorMessage,
                             @JsonProperty(InfraConsts.PARAM_RESPONSE_ERROR_TYPE) String errorType,
                             @JsonProperty(InfraConsts.PARAM_ANNOUNCEMENT) Announcement announcement) {
        // Hands the uuid, error message, error type and announcement to the base response in that
        // order. Swapping errorMessage and errorType still compiles, since both are String, but
        // stores each value in the other's place.
        super(uuid, errorMessage, errorType, announcement);
        this.currentRideDetails = currentRideDetails;
        this.pendingRideStatus = pendingRideStatus;
        this.feedbackRide = feedbackRide;
        this.noAvailableDriverMessage = noAvailableDriverMessage;
        this.boardingPass = boardingPass;
        this.passengerCountChangeInfo = passengerCountChangeInfo;
        this.taboolaNewsfeedConfig = taboolaNewsfeedConfig;
        this.longEtaDissMsg = longEtaDissMsg;
        this.rideSupplier = rideSupplier;
        this.tripSupport = tripSupport;
        this.routeIdentifier = routeIdentifier;
        this.prescheduledRidesCount = prescheduledRidesCount;
        this.proposalId = proposalId;
        this.timestamp = timestamp;
    }

    @JsonProperty("current_ride_details")
    public RideStatusInfo getCurrentRideDetails() {
        return currentRideDetails;
    }

    @JsonProperty("pending_ride_status")
    public RideStatus getPendingRideStatus() {
        return pendingRideStatus;
    }

    /**
     * Id of a finished ride the rider has not rated yet, or null.
     */
    @JsonProperty("feedback_ride")
    public Long getFeedbackRide() {
        return feedbackRide;
    }

    @JsonProperty("no_available_driver_message")
    public String getNoAvailableDriverMessage() {
        return noAvailableDriverMessage;
    }

    @JsonProperty("boarding_pass")
    public BoardingPass getBoardingPass() {
        return boardingPass;
    }

    @JsonProperty("passenger_count_change_info")
    public PassengerCountConfig getPassengerCountChangeInfo() {
        return passengerCountChangeInfo;
    }

    @JsonProperty("taboola_newsfeed_config")
    public DropoffInfo getTaboolaNewsfeedConfig() {
        return taboolaNewsfeedConfig;
    }

    @JsonProperty("long_eta_diss_msg")
    public String getLongEtaDissMsg() {
        return longEtaDissMsg;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    @JsonProperty("trip_support")
    public SupportConfig getTripSupport() {
        return tripSupport;
    }

    /**
     * Changes whenever the server plans a new route for the ride.
     */
    @JsonProperty("route_identifier")
    public String getRouteIdentifier() {
        return routeIdentifier;
    }

    @JsonProperty("prescheduled_rides_count")
    public Integer getPrescheduledRidesCount() {
        return prescheduledRidesCount;
    }

    /**
     * The proposal the heartbeat was sent for, as the request named it.
     */
    @JsonProperty("proposal_id")
    public Long getProposalId() {
        return proposalId;
    }

    /**
     * Server time of the reply, in seconds.
     */
    @JsonProperty("timestamp")
    public Long getTimestamp() {
        return timestamp;
    }
}
