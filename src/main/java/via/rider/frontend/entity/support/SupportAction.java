/*
 * Holds one help-centre row as parsed from JSON: its id, title and subtitle, a row icon, and the
 * ActionInfo that in turn carries the ActionType and ActionParameters. Jackson builds all three
 * levels in a single read, and every level is Serializable, so the row can be passed on whole.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.support.incident.icon.IncidentIcon;

/**
 * One entry of the help-centre action list; what a tap does is in its action info.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SupportAction implements Serializable {
    /**
     * Kept as a String, not a number, so any id the server sends is taken unchanged.
     */
    private String actionId;
    private String itemTitle;
    private String itemSubtitle;
    private ActionInfo actionInfo;
    /**
     * Small icon for the row itself, separate from the big icon that ActionParameters may carry;
     * null when item_icon is absent.
     */
    private IncidentIcon itemIcon;

    @JsonCreator
    public SupportAction(@JsonProperty("action_id") String actionId,
                         @JsonProperty("item_title") String itemTitle,
                         @JsonProperty("item_subtitle") String itemSubtitle,
                         @JsonProperty("action_info") ActionInfo actionInfo,
                         @JsonProperty("item_icon") IncidentIcon itemIcon) {
        this.actionId = actionId;
        this.itemTitle = itemTitle;
        this.itemSubtitle = itemSubtitle;
        this.actionInfo = actionInfo;
        this.itemIcon = itemIcon;
    }

    @JsonProperty("action_id")
    public String getActionId() {
        return actionId;
    }

    @JsonProperty("item_title")
    public String getItemTitle() {
        return itemTitle;
    }

    @JsonProperty("item_subtitle")
    public String getItemSubtitle() {
        return itemSubtitle;
    }

    @JsonProperty("action_info")
    public ActionInfo getActionInfo() {
        return actionInfo;
    }

    @JsonProperty("item_icon")
    public IncidentIcon getItemIcon() {
        return itemIcon;
    }
}
