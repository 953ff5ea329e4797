/*
 * Records a manual selection of a polygon in a city, with the whitelist location type it belongs
 * to. CityRequest2 holds credentials, city and client details. This class adds polygon_id and
 * whitelist_type, read through the creator constructor and written through the getters.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.geo.LocationType;

public class ManualSelectionRequest extends CityRequest2 {

    /**
     * Primitive int, so a missing polygon_id becomes 0 under Jackson's defaults; a missing
     * whitelist_type stays null.
     */
    private int mPolygonId;
    private LocationType mManualSelectionWhitelistType;


    @JsonCreator
    public ManualSelectionRequest(@JsonProperty("whos_asking") Credentials2 whosAsking,
                                  @JsonProperty("client_details") ClientDetails clientDetails,
                                  @JsonProperty("polygon_id") int polygonId,
                                  @JsonProperty("whitelist_type") LocationType manualSelectionWhitelistType,
                                  @JsonProperty("city_id") Long cityId) {
        super(whosAsking, cityId, clientDetails);
        mPolygonId = polygonId;
        mManualSelectionWhitelistType = manualSelectionWhitelistType;
    }


    @JsonProperty("whitelist_type")
    public LocationType getManualSelectionWhitelistType() {
        return this.mManualSelectionWhitelistType;
    }

    @JsonProperty("polygon_id")
    public int getPolygonId() {
        return mPolygonId;
    }
}
