/*
 * Caches server-sent feature flags in a key-value store provided by BaseRepository and hands them
 * to the rest of the app. save copies the fields of a FeatureToggleConfig into separate keys. It
 * substitutes fallbacks for non-positive counts, and it either skips or writes false for blocks
 * that are null. Each getter reads back one key with its own default, so a reader only sees what
 * the latest save calls wrote. Two payment-method maps are stored as whole objects and looked up
 * by the enum's string form.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import via.rider.bus.AppConfig;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.response.FeatureToggleConfig;
import via.rider.infra.repository.BaseRepository;

public class FeatureToggleRepository extends BaseRepository {

    /**
     * Name of the store that every key below is written into; the constructor passes it to
     * BaseRepository.
     */
    private static final String FEATURE_TOGGLE_PREFS = "via.rider.repository.FEATURE_TOGGLE_PREFS";

    private static final String FEATURE_TOGGLE_SKIP_SET_PICKUP =
            "via.rider.repository.FEATURE_TOGGLE_SKIP_SET_PICKUP";

    private static final String FEATURE_MAX_ALLOWED_PASSENGERS_COUNT =
            "via.rider.repository.FEATURE_MAX_ALLOWED_PASSENGERS_COUNT";

    private static final String FEATURE_MAX_NUM_OF_CC =
            "via.rider.repository.FEATURE_MAX_NUM_OF_CC";

    private static final String FEATURE_PAYMENT_METHODS_AUTORENEW_MAP =
            "via.rider.repository.FEATURE_PAYMENT_METHODS_AUTORENEW_MAP";

    private static final String FEATURE_PAYMENT_METHODS_AUTOREFILL_MAP =
            "via.rider.repository.FEATURE_PAYMENT_METHODS_AUTOREFILL_MAP";

    private static final String FEATURE_ALLOW_PRESCHEDULING_RIDES =
            "via.rider.repository.FEATURE_ALLOW_PRESCHEDULING_RIDES";

    private static final String FEATURE_SHOW_POI_IN_RIDE =
            "via.rider.repository.FEATURE_SHOW_POI_IN_RIDE";

    private static final String FEATURE_SHOW_POI_OVERLAY =
            "via.rider.repository.FEATURE_SHOW_POI_OVERLAY";

    private static final String FEATURE_SHOW_DRIVER_INFO_IN_WAIT_FOR_RIDE =
            "via.rider.repository.FEATURE_SHOW_DRIVER_INFO_IN_WAIT_FOR_RIDE";

    private static final String FEATURE_ALLOW_KIOSK_BOOKING =
            "via.rider.repository.FEATURE_ALLOW_KIOSK_BOOKING";

    private static final String FEATURE_IS_PLUS_ONE_TYPES_AVAILABLE =
            "via.rider.repository.FEATURE_IS_PLUS_ONE_TYPES_AVAILABLE";

    private static final String FEATURE_CALL_PLUS_ONE_TYPE_ON_LAUNCH =
            "via.rider.repository.FEATURE_CALL_PLUS_ONE_TYPE_ON_LAUNCH";

    private static final String FEATURE_SHOW_SUPPORT_SHORTCUT_IN_RIDE =
            "via.rider.repository.FEATURE_SHOW_SUPPORT_SHORTCUT_IN_RIDE";

    private static final String FEATURE_SHOW_SUPPORT_SHORTCUT_IN_WFR =
            "via.rider.repository.FEATURE_SHOW_SUPPORT_SHORTCUT_IN_WFR";

    private static final String FEATURE_SHOW_ADDITIONAL_SUPPORT_OPTIONS =
            "via.rider.repository.FEATURE_SHOW_ADDITIONAL_SUPPORT_OPTIONS";

    private static final String FEATURE_PRESCHEDULING_V3 =
            "via.rider.repository.FEATURE_PRESCHEDULING_V3";

    private static final String FEATURE_ENABLE_FORTER_SDK =
            "via.rider.repository.FEATURE_ENABLE_FORTER_SDK";

    private static final String FEATURE_BLOCK_ON_DEMAND_BOOKING =
            "via.rider.repository.FEATURE_BLOCK_ON_DEMAND_BOOKING";

    private static final String FEATURE_SUPPORT_TRAVEL_REASONS =
            "via.rider.repository.FEATURE_SUPPORT_TRAVEL_REASONS";

    private static final String FEATURE_BLOCK_EDIT_RECURRING_RIDES =
            "via.rider.repository.FEATURE_BLOCK_EDIT_RECURRING_RIDES";

    private static final String FEATURE_ENABLE_MAP_API =
            "via.rider.repository.FEATURE_ENABLE_MAP_API" ;

    private static final String FEATURE_VERIFY_WITH_3DS =
            "via.rider.repository.FEATURE_VERIFY_WITH_3DS";

    private static final String FEATURE_SWAP_NAMES =
            "via.rider.repository.FEATURE_SWAP_NAMES";

    private static final String FEATURE_ALLOW_RIDER_TIPPING_OPT_OUT =
            "via.rider.repository.FEATURE_ALLOW_RIDER_TIPPING_OPT_OUT";

    /**
     * Used in three places: as the read default in getMaxAllowedPassengersCount, as the
     * replacement when save receives a count of zero or less, and by setDefaultMaxPassengersCount.
     */
    private static final int DEFAULT_MAX_PASSENGERS_COUNT = 4;

    public FeatureToggleRepository(@NonNull Context context) {
        // Only the application context is passed up, so the repository keeps no reference to an
        // activity or other short-lived context the caller may have given.
        super(context.getApplicationContext(), FEATURE_TOGGLE_PREFS);
    }

    @Nullable
    private Map getPaymentMethodsAutoRefillMap() {
        // The raw Map deserialized by getObject may be null, as annotated; save writes this key
        // only when the config carries a non-null auto-refill map.
        return getObject(FEATURE_PAYMENT_METHODS_AUTOREFILL_MAP, Map.class);
    }

    @Nullable
    private Map getPaymentMethodsAutoRenewMap() {
        return getObject(FEATURE_PAYMENT_METHODS_AUTORENEW_MAP, Map.class);
    }

    /**
     * Checks if given {@link PaymentMethodType} is in the list of methods that are allowed to
     * auto-refill
     *
     * @param methodType payment method type
     * @return true if auto-refill is enabled with this payment method or false if not.
     */
    private boolean isAutoRefillWithPaymentMethodEnabled(@NonNull PaymentMethodType methodType) {
        // The lookup key is methodType.toString(), so the map written by save must use the same
        // enum strings as keys. A null map or a missing key both give false. The stored value is
        // cast to boolean, so each value in the map is expected to be a Boolean.
        Map autoRefillMap = getPaymentMethodsAutoRefillMap();
        if (autoRefillMap != null && autoRefillMap.containsKey(methodType.toString())) {
            return (boolean) autoRefillMap.get(methodType.toString());
        }

        return false;
    }

    /**
     * Checks if given {@link PaymentMethodType} is in the list of methods that are allowed to
     * auto-renew
     *
     * @param methodType payment method type
     * @return true if auto-renew is enabled with this payment method or false if not.
     */
    private boolean isAutoRenewWithPaymentMethodEnabled(@NonNull PaymentMethodType methodType) {
        // Same lookup as the auto-refill check, but against the separately stored auto-renew map;
        // the two maps are independent, so a method can be enabled in one and not in the other.
        Map autoRenewMap = getPaymentMethodsAutoRenewMap();
        if (autoRenewMap != null && autoRenewMap.containsKey(methodType.toString())) {
            return (boolean) autoRenewMap.get(methodType.toString());
        }

        return false;
    }

    public boolean allowKioskBooking() {
        return getBoolean(FEATURE_ALLOW_KIOSK_BOOKING, false);
    }

    public boolean allowPreschedulingRides() {
        return getBoolean(FEATURE_ALLOW_PRESCHEDULING_RIDES, false);
    }

    public int getMaxAllowedPassengersCount() {
        // Passes DEFAULT_MAX_PASSENGERS_COUNT (4) as the fallback for a key that was never
        // written.
        return getInt(FEATURE_MAX_ALLOWED_PASSENGERS_COUNT, DEFAULT_MAX_PASSENGERS_COUNT);
    }

    public int getMaxNumOfCC() {
        // The literal 5 here matches the value save stores for a non-positive card count; the two
        // must change together.
        return getInt(FEATURE_MAX_NUM_OF_CC, 5);
    }

    public boolean isAutoRefillWithGooglePayEnabled() {
        // Both public payment checks delegate with the same fixed PaymentMethodType constant; no
        // other type is exposed by a public method in this class.
        return isAutoRefillWithPaymentMethodEnabled(PaymentMethodType.GOOGLE_PAY);
    }

    public boolean isAutoRenewWithGooglePayEnabled() {
        return isAutoRenewWithPaymentMethodEnabled(PaymentMethodType.GOOGLE_PAY);
    }

    public boolean isBlockEditRecurringRides() {
        return getBoolean(FEATURE_BLOCK_EDIT_RECURRING_RIDES, false);
    }

    public boolean isCallPlusOneTypesOnLaunch() {
        return getBoolean(FEATURE_CALL_PLUS_ONE_TYPE_ON_LAUNCH, false);
    }

    public boolean isFortedSdkEnabled() {
        // Requires both the stored flag and the switch in AppConfig.FrameworksConfig; if either is
        // false the result is false, so a server config alone cannot turn this on.
        return getBoolean(FEATURE_ENABLE_FORTER_SDK, false)
                && AppConfig.FrameworksConfig.isForterEnabled();
    }

    public boolean isGoogleProxyEnabled(){ return getBoolean(FEATURE_ENABLE_MAP_API,false);}

    public boolean isPlusOneTypesEnabled() {
        return getBoolean(FEATURE_IS_PLUS_ONE_TYPES_AVAILABLE, false);
    }

    public boolean isPreschedulingV3Enabled() {
        return getBoolean(FEATURE_PRESCHEDULING_V3, false);
    }

    public boolean isShowPoiDuringRide() {
        return getBoolean(FEATURE_SHOW_POI_IN_RIDE, false);
    }

    public boolean isShowPoiOverlay() {
        return getBoolean(FEATURE_SHOW_POI_OVERLAY, false);
    }

    public boolean isShowTravelReasonPopup() {
        return getBoolean(FEATURE_SUPPORT_TRAVEL_REASONS, false);
    }

    public Boolean isSkipSetPickupEnabled() {
        return getBoolean(FEATURE_TOGGLE_SKIP_SET_PICKUP, false);
    }

    public void save(@NonNull FeatureToggleConfig featureToggleConfig) {
        // Fields are written one key at a time, so each key holds the value from the latest save
        // that reached it; keys inside the null-guarded blocks below keep their earlier values
        // when a block is skipped.
        setBoolean(FEATURE_TOGGLE_SKIP_SET_PICKUP, featureToggleConfig.skipSetPikup());
        // A count of zero or less is replaced by DEFAULT_MAX_PASSENGERS_COUNT; for example 0
        // stores 4 and 6 stores 6.
        setInt(FEATURE_MAX_ALLOWED_PASSENGERS_COUNT,
                featureToggleConfig.getMaxAllowedPassengersCount() > 0
                        ? featureToggleConfig.getMaxAllowedPassengersCount()
                        : DEFAULT_MAX_PASSENGERS_COUNT);
        // When getMaxNumOfCC is null the key is left untouched, so the previously stored value, or
        // the reader's fallback of 5, stays in effect; a non-positive value stores 5.
        if (featureToggleConfig.getMaxNumOfCC() != null) {
            setInt(FEATURE_MAX_NUM_OF_CC,
                    featureToggleConfig.getMaxNumOfCC() > 0 ?
                            featureToggleConfig.getMaxNumOfCC()
                            : 5);
        }

        // The maps are only overwritten when present; a config without them keeps the maps from an
        // earlier save, and the payment lookups above keep reading those.
        if (featureToggleConfig.getPaymentMethodsAutoRenew() != null) {
            saveObject(FEATURE_PAYMENT_METHODS_AUTORENEW_MAP,
                    featureToggleConfig.getPaymentMethodsAutoRenew());
        }

        if (featureToggleConfig.getPaymentMethodsAutoRefill() != null) {
            saveObject(FEATURE_PAYMENT_METHODS_AUTOREFILL_MAP,
                    featureToggleConfig.getPaymentMethodsAutoRefill());
        }

        setBoolean(FEATURE_ALLOW_PRESCHEDULING_RIDES, featureToggleConfig.allowPreschedulingRides());
        setBoolean(FEATURE_SHOW_POI_IN_RIDE, featureToggleConfig.isShowPoiInRide());
        // A missing trip toggle block stores false here and in the other trip-derived flags below
        // that combine with &&.
        setBoolean(FEATURE_SHOW_POI_OVERLAY,
                featureToggleConfig.getTripFeatureToggle() != null
                && featureToggleConfig.getTripFeatureToggle().isShowInternalPoiOverlayOnRiderMap());
        setBoolean(FEATURE_SHOW_DRIVER_INFO_IN_WAIT_FOR_RIDE, featureToggleConfig.showDriverInfoInWaitForRide());

        if (featureToggleConfig.getFeatureToggles() != null) {
            // Unlike the trip-derived flags, a null general-toggles block leaves kiosk booking at
            // its previous value instead of storing false.
            setBoolean(FEATURE_ALLOW_KIOSK_BOOKING,
                    featureToggleConfig.getFeatureToggles().allowKioskBooking());
        }
        // The plus-one flag is saved inside the support toggles block, so it also null-checks the
        // trip toggles.
        if (featureToggleConfig.getSupportFeatureToggles() != null) {
            // If the support block is null, both this flag and the plus-one flag below keep their
            // previous values, even when trip toggles are present.
            setBoolean(FEATURE_SHOW_ADDITIONAL_SUPPORT_OPTIONS,
                    featureToggleConfig.getSupportFeatureToggles().showAdditionalSupportOptions());
            setBoolean(FEATURE_IS_PLUS_ONE_TYPES_AVAILABLE,
                    featureToggleConfig.getTripFeatureToggle() != null
                            && featureToggleConfig.getTripFeatureToggle().isPlusOneTypesEnabled());
        }
        setBoolean(FEATURE_ENABLE_FORTER_SDK, featureToggleConfig.shouldEnableForterSdk());
        setBoolean(FEATURE_PRESCHEDULING_V3,
                featureToggleConfig.getTripFeatureToggle() != null
                        && featureToggleConfig.getTripFeatureToggle().getPreschedulingRidesV3());

        // Combines with || rather than &&, so a missing trip toggle block stores true here, the
        // opposite of the other trip flags; the getter's fallback of false applies only while the
        // key has never been written.
        setBoolean(FEATURE_BLOCK_ON_DEMAND_BOOKING,
                featureToggleConfig.getTripFeatureToggle() == null
                        || featureToggleConfig.getTripFeatureToggle().shouldBlockOnDemandBooking());

        setBoolean(FEATURE_SUPPORT_TRAVEL_REASONS,
                featureToggleConfig.getTripFeatureToggle() != null
                        && featureToggleConfig.getTripFeatureToggle().isSupportTravelReasons());

        setBoolean(FEATURE_CALL_PLUS_ONE_TYPE_ON_LAUNCH,
                featureToggleConfig.getTripFeatureToggle() != null
                        && featureToggleConfig.getTripFeatureToggle().isCallPlusOneTypesOnLaunch());

        setBoolean(FEATURE_BLOCK_EDIT_RECURRING_RIDES,
                featureToggleConfig.getTripFeatureToggle() != null
                        && featureToggleConfig.getTripFeatureToggle().isBlockEditRecurringRides());

        setBoolean(FEATURE_ENABLE_MAP_API,
                featureToggleConfig.getTripFeatureToggle() != null
                        && featureToggleConfig.getTripFeatureToggle().isGoogleProxyApiEnabled());

        // The general feature toggles are null-checked here as for kiosk booking above.
        if (featureToggleConfig.getFeatureToggles() != null) {
            setBoolean(FEATURE_VERIFY_WITH_3DS, featureToggleConfig.getFeatureToggles().shouldPerform3ds());
        }

        setBoolean(FEATURE_ALLOW_RIDER_TIPPING_OPT_OUT,
                featureToggleConfig.getTripFeatureToggle() != null &&
                        featureToggleConfig.getTripFeatureToggle().shouldAllowRiderTippingOptOut());
    }

    public void setDefaultMaxPassengersCount() {
        // Resets only the passenger-count key to 4; every other key keeps its stored value.
        setInt(FEATURE_MAX_ALLOWED_PASSENGERS_COUNT, DEFAULT_MAX_PASSENGERS_COUNT);
    }

    public boolean shouldAllowRiderTippingOptOut() {
        return getBoolean(FEATURE_ALLOW_RIDER_TIPPING_OPT_OUT, false);
    }

    public boolean shouldBlockOnDemandBooking() {
        return getBoolean(FEATURE_BLOCK_ON_DEMAND_BOOKING, false);
    }

    public boolean shouldVerifyWith3ds() {
        return getBoolean(FEATURE_VERIFY_WITH_3DS, false);
    }

    public boolean showAdditionalSupportOptions() {
        return getBoolean(FEATURE_SHOW_ADDITIONAL_SUPPORT_OPTIONS, false);
    }

    public boolean showDriverInfoInWaitForRide() {
        // The only getter in this class whose fallback is true, so it returns true until a save
        // writes false.
        return getBoolean(FEATURE_SHOW_DRIVER_INFO_IN_WAIT_FOR_RIDE, true);
    }

    public boolean showSupportShortcutInRide() { return false; }

    public boolean showSupportShortcutInWfr() {
        return false;
    }
}
