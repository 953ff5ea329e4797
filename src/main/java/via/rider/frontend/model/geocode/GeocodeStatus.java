package via.rider.frontend.model.geocode;

/**
 * Status of a geocoding or places reply.
 */
public enum GeocodeStatus {
    /**
     * Names must match the status strings exactly; Jackson maps enums by name, so an unlisted
     * status fails to parse by default.
     */
    OK, ZERO_RESULTS, OVER_QUERY_LIMIT, REQUEST_DENIED, INVALID_REQUEST, UNKNOWN_ERROR
}
