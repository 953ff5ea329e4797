/*
 * Holds on/off switches for rider features, which Jackson builds through the annotated constructor
 * and the getters write back under the same keys. Every value is a boolean fixed at construction,
 * with no setters. One switch, block_on_demand_booking, arrives as a boxed Boolean so that an
 * absent or null value keeps its default of false. The other parameters are primitives, which
 * Jackson fills with false when a key is missing. Getter names often differ from both field and
 * key names, so the annotations, not the Java names, define the JSON contract.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class RiderFeatures implements Serializable {

    /**
     * Starts false and is overwritten only when the constructor receives a non-null Boolean.
     */
    private boolean shouldBlockOnDemandBooking = false;

    /**
     * The field carries the same key as its constructor parameter and getter, so all three map to
     * one JSON property.
     */
    @JsonProperty("show_internal_poi_overlay_on_rider_map")
    private boolean showInternalPoiOverlayOnRiderMap;

    private boolean isPreschedulingRidesV2;
    private boolean isCancellingLiveRideNotAllowed;
    /**
     * Backs the enable_map_api key. The field, the getter and the key share no common name, so
     * trace it by the key.
     */
    private boolean enableGoogleProxyApi;

    private boolean mEnablePlusOneTypes;

    private boolean supportTravelReasons;

    private boolean callPlusOneTypesOnLaunch;

    private boolean blockEditRecurringRides;

    private boolean allowTippingOptOut;

    private boolean preschedulingRidesV3;

    @JsonCreator
    public RiderFeatures(@JsonProperty("show_internal_poi_overlay_on_rider_map") boolean showInternalPoiOverlayOnRiderMap,
                         @JsonProperty("prescheduling_rides_v2") boolean isPreschedulingRidesV2,
                         @JsonProperty("prevent_riders_from_cancelling_a_live_ride") boolean isCancellingLiveRideNotAllowed,
                         @JsonProperty("block_on_demand_booking") Boolean shouldBlockOnDemandBooking,
                         @JsonProperty("enable_plus_one_types") boolean enablePlusOneTypes,
                         @JsonProperty("support_travel_reasons") boolean supportTravelReasons,
                         @JsonProperty("call_plus_one_types_on_launch") boolean callPlusOneTypesOnLaunch,
                         @JsonProperty("block_edit_prescheduled_recurring_rides") boolean blockEditRecurringRides,
                         @JsonProperty("allow_rider_tipping_opt_out") boolean allowTippingOptOut,
                         @JsonProperty("enable_map_api") boolean enableGoogleProxyApi,
                         @JsonProperty("prescheduling_rides_v3") boolean preschedulingRidesV3) {
        this.showInternalPoiOverlayOnRiderMap = showInternalPoiOverlayOnRiderMap;
        this.isPreschedulingRidesV2 = isPreschedulingRidesV2;
        this.isCancellingLiveRideNotAllowed = isCancellingLiveRideNotAllowed;
        this.enableGoogleProxyApi = enableGoogleProxyApi;
        // The guard is needed because unboxing a null Boolean would throw. With it, null and a
        // missing key both leave the field false, while true or false overwrite it.
        if (shouldBlockOnDemandBooking != null) {
            this.shouldBlockOnDemandBooking = shouldBlockOnDemandBooking;
        }

        this.mEnablePlusOneTypes = enablePlusOneTypes;

        this.supportTravelReasons = supportTravelReasons;

        this.callPlusOneTypesOnLaunch = callPlusOneTypesOnLaunch;

        this.blockEditRecurringRides = blockEditRecurringRides;

        this.allowTippingOptOut = allowTippingOptOut;

        this.preschedulingRidesV3 = preschedulingRidesV3;
    }

    /**
     * Uses a get prefix, unlike the other boolean getters; the annotation still fixes the key as
     * prescheduling_rides_v3.
     */
    @JsonProperty("prescheduling_rides_v3")
    public boolean getPreschedulingRidesV3() {
        return preschedulingRidesV3;
    }

    @JsonProperty("block_edit_prescheduled_recurring_rides")
    public boolean isBlockEditRecurringRides() {
        return blockEditRecurringRides;
    }

    @JsonProperty("call_plus_one_types_on_launch")
    public boolean isCallPlusOneTypesOnLaunch() {
        return callPlusOneTypesOnLaunch;
    }

    /**
     * The getter and the field use different wording, but both stand for
     * prevent_riders_from_cancelling_a_live_ride.
     */
    @JsonProperty("prevent_riders_from_cancelling_a_live_ride")
    public boolean isCancellingLiveRideForbidden() {
        return isCancellingLiveRideNotAllowed;
    }

    @JsonProperty("enable_map_api")
    public boolean isGoogleProxyApiEnabled() {
        return enableGoogleProxyApi;
    }

    @JsonProperty("enable_plus_one_types")
    public boolean isPlusOneTypesEnabled() {
        return mEnablePlusOneTypes;
    }

    @JsonProperty("prescheduling_rides_v2")
    public boolean isPreschedulingV2() {
        return isPreschedulingRidesV2;
    }

    @JsonProperty("show_internal_poi_overlay_on_rider_map")
    public boolean isShowInternalPoiOverlayOnRiderMap() {
        return showInternalPoiOverlayOnRiderMap;
    }

    @JsonProperty("support_travel_reasons")
    public boolean isSupportTravelReasons() {
        return supportTravelReasons;
    }

    @JsonProperty("allow_rider_tipping_opt_out")
    public boolean shouldAllowRiderTippingOptOut() {
        return allowTippingOptOut;
    }

    @JsonProperty("block_on_demand_booking")
    public boolean shouldBlockOnDemandBooking() {
        return shouldBlockOnDemandBooking;
    }
}
