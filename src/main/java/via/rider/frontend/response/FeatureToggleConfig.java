/*
 * Collects feature switches and limits from a server reply, plus three nested groups of toggles
 * read from trip_feature_toggle, feature_toggles and support_feature_toggles. The constructor
 * stores each value as Jackson passes it. Every getter carries an explicit key, so methods named
 * like skipSetPikup, allowPreschedulingRides or showDriverInfoInWaitForRide still map to their
 * JSON keys.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Feature switches for the rider's city.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeatureToggleConfig extends BaseResponse {
    /**
     * The field name is skipSetPikup but the JSON key is skip_set_pickup. Renaming the field alone
     * changes nothing on the wire; the annotation strings are what bind the key.
     */
    private boolean skipSetPikup;
    /**
     * With Jackson's default settings a missing key yields 0 here, so callers cannot tell an
     * absent limit from a limit of zero.
     */
    private int maxAllowedPassengersCount;
    /**
     * Boxed, unlike the passenger count. A missing max_num_of_cc stays null, and assigning
     * getMaxNumOfCC() to an int then throws a NullPointerException.
     */
    private Integer maxNumOfCC;
    /**
     * Both payment flags are Boolean, so each may be null, true or false. Testing one directly in
     * an if statement unboxes it and throws on null.
     */
    private Boolean paymentMethodsAutoRenew;
    private Boolean paymentMethodsAutoRefill;
    private boolean allowPreschedulingRides;
    private boolean showPoiInRide;
    private TripFeatureToggle tripFeatureToggle;
    private boolean showDriverInfoInWaitForRide;
    private FeatureToggles featureToggles;
    private SupportFeatureToggles supportFeatureToggles;
    /**
     * Its JSON key drops the should prefix of the field name, so trace it by the annotation
     * string, not by the field.
     */
    private boolean shouldEnableForterSdk;

    @JsonCreator
    public FeatureToggleConfig(@JsonProperty("uuid") String uuid,
                               @JsonProperty("skip_set_pickup") boolean skipSetPikup,
                               @JsonProperty("max_allowed_passengers_count") int maxAllowedPassengersCount,
                               @JsonProperty("max_num_of_cc") Integer maxNumOfCC,
                               @JsonProperty("payment_methods_auto_renew") Boolean paymentMethodsAutoRenew,
                               @JsonProperty("payment_methods_auto_refill") Boolean paymentMethodsAutoRefill,
                               @JsonProperty("allow_prescheduling_rides") boolean allowPreschedulingRides,
                               @JsonProperty("show_poi_in_ride") boolean showPoiInRide,
                               @JsonProperty("trip_feature_toggle") TripFeatureToggle tripFeatureToggle,
                               @JsonProperty("show_driver_info_in_wait_for_ride") boolean showDriverInfoInWaitForRide,
                               @JsonProperty("feature_toggles") FeatureToggles featureToggles,
                               @JsonProperty("support_feature_toggles") SupportFeatureToggles supportFeatureToggles,
                               @JsonProperty("enable_forter_sdk") boolean shouldEnableForterSdk) {
        super(uuid);
        this.skipSetPikup = skipSetPikup;
        this.maxAllowedPassengersCount = maxAllowedPassengersCount;
        this.maxNumOfCC = maxNumOfCC;
        this.paymentMethodsAutoRenew = paymentMethodsAutoRenew;
        this.paymentMethodsAutoRefill = paymentMethodsAutoRefill;
        this.allowPreschedulingRides = allowPreschedulingRides;
        this.showPoiInRide = showPoiInRide;
        this.tripFeatureToggle = tripFeatureToggle;
        this.showDriverInfoInWaitForRide = showDriverInfoInWaitForRide;
        this.featureToggles = featureToggles;
        this.supportFeatureToggles = supportFeatureToggles;
        this.shouldEnableForterSdk = shouldEnableForterSdk;
    }

    @JsonProperty("skip_set_pickup")
    public boolean skipSetPikup() {
        return skipSetPikup;
    }

    @JsonProperty("max_allowed_passengers_count")
    public int getMaxAllowedPassengersCount() {
        return maxAllowedPassengersCount;
    }

    @JsonProperty("max_num_of_cc")
    public Integer getMaxNumOfCC() {
        return maxNumOfCC;
    }

    @JsonProperty("payment_methods_auto_renew")
    public Boolean getPaymentMethodsAutoRenew() {
        return paymentMethodsAutoRenew;
    }

    @JsonProperty("payment_methods_auto_refill")
    public Boolean getPaymentMethodsAutoRefill() {
        return paymentMethodsAutoRefill;
    }

    @JsonProperty("allow_prescheduling_rides")
    public boolean allowPreschedulingRides() {
        return allowPreschedulingRides;
    }

    @JsonProperty("show_poi_in_ride")
    public boolean isShowPoiInRide() {
        return showPoiInRide;
    }

    @JsonProperty("trip_feature_toggle")
    public TripFeatureToggle getTripFeatureToggle() {
        return tripFeatureToggle;
    }

    @JsonProperty("show_driver_info_in_wait_for_ride")
    public boolean showDriverInfoInWaitForRide() {
        return showDriverInfoInWaitForRide;
    }

    @JsonProperty("feature_toggles")
    public FeatureToggles getFeatureToggles() {
        return featureToggles;
    }

    @JsonProperty("support_feature_toggles")
    public SupportFeatureToggles getSupportFeatureToggles() {
        return supportFeatureToggles;
    }

    @JsonProperty("enable_forter_sdk")
    public boolean shouldEnableForterSdk() {
        return shouldEnableForterSdk;
    }
}
