/*
 * Holds nine on/off switches for trip features read from one JSON object; like
 * SupportFeatureToggles it has no uuid and no base class. Every switch is a primitive boolean
 * filled through the annotated constructor, so under Jackson's default settings any switch the
 * server leaves out reads as false. The getters are annotated with the same keys, so writing the
 * object back gives the names it was read from.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TripFeatureToggle {
    private boolean showInternalPoiOverlayOnRiderMap;
    private boolean plusOneTypesEnabled;
    private boolean preschedulingRidesV3;
    /**
     * Bound to block_on_demand_booking, without the should prefix the field name has.
     */
    private boolean shouldBlockOnDemandBooking;
    private boolean supportTravelReasons;
    private boolean callPlusOneTypesOnLaunch;
    private boolean blockEditRecurringRides;
    private boolean googleProxyApiEnabled;
    /**
     * Bound to allow_rider_tipping_opt_out, again without the should prefix.
     */
    private boolean shouldAllowRiderTippingOptOut;

    @JsonCreator
    public TripFeatureToggle(@JsonProperty("show_internal_poi_overlay_on_rider_map") boolean showInternalPoiOverlayOnRiderMap,
                             @JsonProperty("plus_one_types_enabled") boolean plusOneTypesEnabled,
                             @JsonProperty("prescheduling_rides_v3") boolean preschedulingRidesV3,
                             @JsonProperty("block_on_demand_booking") boolean shouldBlockOnDemandBooking,
                             @JsonProperty("support_travel_reasons") boolean supportTravelReasons,
                             @JsonProperty("call_plus_one_types_on_launch") boolean callPlusOneTypesOnLaunch,
                             @JsonProperty("block_edit_recurring_rides") boolean blockEditRecurringRides,
                             @JsonProperty("google_proxy_api_enabled") boolean googleProxyApiEnabled,
                             @JsonProperty("allow_rider_tipping_opt_out") boolean shouldAllowRiderTippingOptOut) {
        this.showInternalPoiOverlayOnRiderMap = showInternalPoiOverlayOnRiderMap;
        this.plusOneTypesEnabled = plusOneTypesEnabled;
        this.preschedulingRidesV3 = preschedulingRidesV3;
        this.shouldBlockOnDemandBooking = shouldBlockOnDemandBooking;
        this.supportTravelReasons = supportTravelReasons;
        this.callPlusOneTypesOnLaunch = callPlusOneTypesOnLaunch;
        this.blockEditRecurringRides = blockEditRecurringRides;
        this.googleProxyApiEnabled = googleProxyApiEnabled;
        this.shouldAllowRiderTippingOptOut = shouldAllowRiderTippingOptOut;
    }

    @JsonProperty("show_internal_poi_overlay_on_rider_map")
    public boolean isShowInternalPoiOverlayOnRiderMap() {
        return showInternalPoiOverlayOnRiderMap;
    }

    @JsonProperty("plus_one_types_enabled")
    public boolean isPlusOneTypesEnabled() {
        return plusOneTypesEnabled;
    }

    /**
     * Uses a get prefix on a boolean; the annotation fixes the key, so the prefix has no effect on
     * the JSON name.
     */
    @JsonProperty("prescheduling_rides_v3")
    public boolean getPreschedulingRidesV3() {
        return preschedulingRidesV3;
    }

    /**
     * Neither this getter nor shouldAllowRiderTippingOptOut starts with is or get, so Jackson sees
     * them only because of the annotation; removing it would drop these keys when writing.
     */
    @JsonProperty("block_on_demand_booking")
    public boolean shouldBlockOnDemandBooking() {
        return shouldBlockOnDemandBooking;
    }

    @JsonProperty("support_travel_reasons")
    public boolean isSupportTravelReasons() {
        return supportTravelReasons;
    }

    @JsonProperty("call_plus_one_types_on_launch")
    public boolean isCallPlusOneTypesOnLaunch() {
        return callPlusOneTypesOnLaunch;
    }

    @JsonProperty("block_edit_recurring_rides")
    public boolean isBlockEditRecurringRides() {
        return blockEditRecurringRides;
    }

    @JsonProperty("google_proxy_api_enabled")
    public boolean isGoogleProxyApiEnabled() {
        return googleProxyApiEnabled;
    }

    @JsonProperty("allow_rider_tipping_opt_out")
    public boolean shouldAllowRiderTippingOptOut() {
        return shouldAllowRiderTippingOptOut;
    }
}
