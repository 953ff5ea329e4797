package via.rider.model;

/**
 * What the proposal map zooms to: the whole trip or the walk from the origin to the pickup.
 */
public enum ZoomType {
    /**
     * The value strings are the analytics names, so renaming a constant leaves them unchanged.
     */
    ORIGIN_DESTINATION("origin_destination"),
    ORIGIN_PICKUP("origin_pickup");

    private final String value;

    ZoomType(String value) {
        this.value = value;
    }

    /**
     * The name analytics report for this zoom mode.
     */
    public String getValue() {
        return value;
    }
}
