/*
 * Holds two texts about a rider's active subscription, a short expiration term and a title, read
 * from snake_case keys and written back under them. Both are null when missing, and the class
 * implements Serializable.
 */
package via.rider.frontend.model.subscription;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActiveSubscription implements Serializable {
    private String shortExpirationTerm;
    private String title;

    @JsonCreator
    public ActiveSubscription(@JsonProperty("short_expiration_term") String shortExpirationTerm,
                              @JsonProperty("title") String title) {
        this.shortExpirationTerm = shortExpirationTerm;
        this.title = title;
    }

    @JsonProperty("short_expiration_term")
    public String getShortExpirationTerm() {
        return shortExpirationTerm;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }
}
