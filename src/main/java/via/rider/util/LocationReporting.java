package via.rider.util;

import via.rider.ViaRiderApplication;

/**
 * Whether the rider's location may be reported to the server: only while the app holds the
 * location permission.
 */
public class LocationReporting {

    private static final LocationReporting instance = new LocationReporting();

    public static LocationReporting getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        // Checked again on each call, so a grant or revoke in system settings counts from the next
        // call.
        return PermissionHelper.hasPermissions(ViaRiderApplication.getInstance(), PermissionHelper.LOCATION_PERMISSIONS);
    }
}
