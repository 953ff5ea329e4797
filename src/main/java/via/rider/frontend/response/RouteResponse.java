/*
 * Describes a ride's path: the route points, the stops along it, and a notification distance.
 * These are read from the route, stops and meters_before_stop_notify keys. All three values are
 * final and returned unchanged.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.ride.model.RoutePoint;
import via.rider.frontend.ride.model.StopPoint;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Frontend response, containing the ride route.
 */
public class RouteResponse extends BaseResponse {

    private final List<RoutePoint> mRoutePoints;
    private final List<StopPoint> mStopPoints;
    /**
     * The distance is in meters before a stop, going by the JSON key name. It is a primitive int,
     * so it can never be null.
     */
    private final int mNotifyDistance;

    public RouteResponse(@JsonProperty("uuid") String requestUuid,
                         @JsonProperty("route") List<RoutePoint> routePoints,
                         @JsonProperty("stops") List<StopPoint> stopPoints,
                         @JsonProperty("meters_before_stop_notify") int notifyDistance) {

        super(requestUuid);
        mRoutePoints = routePoints;
        mStopPoints = stopPoints;
        mNotifyDistance = notifyDistance;
    }

    @JsonProperty("meters_before_stop_notify")
    public int getNotifyDistance() {
        return mNotifyDistance;
    }

    @JsonProperty("route")
    public List<RoutePoint> getRoutePoints() {
        // Returns the stored route list without copying, so edits by a caller affect this
        // response. The points keep the order the JSON gives.
        return mRoutePoints;
    }

    @JsonProperty("stops")
    public List<StopPoint> getStopPoints() {
        return mStopPoints;
    }
}
