package via.rider.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

import via.rider.bus.AppConfig;

/**
 * Immutable apart from the list. A JSON key that is absent gives false for the flags and null for
 * additionalLinkType.
 */
public class AdditionalLinksConfig implements Serializable {
    /**
     * this boolean value is used to show/hide the app logo at the top of the app.
     */
    private final boolean showTopAppLogo;
    /**
     * This boolean value is used for displaying an additional link.
     */
    private final boolean showAdditionalLink;
    private final ArrayList<AppConfig.AboutConfig.AboutLink> additionalLinkType;

    /**
     * this boolean is used to show Refer a Friend feature in the toolbar
     */
    private final boolean showReferFriendsInToolbar;

    /**
     * Jackson binds these parameters by their JSON names, not by position. That is why their order
     * can differ from the field order.
     */
    @JsonCreator
    public AdditionalLinksConfig(@JsonProperty("show_additional_link") boolean showAdditionalLink,
                                 @JsonProperty("additional_link_type") ArrayList
                                         <AppConfig.AboutConfig.AboutLink> additionalLinkType,
                                 @JsonProperty("show_refer_friends_in_toolbar")
                                         boolean showReferFriendInToolbar,
                                 @JsonProperty("show_top_app_logo") boolean showTopAppLogo) {
        this.showAdditionalLink = showAdditionalLink;
        this.additionalLinkType = additionalLinkType;
        this.showReferFriendsInToolbar = showReferFriendInToolbar;
        this.showTopAppLogo = showTopAppLogo;
    }

    @JsonProperty("additional_link_type")
    public ArrayList<AppConfig.AboutConfig.AboutLink> getAdditionalLinkType() {
        return additionalLinkType;
    }

    @JsonProperty("show_additional_link")
    public boolean showAdditionalLink() {
        return showAdditionalLink;
    }

    @JsonProperty("show_refer_friends_in_toolbar")
    public boolean showReferFriendsInToolbar() {
        return showReferFriendsInToolbar;
    }

    @JsonProperty("show_top_app_logo")
    public boolean showTopAppLogo() {
        return showTopAppLogo;
    }

}
