/*
 * One menu entry built from JSON: label, type, icon URL, a tint flag and a nested ActionData. The
 * constructor normalizes the tint flag so its getter needs no check. toString includes the nested
 * action's own toString.
 */
package via.rider.frontend.account.menu;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MenuItem implements Serializable {
    private String label;
    private String type;
    /**
     * Boxed type, but the constructor never stores null here.
     */
    private Boolean tintable;
    private String iconUrl;
    private ActionData actionData;

    @JsonCreator
    public MenuItem(@JsonProperty("label") String label,
                    @JsonProperty("type") String type,
                    @JsonProperty("is_icon_url_tintable") Boolean tintable,
                    @JsonProperty("icon_url") String iconUrl,
                    @JsonProperty("action_data") ActionData actionData) {
        this.label = label;
        this.type = type;
        // A missing or null "is_icon_url_tintable" becomes false, so isTintable can unbox without
        // a NullPointerException; true stays true.
        this.tintable = tintable != null ? tintable : false;
        this.iconUrl = iconUrl;
        this.actionData = actionData;
    }

    public ActionData getActionData() {
        return actionData;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public boolean isTintable() {
        return tintable;
    }

    @Override
    public String toString() {
        return "MenuItem{" +
                "label='" + label + '\'' +
                ", type='" + type + '\'' +
                ", tintable=" + tintable +
                ", iconUrl='" + iconUrl + '\'' +
                ", actionData=" + actionData +
                '}';
    }
}
