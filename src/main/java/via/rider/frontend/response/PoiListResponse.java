/*
 * Reads the points of interest as a list of PoiInfo under point_of_interests, the request uuid
 * going to BaseResponse; a missing key leaves the list null rather than empty, so a null check is
 * needed before iterating.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.geo.PoiInfo;
import via.rider.infra.frontend.response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PoiListResponse extends BaseResponse {
    private List<PoiInfo> pointOfInterests;

    @JsonCreator
    public PoiListResponse(@JsonProperty("uuid") String uuid,
                           @JsonProperty("point_of_interests") List<PoiInfo> pointOfInterests) {
        super(uuid);
        this.pointOfInterests = pointOfInterests;
    }

    @JsonProperty("point_of_interests")
    public List<PoiInfo> getPointOfInterests() {
        return pointOfInterests;
    }
}
