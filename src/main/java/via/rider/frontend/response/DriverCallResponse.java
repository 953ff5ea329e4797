/*
 * Holds the dialog content read from the driver_call_info key of a server reply and hands it back
 * unchanged through a single getter.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.model.DialogContent;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Reply to asking the driver to call the rider.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverCallResponse extends BaseResponse {
    /**
     * Null if driver_call_info is absent, so check it before building a dialog from it.
     */
    private DialogContent driverCallInfo;

    @JsonCreator
    public DriverCallResponse(@JsonProperty("uuid") String uuid,
                              @JsonProperty("driver_call_info") DialogContent driverCallInfo) {
        super(uuid);
        this.driverCallInfo = driverCallInfo;
    }

    @JsonProperty("driver_call_info")
    public DialogContent getDriverCallInfo() {
        return driverCallInfo;
    }
}
