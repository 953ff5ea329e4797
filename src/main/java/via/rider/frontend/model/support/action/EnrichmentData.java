package via.rider.frontend.model.support.action;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Extra data of an in-trip support action, such as the page to open.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnrichmentData implements Serializable {
    private String url;

    /**
     * The url is kept as the raw string from the JSON and is null when the key is absent.
     */
    @JsonCreator
    public EnrichmentData(@JsonProperty("url") String url) {
        this.url = url;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }
}
