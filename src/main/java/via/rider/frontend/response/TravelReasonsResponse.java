/*
 * Reads a dialog title and a list of TravelReason entries, with the request uuid passed to
 * BaseResponse. Jackson builds each entry by TravelReason's own mapping and skips unknown keys.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.ride.model.TravelReason;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The trip types (travel reasons) a rider picks from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TravelReasonsResponse extends BaseResponse {
    private String dialogTitle;
    /**
     * Null rather than empty when travel_reason_details_list is absent, so check before looping
     * over it.
     */
    private List<TravelReason> travelReasonDetailsList;

    @JsonCreator
    public TravelReasonsResponse(@JsonProperty("uuid") String uuid,
                                 @JsonProperty("dialog_title") String dialogTitle,
                                 @JsonProperty("travel_reason_details_list") List<TravelReason> travelReasonDetailsList) {
        super(uuid);
        this.dialogTitle = dialogTitle;
        this.travelReasonDetailsList = travelReasonDetailsList;
    }

    @JsonProperty("dialog_title")
    public String getDialogTitle() {
        return dialogTitle;
    }

    @JsonProperty("travel_reason_details_list")
    public List<TravelReason> getTravelReasonDetailsList() {
        return travelReasonDetailsList;
    }
}
