/*
 * Sends a list of PoiType values with the common city request fields. The list is read and written
 * under the JSON key "types", not under the field's name.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.geo.PoiType;

import java.util.List;

public class PoiTypesRequest extends CityRequest2 {

    /**
     * The list is stored as passed, with no copy or null check, so the getter returns the caller's
     * own list.
     */
    private List<PoiType> mPoiTypes;

    @JsonCreator
    public PoiTypesRequest(@JsonProperty("whos_asking") Credentials2 credentials,
                         @JsonProperty("city_id") Long cityId,
                          @JsonProperty("client_details")ClientDetails clientDetails,
                         @JsonProperty("types")List<PoiType> poiTypes) {
        super(credentials, cityId, clientDetails);
        mPoiTypes = poiTypes;
    }

    @JsonProperty("types")
    public List<PoiType> getPoiTypes() {
        return mPoiTypes;
    }
}
