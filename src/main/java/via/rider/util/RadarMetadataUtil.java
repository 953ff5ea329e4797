/*
 * Builds a fresh JSON object of rider and city identifiers on each call, reading both through new
 * repository instances.
 */
package via.rider.util;

import org.json.JSONException;
import org.json.JSONObject;

import via.rider.ViaRiderApplication;
import via.rider.frontend.geo.City;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;

/**
 * Metadata the Radar SDK attaches to its location events: the logged-in rider and the current
 * city, each left out when unknown.
 */
public class RadarMetadataUtil {

    private static final ViaLogger logger = ViaLogger.getLogger(RadarMetadataUtil.class);

    public static JSONObject buildRadarMetadata() {
        JSONObject metadata = new JSONObject();
        ViaRiderApplication app = ViaRiderApplication.getInstance();
        try {
            Long riderId = new CredentialsRepository(app).getRiderId();
            if (riderId != null) {
                // A null rider id leaves the key out instead of writing null.
                metadata.put("rider_id", riderId);
            }
            City city = new CityRepository(app).getCity();
            if (city != null && city.getCityId() != null) {
                metadata.put("city_id", city.getCityId());
            }
        } catch (JSONException e) {
            logger.error("buildRadarMetadata failed", e);
        }
        return metadata;
    }
}
