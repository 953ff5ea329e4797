/*
 * Asks for a batch of events for a city: how many to return, a start timestamp, and a
 * support_subscription_events flag. The flag is not a constructor input; it is fixed to true on
 * every instance. The other values come in through the annotated constructor.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class EventsRequest extends CityRequest2
{
    private final boolean mSupportSubscription;
    private double mStartTs;
    private int mCount;

    @JsonCreator
    public EventsRequest(@JsonProperty("whos_asking") Credentials2 rider,
                         @JsonProperty("client_details") ClientDetails clientDetails,
                         @JsonProperty("start_ts") double mStartTs,
                         @JsonProperty("number_of_events") int mCount,
                         @JsonProperty("city_id") Long cityId)
    {
        // The parameters share the field names, so the assignments below need this. to reach the
        // fields instead of the parameters.
        super(rider, cityId, clientDetails);
        mSupportSubscription = true;
        this.mStartTs = mStartTs;
        this.mCount = mCount;

    }

    @JsonProperty("number_of_events")
    public int getCount() { return mCount; }

    @JsonProperty("start_ts")
    public double getStartTs() { return mStartTs; }

    @JsonProperty("support_subscription_events")
    public boolean isSupportSubscription() { return mSupportSubscription; }
}
