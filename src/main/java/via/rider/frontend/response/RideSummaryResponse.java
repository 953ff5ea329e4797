/*
 * Carries the texts and data of a ride summary: a header and sub-header, an action button title
 * with a RideAction, the RideSummary itself and a history link text. The @JsonCreator constructor
 * stores each value once. The getters, tagged with the same JSON keys, expose them and serialize
 * them back.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.infra.frontend.response.BaseResponse;
import via.rider.frontend.model.ride.RideAction;
import via.rider.frontend.model.ride.RideSummary;

public class RideSummaryResponse extends BaseResponse implements Serializable {
    private String mHeader;
    private String mSubHeader;
    private String mActionButtonTitle;
    private RideSummary mRideSummary;
    private RideAction mExecuteAction;
    /**
     * Read from "go_to_history_text". The field and getter names are longer than the key, but both
     * sides use that same key.
     */
    private String mGoToRideHistoryLinkText;

    /**
     * No value is checked or defaulted here, so any key missing from the JSON leaves its field
     * null.
     */
    @JsonCreator
    public RideSummaryResponse(@JsonProperty("uuid") String uuid,
                               @JsonProperty("header") String header,
                               @JsonProperty("sub_header") String subHeader,
                               @JsonProperty("action_button_title") String actionButtonTitle,
                               @JsonProperty("ride_summary") RideSummary rideSummary,
                               @JsonProperty("execute_action") RideAction executeAction,
                               @JsonProperty("go_to_history_text") String goToHistoryText) {
        super(uuid);
        mHeader = header;
        mSubHeader = subHeader;
        mActionButtonTitle = actionButtonTitle;
        mRideSummary = rideSummary;
        mExecuteAction = executeAction;
        mGoToRideHistoryLinkText = goToHistoryText;
    }

    @JsonProperty("action_button_title")
    public String getActionButtonTitle() {
        return mActionButtonTitle;
    }

    @JsonProperty("execute_action")
    public RideAction getExecuteAction() {
        return mExecuteAction;
    }

    @JsonProperty("go_to_history_text")
    public String getGoToRideHistoryLinkText() {
        return mGoToRideHistoryLinkText;
    }

    @JsonProperty("header")
    public String getHeader() {
        return mHeader;
    }

    @JsonProperty("ride_summary")
    public RideSummary getRideSummary() {
        return mRideSummary;
    }

    @JsonProperty("sub_header")
    public String getSubHeader() {
        return mSubHeader;
    }
}
