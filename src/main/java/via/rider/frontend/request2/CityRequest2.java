/*
 * Holds a city id and the caller's credentials on top of the client details given to BaseRequest2,
 * and is the parent of the city-scoped requests here. Its fields are set once in the constructor
 * and only read back by the annotated getters.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class CityRequest2 extends BaseRequest2
{
    /**
     * Nothing here asks for city_id to be skipped when null.
     */
    private Long mCityId;

    /**
     * The field name differs from the getter's, but both declare whos_asking, so Jackson treats
     * them as one property and omits it when null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("whos_asking")
    private Credentials2 mWhoAmI;

    @JsonCreator
    public CityRequest2(@JsonProperty("whos_asking") Credentials2 rider,
                        @JsonProperty("city_id") Long cityId,
                        @JsonProperty("client_details") ClientDetails clientDetails)
    {
        super(clientDetails);
        mWhoAmI = rider;
        mCityId = cityId;
    }

    @JsonProperty("city_id")
    public Long getCityId()
    {
        return mCityId;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("whos_asking")
    public Credentials2 getWhosAsking()
    {
        return mWhoAmI;
    }
}
