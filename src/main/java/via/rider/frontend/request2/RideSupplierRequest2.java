/*
 * Names a ride supplier for a ride in a city, sending ride_id and ride_supplier along with the
 * city-scoped fields. Both values are final and set only in the constructor.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.ride.model.RideSupplier;

public class RideSupplierRequest2 extends CityRequest2
{
    /**
     * A Long with no NON_NULL rule, so a null ride id is not dropped here.
     */
    private final Long rideId;
    /**
     * Jackson pairs this field with getRideSupplier by their shared implicit name, so the NON_NULL
     * rule covers ride_supplier and a null supplier is left out of the JSON.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final RideSupplier rideSupplier;

    @JsonCreator
    public RideSupplierRequest2(@JsonProperty("whos_asking") Credentials2 whosAsking,
                                @JsonProperty("city_id") Long cityId,
                                @JsonProperty("ride_id") Long rideId,
                                @JsonProperty("client_details") ClientDetails clientDetails,
                                @JsonProperty("ride_supplier") RideSupplier rideSupplier)
    {
        super(whosAsking, cityId, clientDetails);
        this.rideId = rideId;
        this.rideSupplier = rideSupplier;
    }

    @JsonProperty("ride_id")
    public Long getRideId()
    {
        return this.rideId;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier()
    {
        return rideSupplier;
    }
}
