/*
 * Gives the boarding reply its own class with no fields of its own; the constructor routes uuid,
 * ride id and announcement straight to RideAnnouncementResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;

/**
 * Reply to boarding a ride: the ride and, maybe, an announcement to show.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OnBoardingResponse extends RideAnnouncementResponse {

    /**
     * ride_id binds to a primitive long, so with Jackson's default settings a missing key gives 0,
     * not null.
     */
    @JsonCreator
    public OnBoardingResponse(@JsonProperty("uuid") String requestUuid,
                              @JsonProperty("ride_id") long rideId,
                              @JsonProperty("announcement") Announcement announcement) {
        super(requestUuid, rideId, announcement);
    }
}
