/*
 * Reports a change in a count for one ride, sending old_count and new_count. The ride id,
 * credentials, city id and client details are handed to RideIdRequest.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class CountChangeRequest extends RideIdRequest
{
    @JsonProperty("old_count")
    private int oldCount;
    @JsonProperty("new_count")
    private int newCount;

    /**
     * The old count comes first and the new count second, so swapping the arguments swaps the two
     * JSON values. Both counts are primitive ints and can never be null.
     */
    public CountChangeRequest(int oldCount, int newCound, Long rideId, Credentials2 rider, Long cityId, ClientDetails clientDetails)
    {
        super(rideId, rider, cityId, clientDetails);
        this.oldCount = oldCount;
        this.newCount = newCound;
    }

    @JsonProperty("new_count")
    public int getNewCount()
    {
        return newCount;
    }

    @JsonProperty("old_count")
    public int getOldCount()
    {
        return oldCount;
    }
}
