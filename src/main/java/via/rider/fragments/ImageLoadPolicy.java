package via.rider.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import via.rider.ViaRiderApplication;
import via.rider.infra.utils.ConnectivityUtils;

/**
 * Whether remote images (menu icons) may be loaded now: loading is enabled unless the rider turned
 * on Data Saver for this app, and allowed while the device is online.
 */
public class ImageLoadPolicy {

    private static final ImageLoadPolicy INSTANCE = new ImageLoadPolicy();

    public static ImageLoadPolicy getInstance() {
        return INSTANCE;
    }

    private ImageLoadPolicy() {
    }

    public boolean isEnabled() {
        Context context = ViaRiderApplication.getInstance();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service, or below Android N, which has no Data Saver status,
        // loading stays enabled. Otherwise only Data Saver turned on for this app disables it.
        return connectivityManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                || connectivityManager.getRestrictBackgroundStatus() != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    public boolean isAllowed() {
        return ConnectivityUtils.isConnected(ViaRiderApplication.getInstance());
    }
}
