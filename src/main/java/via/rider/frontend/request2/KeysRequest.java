/*
 * Sends a list of string keys along with the common city request fields, serialized under "keys".
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

import java.util.List;

public class KeysRequest extends CityRequest2 {

    private final List<String> keys;

    /**
     * The positional order here is credentials, client details, city id, keys, while the
     * superclass call takes city id before client details, so Java callers must follow this
     * constructor's order.
     */
    @JsonCreator
    public KeysRequest(@JsonProperty("whos_asking") Credentials2 credentials,
                       @JsonProperty("client_details") ClientDetails clientDetails,
                       @JsonProperty("city_id") Long cityId,
                       @JsonProperty("keys") List<String> keys) {
        super(credentials, cityId, clientDetails);
        this.keys = keys;
    }

    @JsonProperty("keys")
    public List<String> getKeys() {
        return keys;
    }
}
