/*
 * Describes the request behind a recurring series: origin and destination places, a passenger
 * count, the series type, the plus-one passengers and a travel reason string. The creator sets
 * everything from JSON, and isSingleRide derives from the series type whether it is OT.
 */
package via.rider.frontend.model.proposal.timeslot;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.account.PlusOneType;
import via.rider.frontend.geo.PlaceLocation;

public class RecurringSeriesRideRequest implements Serializable {

    // Ride request recurring series ride
    private PlaceLocation mOrigin, mDestination;
    
    // Holding amount of passengers
    private Integer mPassengers;

    // Holding the recurring series type
    private RecurringSeriesType mRecurringSeriesType;

    // Holds the list of plus ones on ride
    @JsonProperty("plus_one_types")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private final List<PlusOneType> mPlusOneTypes;

    /**
     * Read and written under travel_reason, although the Java name ends in Type.
     */
    private final String mTravelReasonType;

    @JsonCreator
    public RecurringSeriesRideRequest(@JsonProperty("origin") PlaceLocation origin,
                                      @JsonProperty("destination") PlaceLocation destination,
                                      @JsonProperty("n_passengers") Integer passengers,
                                      @JsonProperty("recurring_series_type") RecurringSeriesType recurringSeriesType,
                                      @JsonProperty("plus_one_types") List<PlusOneType> plusOneTypes,
                                      @JsonProperty("travel_reason") String travelReasonType) {
        mOrigin = origin;
        mDestination = destination;
        mPassengers = passengers;
        mRecurringSeriesType = recurringSeriesType;
        // The list is stored as given, not copied, so later changes to it by the caller show up
        // here and in the written JSON.
        mPlusOneTypes = plusOneTypes;
        mTravelReasonType = travelReasonType;
    }

    @JsonProperty("destination")
    public PlaceLocation getDestination() {
        return mDestination;
    }

    @JsonProperty("origin")
    public PlaceLocation getOrigin() {
        return mOrigin;
    }

    @JsonProperty("n_passengers")
    public Integer getPassengers() {
        return mPassengers;
    }

    /**
     * The field's NON_NULL rule covers this property, so a null list is left out of written JSON
     * while an empty list is still written.
     */
    @JsonProperty("plus_one_types")
    public List<PlusOneType> getPlusOneTypes() {
        return mPlusOneTypes;
    }

    @JsonProperty("recurring_series_type")
    public RecurringSeriesType getRecurringSeriesType() {
        return mRecurringSeriesType;
    }

    @JsonProperty("travel_reason")
    public String getTravelReasonType() {
        return mTravelReasonType;
    }

    @JsonIgnore
    public boolean isSingleRide() {
        // Works the same way as RecurringSeriesOption.isOneTimeType: it is true only for OT and
        // false for D, W or a null type, and it is ignored for JSON so no extra property is
        // written.
        return RecurringSeriesType.OT.equals(mRecurringSeriesType);
    }
}
