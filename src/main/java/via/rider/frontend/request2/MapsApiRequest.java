/*
 * Wraps one call to a maps service, chosen by a numeric api id, with its parameters in a
 * string-keyed map. It is sent along with the CityRequest2 credentials, city and client details.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class MapsApiRequest extends CityRequest2 {

    /**
     * Values for api_id. The constructor accepts any int and does not check that it is one of
     * these six.
     */
    public static final int API_AUTOCOMPLETE = 0;
    public static final int API_GEOCODE = 1;
    public static final int API_REVERSE_GEOCODE = 2;
    public static final int API_PLACES_DETAILS = 3;
    public static final int API_SNAP_TO_ROADS = 4;
    public static final int API_DIRECTIONS = 5;

    /**
     * The field and its getter are both mapped to api_parameters. The map is held as passed, not
     * copied, so the caller's later edits are visible here.
     */
    @JsonProperty("api_parameters")
    private final HashMap<String, Object> mApiParameters;

    @JsonProperty("api_id")
    private final int mApiId;

    @JsonCreator
    public MapsApiRequest(@JsonProperty("whos_asking") Credentials2 whosAsking,
                          @JsonProperty("city_id") Long cityId,
                          @JsonProperty("client_details") ClientDetails clientDetails,
                          @JsonProperty("api_parameters") HashMap<String, Object> apiParameters,
                          @JsonProperty("api_id") int apiId) {
        super(whosAsking, cityId, clientDetails);
        mApiParameters = apiParameters;
        mApiId = apiId;
    }

    @JsonProperty("api_id")
    public int getApiId() {
        return mApiId;
    }

    @JsonProperty("api_parameters")
    public HashMap<String, Object> getApiParameters() {
        return mApiParameters;
    }
}
