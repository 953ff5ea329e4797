/*
 * Holds a URL and an integration type for an announcement action, bound to the JSON keys url and
 * integration_type through the constructor parameters and getters; both fields are fixed after
 * construction.
 */
package via.rider.infra.entity.announcement;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.infra.InfraConsts;

public class AnnouncementActionData implements Serializable{

    private final String mUrl;
    private final String mIntegrationType;

    public AnnouncementActionData(@JsonProperty(InfraConsts.PARAM_URL) String url,
                                  @JsonProperty(InfraConsts.PARAM_INTEGRATION_TYPE) String integrationType) {
        mUrl = url;
        mIntegrationType = integrationType;
    }

    @JsonProperty(InfraConsts.PARAM_INTEGRATION_TYPE)
    public String getIntegrationType() {
        return mIntegrationType;
    }

    @JsonProperty(InfraConsts.PARAM_URL)
    public String getUrl() {
        return mUrl;
    }
}
