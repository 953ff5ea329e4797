/*
 * Pairs an ActionType with its ActionParameters and a title. Jackson builds the nested parameters
 * through their own creator, so one pass over the action_info JSON yields the whole tree.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.support.type.ActionType;

/**
 * How a help-centre action is carried out (open details, e-mail, help centre or web page).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionInfo implements Serializable {
    /**
     * Despite the word list in its name and key, this holds the single ActionType of this action;
     * Jackson matches the JSON string to a constant name such as ActionTypeWeb.
     */
    private ActionType actionListType;
    private ActionParameters actionParameters;
    private String actionTitle;

    @JsonCreator
    public ActionInfo(@JsonProperty("action_list_type") ActionType actionListType,
                      @JsonProperty("action_parameters") ActionParameters actionParameters,
                      @JsonProperty("action_title") String actionTitle) {
        this.actionListType = actionListType;
        this.actionParameters = actionParameters;
        this.actionTitle = actionTitle;
    }

    @JsonProperty("action_list_type")
    public ActionType getActionListType() {
        return actionListType;
    }

    @JsonProperty("action_parameters")
    public ActionParameters getActionParameters() {
        return actionParameters;
    }

    @JsonProperty("action_title")
    public String getActionTitle() {
        return actionTitle;
    }
}
