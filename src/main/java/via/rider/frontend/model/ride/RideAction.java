/*
 * Pairs an ActionDetailsType, which names the kind of action, with the ExecuteActionParameters
 * that carry its target. Jackson reads both from snake_case keys.
 */
package via.rider.frontend.model.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * What the action button of a support issue does.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RideAction implements Serializable {
    /**
     * By default, Jackson matches "action_details_type" against the constant names exactly as
     * written, such as ActionDetailsCall.
     */
    private ActionDetailsType actionDetailsType;
    /**
     * Null when the reply has no "execute_action_parameters" key.
     */
    private ExecuteActionParameters executeActionParameters;

    @JsonCreator
    public RideAction(@JsonProperty("action_details_type") ActionDetailsType actionDetailsType,
                      @JsonProperty("execute_action_parameters") ExecuteActionParameters executeActionParameters) {
        this.actionDetailsType = actionDetailsType;
        this.executeActionParameters = executeActionParameters;
    }

    @JsonProperty("action_details_type")
    public ActionDetailsType getActionDetailsType() {
        return actionDetailsType;
    }

    @JsonProperty("execute_action_parameters")
    public ExecuteActionParameters getExecuteActionParameters() {
        return executeActionParameters;
    }
}
