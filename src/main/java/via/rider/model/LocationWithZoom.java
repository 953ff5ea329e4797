/*
 * Stores a map position as separate latitude and longitude values, with an adjustable zoom level.
 */
package via.rider.model;

import com.google.android.gms.maps.model.LatLng;

public class LocationWithZoom {

    private double latitude;
    private double longitude;
    private double zoomLevel;

    /**
     * Zoom stays at 0.0 until it is set.
     */
    public LocationWithZoom(LatLng location) {
        this.latitude = location.latitude;
        this.longitude = location.longitude;
    }

    public LocationWithZoom(LatLng location, double zoomLevel) {
        this.latitude = location.latitude;
        this.longitude = location.longitude;
        this.zoomLevel = zoomLevel;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Creates a new LatLng on each call from the stored coordinates.
     */
    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }

    public void setZoomLevel(double zoomLevel) {
        this.zoomLevel = zoomLevel;
    }
}
