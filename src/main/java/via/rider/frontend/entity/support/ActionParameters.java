/*
 * Collects in one flat object every parameter any action type might use. All six are reference
 * types, so any key the server omits is null, and readers must check the field their action type
 * relies on before using it.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.support.incident.icon.IncidentIcon;

/**
 * Parameters of a help-centre action; which are set depends on the action type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionParameters implements Serializable {
    /**
     * url and helpCenterUrl are independent keys, and neither falls back to the other when null.
     */
    private String url;
    private String supportEmail;
    private String helpCenterUrl;
    /**
     * Boxed Long, so an absent category stays null rather than 0.
     */
    private Long categoryId;
    /**
     * Matched to IncidentIcon by constant name, so "REFUND" becomes REFUND and getIconResId then
     * gives its drawable. It is distinct from the row icon that SupportAction keeps.
     */
    private IncidentIcon supportActionBigIcon;
    private String actionViewTitle;

    @JsonCreator
    public ActionParameters(@JsonProperty("url") String url,
                            @JsonProperty("support_email") String supportEmail,
                            @JsonProperty("help_center_url") String helpCenterUrl,
                            @JsonProperty("category_id") Long categoryId,
                            @JsonProperty("support_action_big_icon") IncidentIcon supportActionBigIcon,
                            @JsonProperty("action_view_title") String actionViewTitle) {
        this.url = url;
        this.supportEmail = supportEmail;
        this.helpCenterUrl = helpCenterUrl;
        this.categoryId = categoryId;
        this.supportActionBigIcon = supportActionBigIcon;
        this.actionViewTitle = actionViewTitle;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }

    @JsonProperty("support_email")
    public String getSupportEmail() {
        return supportEmail;
    }

    @JsonProperty("help_center_url")
    public String getHelpCenterUrl() {
        return helpCenterUrl;
    }

    @JsonProperty("category_id")
    public Long getCategoryId() {
        return categoryId;
    }

    @JsonProperty("support_action_big_icon")
    public IncidentIcon getSupportActionBigIcon() {
        return supportActionBigIcon;
    }

    @JsonProperty("action_view_title")
    public String getActionViewTitle() {
        return actionViewTitle;
    }
}
