/*
 * Names one prescheduled ride by id plus a cancel_all flag, along with the credentials, city id
 * and client details that CityRequest2 holds. Both extras are boxed, so either may be null and is
 * stored and returned exactly as passed.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class PrescheduledRideCancelRequest extends CityRequest2 {

    private Long mPrescheduledRideId;
    private Boolean mCancelAll;

    @JsonCreator
    public PrescheduledRideCancelRequest(@JsonProperty("whos_asking") Credentials2 creds,
                                         @JsonProperty("city_id") Long cityId,
                                         @JsonProperty("prescheduled_ride_id") Long prescheduledRideId,
                                         @JsonProperty("cancel_all") Boolean cancelAll,
                                         @JsonProperty("client_details") ClientDetails clientDetails) {
        super(creds, cityId, clientDetails);
        mPrescheduledRideId = prescheduledRideId;
        mCancelAll = cancelAll;
    }

    /**
     * Returned as given and written as cancel_all; nothing in this class checks it against the
     * ride id or sets a default.
     */
    @JsonProperty("cancel_all")
    public Boolean getCancelAll() {
        return mCancelAll;
    }

    @JsonProperty("prescheduled_ride_id")
    public Long getPrescheduledRideId() {
        return mPrescheduledRideId;
    }
}
