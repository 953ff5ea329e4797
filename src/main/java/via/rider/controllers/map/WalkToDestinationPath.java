package via.rider.controllers.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import java.util.List;

import via.rider.infra.analytics.EventsLogger;
import via.rider.model.RouteEndpoints;

/**
 * Walking path from the dropoff to the destination. It logs an impression once the path has been
 * drawn.
 */
class WalkToDestinationPath extends WalkingRouteMap.WalkingPathDrawer {

    /**
     * Constructor for creating a new walking path
     * @param walkingMap The map for walking map
     * @param context The context
     * @param googleMap The google map
     * @param policy The policy
     */
    WalkToDestinationPath(WalkingRouteMap walkingMap,
                          Context context,
                          GoogleMap googleMap,
                          WalkingRouteMap.RoutePolicy policy) {

        super(context, googleMap, policy);
    }

    @Override
    public void onPathDrawn(RouteEndpoints endpoints, List<LatLng> decodedRoutePoints) {
        // Reads the length of the path that was just drawn, so this must run after drawWalkingPath
        // has set it.
        WalkToDestinationProperties properties = new WalkToDestinationProperties(this);
        EventsLogger.logCustomProperty("walk_to_destination_impression",
                MParticle.EventType.Other,
                properties);
    }
}
