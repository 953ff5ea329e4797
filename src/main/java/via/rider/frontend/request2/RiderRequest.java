/*
 * Refers to a rider by an optional rider_id, separate from the whos_asking credentials it passes
 * to CityRequest2 along with the city id and client details.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class RiderRequest extends CityRequest2
{
    /**
     * The getter supplies the JSON name and this field supplies the NON_NULL rule. Jackson joins
     * them by implicit name, so a null rider id is omitted.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Long riderId;

    @JsonCreator
    public RiderRequest(@JsonProperty("rider_id") Long riderId,
                        @JsonProperty("whos_asking") Credentials2 rider,
                        @JsonProperty("client_details") ClientDetails riderDetails,
                        @JsonProperty("city_id") Long cityId)
    {
        super(rider, cityId, riderDetails);
        this.riderId = riderId;
    }

    @JsonProperty("rider_id")
    public Long getRiderId()
    {
        return riderId;
    }
}
