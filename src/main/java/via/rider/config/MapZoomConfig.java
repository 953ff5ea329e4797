package via.rider.config;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The zoom levels are stored exactly as given. No rule here forces minimum, mid and maximum into
 * any order.
 */
public class MapZoomConfig {
    /**
     * The amount of zoom for no more than 2 location markers on screen
     */
    private final int mMinimumZoom;

    /**
     * The amount of zoom for  more than 2 location markers on the map
     */
    private final int mMidZoom;

    /**
     * The amount of zoom for really wide angles between pickup and dropoff markers
     */
    private final int mMaximumZoom;

    /**
     * @param minimumZoom The amount of zoom for no more than 2 location markers on screen
     * @param midZoom     The amount of zoom for  more than 2 location markers on the map
     * @param maximumZoom The amount of zoom for really wide angles between pickup and dropoff markers
     */
    public MapZoomConfig(@JsonProperty("minimum_zoom") int minimumZoom,
                         @JsonProperty("mid_zoom") int midZoom, @JsonProperty("maximum_zoom") int maximumZoom) {
        mMinimumZoom = minimumZoom;
        mMidZoom = midZoom;
        mMaximumZoom = maximumZoom;
    }

    @JsonProperty("maximum_zoom")
    public int getMaximumZoom() {
        return mMaximumZoom;
    }

    @JsonProperty("mid_zoom")
    public int getMidZoom() {
        return mMidZoom;
    }

    @JsonProperty("minimum_zoom")
    public int getMinimumZoom() {
        return mMinimumZoom;
    }
}
