/*
 * Wraps the list of support actions sent under "actions_list", with the uuid handed to
 * BaseResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.infra.frontend.response.BaseResponse;
import via.rider.frontend.entity.support.SupportAction;

public class ActionsResponse extends BaseResponse {
    /**
     * Assigned straight from the constructor argument, so getActions returns that same list
     * object.
     */
    private List<SupportAction> mActions;

    public ActionsResponse(@JsonProperty("uuid") String uuid,
                           @JsonProperty("actions_list") List<SupportAction> actions) {
        super(uuid);
        mActions = actions;
    }

    @JsonProperty("actions_list")
    public List<SupportAction> getActions() {
        return mActions;
    }
}
