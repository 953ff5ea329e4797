/*
 * Receives route events: start, a polyline or route endpoints being selected, and the route being
 * cleared or updated.
 */
package via.rider.callbacks;

import com.google.android.gms.maps.model.Polyline;

import via.rider.model.RouteEndpoints;

public interface RouteCallback {
    void onStart();

    void onPolylineSelected(Polyline polyline);

    void onRouteSelected(RouteEndpoints routeEndpoints);

    void onRouteCleared();

    void onRouteUpdated();
}
