package via.rider.analytics.events;

import com.mparticle.MParticle;

import via.rider.analytics.util.ParamValueMapper;
import via.rider.infra.analytics.RiderAnalyticsEvent;

/**
 * Reported when the map screen is browsed.
 */
public class MapActivityBrowseEvent extends RiderAnalyticsEvent {

    /**
     * @param liveSupportIconState - state of the live support icon
     * @param routeProvider mapped to the reported maps API provider.
     */
    public MapActivityBrowseEvent(String liveSupportIconState, boolean routeProvider) {
        getParameters().put("live_support_icon_state", liveSupportIconState);
        // The boolean is mapped through ParamValueMapper and the result is lowercased as the
        // provider value.
        getParameters().put("maps_api_provider", ParamValueMapper.toRouteProvider(routeProvider)
                .toString().toLowerCase());
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "map_activity_browse";
    }
}
