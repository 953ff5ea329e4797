/*
 * Builds an analytics event for one maps or location API call: which provider served it, which
 * kind of request it was, how long it ran and the response text, plus an optional error message.
 * It is sent as an mParticle transaction event.
 */
package via.rider.analytics.events;

import com.mparticle.MParticle;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public class LocationApisResponseEvent extends RiderAnalyticsEvent {

    public enum ApiType{
        AUTOCOMPLETE,
        REVERSE_GEOCODE,
        GEOCODE,
        DETAILS,
        SNAP_TO_ROADS,
        DIRECTIONS
    }

    public enum MapsApiProvider{
        SERVER_PROXY,
        GOOGLE
    }

    /**
     * Enum names are lowercased, so SERVER_PROXY and SNAP_TO_ROADS become "server_proxy" and
     * "snap_to_roads". runTime is sent as its decimal string.
     */
    public LocationApisResponseEvent(MapsApiProvider api, ApiType type, long runTime, String result) {
        getParameters().put("maps_api_provider", api.name().toLowerCase());
        getParameters().put("api_type", type.name().toLowerCase());
        getParameters().put("run_time", String.valueOf(runTime));
        getParameters().put("api_response", result);
    }

    public LocationApisResponseEvent(MapsApiProvider api, ApiType type, long runTime, String result, String errorMessage) {
        this(api, type, runTime, result);
        // A null error message leaves out the error_msg key entirely.
        if (errorMessage != null) {
            getParameters().put("error_msg", errorMessage);
        }
    }

    @Override
    public String getType() {
        return MParticle.EventType.Transaction.toString();
    }

    @Override
    public String getName() {
        return "location_apis_response";
    }
}
