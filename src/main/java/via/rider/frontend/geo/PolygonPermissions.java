/*
 * Stores three lists of integer polygon ids read by Jackson from JSON: allowed destination ids,
 * excluded destination ids and excluded origin ids. It writes them back under the same keys and
 * applies no checks between the lists.
 */
package via.rider.frontend.geo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PolygonPermissions {

    private final List<Integer> mAllowedPolygonIds;

    /**
     * This list is filled from "excluded_dest_polygon_ids", and its getter, getExcludedPolygonIds,
     * drops "dest" from its name but keeps that key.
     */
    private final List<Integer> mExcludedPolygonIds;

    private final List<Integer> mExcludedOriginPolygonIds;


    /**
     * Each list is stored as the reference passed in, and it stays null if its key is absent.
     */
    @JsonCreator
    public PolygonPermissions(@JsonProperty("allowed_dest_polygon_ids") List<Integer> allowedPolygonIds,
                              @JsonProperty("excluded_dest_polygon_ids") List<Integer> excludedPolygonIds,
                              @JsonProperty("excluded_origin_polygon_ids") List<Integer> excludedOriginPolygonIds) {
        mAllowedPolygonIds = allowedPolygonIds;
        mExcludedPolygonIds = excludedPolygonIds;
        mExcludedOriginPolygonIds = excludedOriginPolygonIds;
    }


    @JsonProperty("allowed_dest_polygon_ids")
    public List<Integer> getAllowedPolygonIds() {
        return mAllowedPolygonIds;
    }

    @JsonProperty("excluded_origin_polygon_ids")
    public List<Integer> getExcludedOriginPolygonIds() {
        return mExcludedOriginPolygonIds;
    }

    @JsonProperty("excluded_dest_polygon_ids")
    public List<Integer> getExcludedPolygonIds() {
        return mExcludedPolygonIds;
    }
}
