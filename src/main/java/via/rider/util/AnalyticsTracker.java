package via.rider.util;

import androidx.annotation.NonNull;

import c.d.a.a.a_2;
import c.d.a.a.e.g_2;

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
            BackgroundExecutor.getInstance().requestLocation((BackgroundExecutor.LocationCallback2) location -> a_2.b().onLocationChanged(location));
        }

    }

    public static void trackForterEvent(@NonNull g_2 type, @NonNull Object eventObject) {
        // JSONObject payloads use the JSON overload. Any other object is sent as its toString()
        // text.
        if (eventObject instanceof JSONObject) {
            a_2.b().a(type, (JSONObject) eventObject);
        } else {
            a_2.b().a(type, eventObject.toString());
        }
        logger.debug("Forter event: type = " + type.name() + "; event = " + eventObject.toString());
    }
}
