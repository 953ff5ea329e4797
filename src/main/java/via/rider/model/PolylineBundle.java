/*
 * Pairs a list of polylines with the map view state that goes with them. Each polyline is an
 * ordered list of points.
 */
package via.rider.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import via.rider.controllers.map.ServiceAreaController;

public class PolylineBundle {
    /**
     * The fields are package-visible and are held as passed, without copies.
     */
    List<List<LatLng>> polylines;
    ServiceAreaController.MapViewState routeInfo;

    public PolylineBundle(List<List<LatLng>> polylines,
                          ServiceAreaController.MapViewState routeInfo) {
        this.polylines = polylines;
        this.routeInfo = routeInfo;
    }

    public List<List<LatLng>> getPolylines() {
        return polylines;
    }

    public ServiceAreaController.MapViewState getRouteInfo() {
        return routeInfo;
    }
}
