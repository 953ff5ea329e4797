/*
 * Sends one estimated count for a ride as estimated_count. The ride id, credentials, city id and
 * client details are passed up to RideIdRequest.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class EstimatedCountRequest extends RideIdRequest
{
    /**
     * Being a primitive int, the count is always written and is never null.
     */
    @JsonProperty("estimated_count")
    private int estimatedCount;

    public EstimatedCountRequest(int estimatedCount, Long rideId, Credentials2 rider, Long cityId, ClientDetails clientDetails)
    {
        super(rideId, rider, cityId, clientDetails);
        this.estimatedCount = estimatedCount;
    }

    @JsonProperty("estimated_count")
    public int getEstimatedCount()
    {
        return estimatedCount;
    }
}
