package via.rider.frontend.model.route;

/**
 * Status of a directions reply.
 */
public enum RouteStatus {
    /**
     * A reply status with no constant here cannot be held by this enum.
     */
    OK, NOT_FOUND, ZERO_RESULTS, MAX_WAYPOINTS_EXCEEDED, INVALID_REQUEST, OVER_QUERY_LIMIT, REQUEST_DENIED, UNKNOWN_ERROR
}
