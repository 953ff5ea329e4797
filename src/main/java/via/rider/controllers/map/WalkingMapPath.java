package via.rider.controllers.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import java.util.List;

import via.rider.infra.analytics.EventsLogger;
import via.rider.model.RouteEndpoints;

/**
 * Walking path to the pickup. It logs a walking map impression once the path has been drawn.
 */
class WalkingMapPath extends WalkingRouteMap.WalkingPathDrawer {

    /**
     * Create a new walking map path
     * @param walkingMap The walking map
     * @param context The context
     * @param googleMap The google map
     * @param policy The route policy
     */
    WalkingMapPath(WalkingRouteMap walkingMap,
                   Context context,
                   GoogleMap googleMap,
                   WalkingRouteMap.RoutePolicy policy) {

        super(context, googleMap, policy);
    }

    @Override
    public void onPathDrawn(RouteEndpoints endpoints, List<LatLng> decodedRoutePoints) {
        // This runs only after the policy passed and the polyline was added, so the length field
        // it logs belongs to this draw.
        WalkingMapImpressionProperties properties = new WalkingMapImpressionProperties(this, endpoints);
        EventsLogger.logCustomProperty("walking_map_impression",
                MParticle.EventType.Other,
                properties);
    }
}
