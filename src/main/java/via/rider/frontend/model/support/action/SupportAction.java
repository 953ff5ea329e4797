/*
 * One in-trip support entry: a SupportActionId, a title, and the TripAction it triggers. Jackson
 * reads all three from snake_case keys and writes them back under the same keys.
 */
package via.rider.frontend.model.support.action;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.model.support.common.enums.SupportActionId;

/**
 * One entry of the in-trip support list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SupportAction implements Serializable {
    /**
     * The SupportActionId type's own mapping decides which "action_id" values Jackson accepts.
     */
    private SupportActionId actionId;
    private String itemTitle;
    /**
     * Null when the "action" key is missing.
     */
    private TripAction action;

    @JsonCreator
    public SupportAction(@JsonProperty("action_id") SupportActionId actionId,
                         @JsonProperty("item_title") String itemTitle,
                         @JsonProperty("action") TripAction action) {
        this.actionId = actionId;
        this.itemTitle = itemTitle;
        this.action = action;
    }

    @JsonProperty("action_id")
    public SupportActionId getActionId() {
        return actionId;
    }

    @JsonProperty("item_title")
    public String getItemTitle() {
        return itemTitle;
    }

    @JsonProperty("action")
    public TripAction getAction() {
        return action;
    }
}
