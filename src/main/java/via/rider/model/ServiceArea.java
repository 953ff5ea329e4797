/*
 * Holds a service area as polygons, a radius and a center point. Each polygon is a list of points,
 * and the list is kept as passed.
 */
package via.rider.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class ServiceArea {
	private List<List<LatLng>> polygons;
	private double radius;
	private LatLng center;

	public ServiceArea(List<List<LatLng>> polygons, double radius, LatLng center) {
		this.polygons = polygons;
		this.radius = radius;
		this.center = center;
	}

	public List<List<LatLng>> getPolygons() {
		return polygons;
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}
}
