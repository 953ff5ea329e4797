/*
 * Declares no methods; AnalyticsModule passes an implementation to EventsLogger, which stores it.
 */
package via.rider.infra.analytics;

public interface IEventsLoggerMiddleware {
}
