package via.rider.util;

import androidx.annotation.NonNull;

import com.forter.mobile.fortersdk.ForterSDK;
import com.forter.mobile.fortersdk.models.TrackType;

import org.json.JSONObject;

import via.rider.infra.analytics.IEventsLoggerMiddleware;
import via.rider.infra.logging.ViaLogger;

public class AnalyticsTracker implements IEventsLoggerMiddleware {
    private static final ViaLogger logger = ViaLogger.getLogger(AnalyticsTracker.class);

    /**
     * Forwards the current location to the Forter SDK.
     *
     * @param simpleName - Text written to the debug log.
     * @param isLoggedIn - true forwards the location, false ignores method
     */
    public static void trackLocationEvent(String simpleName, boolean isLoggedIn) {

        if (isLoggedIn) {
            logger.debug(simpleName);
            logger.debug(simpleName);
            // Location is requested asynchronously and forwarded in the callback, only for
            // logged-in users.
            BackgroundExecutor.getInstance().requestLocation(location -> ForterSDK.getInstance().onLocationChanged(location));
        }

    }

    public static void trackForterEvent(@NonNull TrackType type, @NonNull Object eventObject) {
        // JSONObject payloads use the JSON overload. Any other object is sent as its toString()
        // text.
        if (eventObject instanceof JSONObject) {
            ForterSDK.getInstance().trackAction(type, (JSONObject) eventObject);
        } else {
            ForterSDK.getInstance().trackAction(type, eventObject.toString());
        }
        logger.debug("Forter event: type = " + type.name() + "; event = " + eventObject.toString());
    }

    /** Same as trackForterEvent; the three names are used by different callers. */
    public static void trackEvent(@NonNull TrackType type, @NonNull Object eventObject) { trackForterEvent(type, eventObject); }

    public static void track(@NonNull TrackType type, @NonNull Object eventObject) { trackForterEvent(type, eventObject); }

    public static void logEvent(@NonNull TrackType type, @NonNull Object eventObject) { trackForterEvent(type, eventObject); }
}
