package via.rider.infra.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * Device location settings.
 */
public class LocationUtils {

    /**
     * True when GPS or network location is switched on.
     */
    public static boolean isLocationServicesEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough; a missing location service counts as disabled.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
