/*
 * Pairs a ride id with a RideSupplier on top of the credentials, city id and client details kept
 * by CityRequest2, written under ride_id and ride_supplier. Both are stored as given; the ride id
 * is final while the supplier field is not, though nothing in this class reassigns it.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.ride.model.RideSupplier;

/**
 * Request carrying a ride id and its ride supplier.
 */
public class RideSupplierRequest extends CityRequest2 {
    /**
     * Boxed and final; set once by the constructor and may be null, with no inclusion rule of its
     * own.
     */
    private final Long rideId;

    /**
     * Marked to be left out of the JSON when null, so a request without a supplier can still be
     * built and sent with just the ride id.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private RideSupplier rideSupplier;

    @JsonCreator
    public RideSupplierRequest(@JsonProperty("whos_asking") Credentials2 creds,
                               @JsonProperty("city_id") Long cityId,
                               @JsonProperty("ride_id") Long rideId,
                               @JsonProperty("client_details") ClientDetails clientDetails,
                               @JsonProperty("ride_supplier") RideSupplier rideSupplier ) {
        super(creds, cityId, clientDetails);
        this.rideId = rideId;
        this.rideSupplier = rideSupplier;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

}
