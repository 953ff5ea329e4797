/*
 * Reads one FareInfo under personal_meter_info, the request uuid going to BaseResponse. Jackson
 * builds the nested FareInfo with whatever mapping that class declares; if the key is absent
 * getPersonalMeterInfo returns null, and extra keys are ignored.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.model.FareInfo;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The personal meter of the current ride.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PersonalMeterInfoResponse extends BaseResponse {
    private FareInfo personalMeterInfo;

    @JsonCreator
    public PersonalMeterInfoResponse(@JsonProperty("uuid") String uuid,
                                     @JsonProperty("personal_meter_info") FareInfo personalMeterInfo) {
        super(uuid);
        this.personalMeterInfo = personalMeterInfo;
    }

    @JsonProperty("personal_meter_info")
    public FareInfo getPersonalMeterInfo() {
        return personalMeterInfo;
    }
}
