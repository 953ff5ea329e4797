/*
 * Holds the app configuration the server returns: legal links, integration settings keyed by
 * string, feature flags and menu metadata. Jackson builds it through the annotated constructor.
 * Each getter carries the same JSON name its value was read from. All four fields are final and
 * never reassigned.
 */
package via.rider.frontend.response;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import via.rider.frontend.account.AccountIntegrationConfig;
import via.rider.frontend.account.AppFeatureFlags;
import via.rider.frontend.account.LegalLinks;
import via.rider.frontend.account.menu.MenuMetadata;
import via.rider.infra.frontend.response.BaseResponse;

public class AppConfigResponse extends BaseResponse {
    private final LegalLinks links;
    /**
     * Keys are the property names inside the JSON integrations object. The field is null when that
     * object is absent.
     */
    private final Map<String, AccountIntegrationConfig> mIntegrations;
    private final AppFeatureFlags mConfigurations;
    private final MenuMetadata menuMetadata;

    @JsonCreator
    public AppConfigResponse(@JsonProperty("uuid") String requestUuid,
                             @JsonProperty("links") LegalLinks links,
                             @JsonProperty("integrations") Map<String, AccountIntegrationConfig> integrations,
                             @JsonProperty("app_configurations") AppFeatureFlags appConfigurations,
                             @JsonProperty("menu_metadata") MenuMetadata menuMetadata) {
        // Only the request uuid goes to the base class. Every other argument is stored as given,
        // so any key missing from the JSON leaves its field null.
        super(requestUuid);
        this.links = links;
        this.mIntegrations = integrations;
        this.mConfigurations = appConfigurations;
        this.menuMetadata = menuMetadata;
    }

    @JsonProperty("app_configurations")
    public AppFeatureFlags getAppConfigurationMap() {
        return mConfigurations;
    }

    @Nullable
    @JsonProperty("integrations")
    public Map<String, AccountIntegrationConfig> getIntegrations() {
        return mIntegrations;
    }

    @JsonProperty("links")
    public LegalLinks getLinks() {
        return links;
    }

    @JsonProperty("menu_metadata")
    public MenuMetadata getMenuMetadata() {
        return menuMetadata;
    }
}
