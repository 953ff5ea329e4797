/*
 * Holds a free-form map of configuration entries read from the share_configuration key, returned
 * as received.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Named configuration values, e.g. the contact e-mail address.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigurationResponse extends BaseResponse {
    /**
     * Values are typed Object, so with Jackson's default untyped binding a nested JSON object
     * arrives as a Map, an array as a List, and a number as an Integer, Long or Double. Callers
     * must cast per key.
     */
    private Map<String,Object> shareConfiguration;

    @JsonCreator
    public ConfigurationResponse(@JsonProperty("uuid") String uuid,
                                 @JsonProperty("share_configuration") Map<String,Object> shareConfiguration) {
        super(uuid);
        this.shareConfiguration = shareConfiguration;
    }

    @JsonProperty("share_configuration")
    public Map<String,Object> getShareConfiguration() {
        return shareConfiguration;
    }
}
