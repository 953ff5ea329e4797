package via.rider.util;

import android.content.Context;

/**
 * The app version line of the about panel, for example "Version 5.2.1 (1234)".
 */
public class VersionText {

    public static String getVersionText(Context context) {
        // Not localised: "Version" is fixed English text.
        return "Version " + DeviceInfoProvider.getVersionName(context)
                + " (" + DeviceInfoProvider.getVersionCode(context) + ")";
    }
}
