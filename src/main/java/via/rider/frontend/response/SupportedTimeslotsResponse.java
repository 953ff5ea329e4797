/*
 * Lists the timeslot method names the server supports, read from supported_timeslots_methods.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.infra.frontend.response.BaseResponse;

public class SupportedTimeslotsResponse extends BaseResponse {

    /**
     * This is not a constructor argument. Jackson sets it through this annotated field after
     * construction, so it stays null when supported_timeslots_methods is absent.
     */
    @JsonProperty("supported_timeslots_methods")
    private List<String> mSupportedTimeslotsMethods;

    @JsonCreator
    public SupportedTimeslotsResponse(@JsonProperty("uuid") String requestUuid) {
        super(requestUuid);
    }

    @JsonProperty("supported_timeslots_methods")
    public List<String> getSupportedTimeslotsMethods() {
        return mSupportedTimeslotsMethods;
    }
}
