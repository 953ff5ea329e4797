/*
 * Wraps an optional location SDK behind the RadarSdk contract. The constructor creates the
 * implementation by reflection only when config enables Radar, passing it the publishable key
 * string resource, metadata from RadarMetadataUtil and a logging callback. If config disables
 * Radar, the class is not in the build or construction fails, sdk stays null. Each tracking method
 * returns early when sdk is null, so callers can use them whatever the build or config.
 */
package via.rider.radar;

import android.app.Activity;
import android.content.Context;

import shared.radar.api.client.contract.RadarSdk;
import shared.radar.api.client.contract.RadarSdkCallback;

import dc.micro_transit.R;

import org.json.JSONObject;

import java.lang.reflect.Constructor;

import via.rider.infra.logging.ViaLogger;
import via.rider.bus.AppConfig;
import via.rider.radar.callbacks.RadarLoggingCallback;
import via.rider.util.RadarMetadataUtil;

public class RadarManager {

    private static final ViaLogger logger = ViaLogger.getLogger(RadarManager.class);

    private RadarSdk sdk;

    public RadarManager(Context ctx) {
        if (!AppConfig.FrameworksConfig.isRadarEnabled()) {
            logger.debug("Radar SDK Disabled");
        } else {
            String publishableKey = ctx.getString(R.string.radar_pk);
            JSONObject metadata = RadarMetadataUtil.buildRadarMetadata();

            RadarSdkCallback callback = new RadarLoggingCallback(logger);

            try {
                // The class is looked up by name so that builds without it still compile and run,
                // and in those builds this throws ClassNotFoundException.
                Class clazz = Class.forName("com.via.rider.sdk.radar.ViaRadarSdk");
                Constructor constructor = clazz.getConstructor(String.class, JSONObject.class, RadarSdkCallback.class);
                sdk = (RadarSdk) constructor.newInstance(publishableKey, metadata, callback);

                logger.debug("Radar SDK initialized");
            } catch (ClassNotFoundException e) {
                logger.debug("Radar SDK Not included in this build");
            } catch (Exception e) {
                logger.error("Could not initialize Radar SDK", e);
            }
        }
    }

    public void trackEvent(String eventName) {
        if (sdk == null) return;
            sdk.trackEvent(eventName);
    }

    /**
     * Asks the SDK for a single location update of the given rider on this device.
     */
    public void trackOnce(Activity activity, String riderId, String deviceId) {
        if (sdk == null) return;
        sdk.trackOnce(activity, riderId, deviceId);
    }

    public void trackEventForActivity(Activity activity, String tag, String eventName) {
        if (sdk == null) return;
            sdk.trackEventForActivity(activity, tag, eventName);
    }
}
