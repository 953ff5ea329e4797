/*
 * Sends named analytics events with string properties to mParticle, adding a client timestamp and
 * the current session id to each. Every logCustomEvent and logCustomProperty overload funnels into
 * the three-argument logCustomEvent. That method copies the caller's map, merges the base info,
 * builds and logs the event, and writes it to the local log. If no mParticle instance exists, the
 * event is dropped and the failure is reported only once per process.
 */
package via.rider.infra.analytics;

import androidx.annotation.Nullable;

import com.mparticle.MPEvent;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import via.rider.infra.InfraConsts;
import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;

public class EventsLogger {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(EventsLogger.class);

    /**
     * Set by the first call that finds no mParticle instance; later such calls drop their events
     * without reporting again.
     */
    private static boolean sReportedNonFatal = false;

    private static IEventsLoggerMiddleware sEventsLoggerMiddleware;

    public static void logCustomEvent(String eventName) {

        logCustomEvent(eventName, MParticle.EventType.Other);
    }

    public static void logCustomEvent(String eventName, MParticle.EventType eventType) {

        logCustomEvent(eventName, eventType, null);
    }

    public static void logCustomEvent(String eventName, MParticle.EventType eventType, @Nullable Map<String, String> properties) {

        Map<String, String> info;
        if (properties == null) {
            info = new HashMap<>();
        } else {
            // Wrap in a new HashMap, to avoid changing a properties map received from the callers
            info = new HashMap<>(properties);
        }

        MParticle mParticle = MParticle.getInstance();
        if (mParticle != null) {
            // Base info is merged after the caller's properties, so a caller value for client_ts
            // or session_id is replaced.
            info.putAll(getBaseEventInfo(mParticle));

            MPEvent mpEvent = new MPEvent.Builder(eventName, eventType).info(info).build();

            mParticle.logEvent(mpEvent);

            LOGGER.info(eventName + ": " + info.toString());
        } else if (!sReportedNonFatal) {
            sReportedNonFatal = true;
            onMparticleNotFound();
            LOGGER.error(InfraConsts.MPARTICLE_INSTANCE_ERROR_MESSAGE);
        }
    }

    public static void logCustomProperty(String eventName, String key, String value, MParticle.EventType eventType) {
        // A single-entry map; for example, key "screen" with value "home" sends {screen=home} plus
        // the base info.
        Map<String, String> properties = new HashMap<>();
        properties.put(key, value);

        logCustomProperty(eventName, eventType, properties);
    }

    public static void logCustomProperty(String eventName, MParticle.EventType eventType, Map<String, String> properties) {
        logCustomEvent(eventName, eventType, properties);
    }

    public static void logCustomProperty(String eventName, String key, String value) {

        logCustomProperty(eventName, key, value, MParticle.EventType.Other);
    }

    /**
     * Package-private, so only code in this package, such as AnalyticsModule.start, can set the
     * shared middleware.
     */
    static void setEventLoggerMiddleware(IEventsLoggerMiddleware middleware) {
        sEventsLoggerMiddleware = middleware;
    }

    private static void onMparticleNotFound() {
        ExceptionHandlerWrapper.getInstance().logMessage(InfraConsts.MPARTICLE_INSTANCE_ERROR_MESSAGE);

    }

    private static Map<String, String> getBaseEventInfo(MParticle mParticle) {
        Map<String, String> info = new HashMap<>();

        info.put(InfraConsts.MPARTICLE_PARAM_CLIENT_TS, String.valueOf(System.currentTimeMillis()));
        info.put(InfraConsts.MPARTICLE_PARAM_SESSION_ID, ObjectUtils.resolveOrNull(() -> mParticle.getCurrentSession().getSessionUUID()));

        return info;
    }
}
