/*
 * Reads app settings from the default SharedPreferences and from string resources through one
 * shared instance that is created on first use. Several flags return a fixed false, and the local
 * feature flag follows the kiosk mode setting.
 */
package via.rider.bus;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dc.micro_transit.R;

import via.rider.infra.logging.ViaLogger;
import via.rider.model.PreferenceKeys;

public class AppPreferences {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(AppPreferences.class);

    private static AppPreferences instance = null;
    protected Context context;
    protected final SharedPreferences sharedPreferences;

    protected AppPreferences(Context context) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    /**
     * The context from the first call is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }

        return instance;
    }

    public boolean isDistancePricingEnabled() {
        return sharedPreferences.getBoolean(PreferenceKeys.pref_enable_distance_pricing.toString(), false);
    }

    /**
     * Always returns the resource value rather than a stored preference, and logs it on each call.
     */
    public String getServerBaseUrl() {

        String selectedServer = context.getString(R.string.default_server_base_url);

        LOGGER.info("serverBaseUrl: " + selectedServer);
        return selectedServer;
    }

    public boolean isStagingEnabled() {
        return false;
    }

    public boolean isTestModeEnabled() {
        return false;
    }

    public boolean isMockLocationEnabled() {
        return false;
    }

    public boolean isLocalFeatureEnabled() {
        return AppConfig.KioskConfig.isKioskModeEnabled();
    }

    /**
     * True once a mocked battery level has been stored.
     */
    public boolean isBatteryLevelMocked() {
        return sharedPreferences.contains(PreferenceKeys.pref_mocked_battery_level.toString());
    }

    public int getMockedBatteryLevel() {
        // The level is stored as a string: a missing key gives 50, and a non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(sharedPreferences.getString(PreferenceKeys.pref_mocked_battery_level.toString(), "50"));
    }
}
