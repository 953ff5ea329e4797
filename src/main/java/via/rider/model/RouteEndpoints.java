/*
 * Pairs a routes response with the origin and destination of the request that produced it.
 */
package via.rider.model;

import com.google.android.gms.maps.model.LatLng;

import via.rider.frontend.entity.route.RouteRequest;
import via.rider.frontend.response.RoutesResponse;

public class RouteEndpoints {
	private RoutesResponse mapState;
	private LatLng origin;
	private LatLng destination;

	/**
	 * The request's origin and destination are read once here, so later changes to the request are
	 * not reflected. request must be non-null.
	 */
	public RouteEndpoints(RouteRequest request, RoutesResponse mapState) {
		this.mapState = mapState;
		this.origin = request.getOrigin();
		this.destination = request.getDestination();
	}

	public RoutesResponse getMapState() {
		return mapState;
	}

	public LatLng getDestination() {
		return destination;
	}

	public LatLng getOrigin() {
		return origin;
	}
}
