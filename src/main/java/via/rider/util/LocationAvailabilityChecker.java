package via.rider.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * Whether the device can give a location at all (GPS or network provider on).
 */
public class LocationAvailabilityChecker {

    public static boolean isLocationServiceAvailable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getSystemService may return null, which counts as no location.
        if (locationManager == null) {
            return false;
        }
        // Either provider is enough. Permissions are not checked here.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
