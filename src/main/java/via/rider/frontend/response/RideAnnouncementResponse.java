/*
 * Ties an announcement to one ride. The ride id is kept in this class, while the announcement is
 * handed to the base class constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

public class RideAnnouncementResponse extends BaseResponse {
    /**
     * This is a primitive long, so under default mapper settings a reply without ride_id yields 0
     * rather than null.
     */
    @JsonProperty("ride_id")
    private long mRideId;

    @JsonCreator
    public RideAnnouncementResponse(@JsonProperty("uuid") String requestUuid,
                                    @JsonProperty("ride_id") long rideId,
                                    @JsonProperty("announcement") Announcement announcement) {
        // Passes null for the base constructor's second and third arguments, so only the uuid and
        // the announcement reach it.
        super(requestUuid, null, null, announcement);
        this.mRideId = rideId;
    }

    @JsonProperty("ride_id")
    public long getRideId() {
        return mRideId;
    }
}
