/*
 * Hands the middleware given at construction to EventsLogger when the module starts; until start
 * runs, EventsLogger holds no middleware from this module.
 */
package via.rider.infra.analytics;

import android.content.Context;

import via.rider.infra.ViaInfraModule;

/**
 * Sets the event logger middleware when the module is started.
 */
public class AnalyticsModule extends ViaInfraModule {

    private IEventsLoggerMiddleware mEventsLoggerMiddleware;

    public AnalyticsModule(IEventsLoggerMiddleware eventsLoggerMiddleware) {
        mEventsLoggerMiddleware = eventsLoggerMiddleware;
    }


    @Override
    protected void start(Context context) {
        EventsLogger.setEventLoggerMiddleware(mEventsLoggerMiddleware);
    }
}
