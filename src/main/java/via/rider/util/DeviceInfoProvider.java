/*
 * Collects device and app facts for request headers. buildRequest wraps a ClientInfo and a
 * ClientStatus in a ClientDetails. ClientInfo carries the client type, app version, platform,
 * package, manufacturer, model, OS release, Android id and kiosk flag. ClientStatus carries the
 * current time and whether location services are on. The Android id is cached in a static field
 * shared by all instances.
 */
package via.rider.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import via.rider.bus.AppConfig;
import via.rider.frontend.entity.clientdetails.AppVersion;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.entity.clientdetails.ClientInfo;
import via.rider.frontend.entity.clientdetails.ClientPlatform;
import via.rider.frontend.entity.clientdetails.ClientStatus;
import via.rider.frontend.entity.clientdetails.ClientType;
import via.rider.infra.utils.LocationUtils;

public class DeviceInfoProvider {

    /**
     * Filled by getAndroidId and kept for the life of the process once it is non-null.
     */
    private static String androidId = null;
    private Context context;

    public DeviceInfoProvider(Context context) {
        this.context = context;
    }

    private ClientInfo buildClientInfo(Context context) {
        return new ClientInfo(ClientType.RIDER, buildVersionInfo(context), ClientPlatform.ANDROID,
                context.getPackageName(), Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE,
                getAndroidId(this.context), AppConfig.KioskConfig.isKioskModeEnabled());
    }

    private AppVersion buildVersionInfo(Context context) {
        return new AppVersion(getVersionName(this.context), getVersionCode(context));
    }

    /**
     * The lookup is for the app's own package; a NameNotFoundException is rethrown as an unchecked
     * IllegalStateException, so callers need not declare it.
     */
    public static String getVersionCode(Context context) {
        try {
            return Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public ClientDetails buildRequest() {
        // The timestamp is in seconds since the epoch with a fractional part, e.g. 1500 ms gives
        // 1.5.
        return new ClientDetails(buildClientInfo(this.context),
                new ClientStatus((System.currentTimeMillis() / 1000.0),
                        LocationUtils.isLocationServicesEnabled(this.context)));
    }

    /**
     * Reads the secure setting up to three times while it returns null. A null after three tries
     * is returned, and the next call tries again.
     */
    public static String getAndroidId(Context context) {
        for (int i = 0; androidId == null && i < 3; i++) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    /**
     * Prefixes the manufacturer unless the model already starts with it (case-sensitive). E.g.
     * manufacturer "M" with model "M10" gives "M10", and with model "Z2" gives "M Z2".
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return manufacturer + " " + model;
    }
}
