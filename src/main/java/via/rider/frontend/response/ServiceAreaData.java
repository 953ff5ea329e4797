/*
 * Reads two lists of ServicePolygon, one under polygon_list and one under merged_polygons, plus
 * settings under polygon_global_settings, which bind to the DestinationRestrictions type; the uuid
 * goes to BaseResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.geo.DestinationRestrictions;
import via.rider.frontend.geo.ServicePolygon;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * The city's service polygons.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceAreaData extends BaseResponse {
    /**
     * Either list stays null, not empty, when its key is absent.
     */
    private List<ServicePolygon> polygonList;
    /**
     * Held apart from polygonList; this class does no merging itself, it only keeps what the
     * server sent under merged_polygons.
     */
    private List<ServicePolygon> mergedPolygons;
    private DestinationRestrictions polygonGlobalSettings;

    @JsonCreator
    public ServiceAreaData(@JsonProperty("uuid") String uuid,
                           @JsonProperty("polygon_list") List<ServicePolygon> polygonList,
                           @JsonProperty("merged_polygons") List<ServicePolygon> mergedPolygons,
                           @JsonProperty("polygon_global_settings") DestinationRestrictions polygonGlobalSettings) {
        super(uuid);
        this.polygonList = polygonList;
        this.mergedPolygons = mergedPolygons;
        this.polygonGlobalSettings = polygonGlobalSettings;
    }

    @JsonProperty("polygon_list")
    public List<ServicePolygon> getPolygonList() {
        return polygonList;
    }

    @JsonProperty("merged_polygons")
    public List<ServicePolygon> getMergedPolygons() {
        return mergedPolygons;
    }

    @JsonProperty("polygon_global_settings")
    public DestinationRestrictions getPolygonGlobalSettings() {
        return polygonGlobalSettings;
    }
}
