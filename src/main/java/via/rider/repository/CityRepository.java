/*
 * Saves the selected city as separate preference entries: id, name, center, and the minimum and
 * maximum corners of its bounds. getCity rebuilds a City from those entries and never returns
 * null. Each missing entry falls back to a default, so a city that was never saved has
 * EMPTY_CITY_ID, an empty name, the configured default location as its center and both corners at
 * 0.0.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.frontend.model.location.GeoPoint;
import via.rider.frontend.geo.City;
import via.rider.frontend.model.geo.LatLng;
import via.rider.infra.repository.BaseRepository;
import via.rider.bus.AppConfig;

public class CityRepository extends BaseRepository {

    private static final String CITY_PREFS = "via.rider.repository.CITY_PREFS";
    private static final String CITY_ID = "via.rider.repository.CITY_ID";
    private static final String CITY_NAME = "via.rider.repository.CITY_NAME";
    private static final String CITY_CENTER_LAT = "via.rider.repository.CITY_CENTER_LAT";
    private static final String CITY_CENTER_LON = "via.rider.repository.CITY_CENTER_LON";
    private static final String CITY_MIN_PT_LAT = "via.rider.repository.CITY_MIN_PT_LAT";
    private static final String CITY_MIN_PT_LON = "via.rider.repository.CITY_MIN_PT_LON";
    private static final String CITY_MAX_PT_LAT = "via.rider.repository.CITY_MAX_PT_LAT";
    private static final String CITY_MAX_PT_LON = "via.rider.repository.CITY_MAX_PT_LON";

    /**
     * Marks that no city has been saved; getCity returns this id when none is stored, so callers
     * compare against this constant.
     */
    public static final Long EMPTY_CITY_ID = Long.MIN_VALUE;

    public CityRepository(Context context) {
        super(context, CITY_PREFS);
    }

    public City getCity() {
        GeoPoint defaultLocation = AppConfig.LocationConfig.getDefaultLocation();

        Long cityId = getLong(CITY_ID, EMPTY_CITY_ID);
        String cityName = getString(CITY_NAME, "");
        // The center falls back to AppConfig's default location instead of zero.
        double centerLat = getDouble(CITY_CENTER_LAT, defaultLocation.getLatitude().doubleValue());
        double centerLng = getDouble(CITY_CENTER_LON, defaultLocation.getLongitude().doubleValue());
        // The corners fall back to 0.0, so a city that was never saved has both corners at (0.0,
        // 0.0).
        double cityMinLat = getDouble(CITY_MIN_PT_LAT, 0.0);
        double cityMinLon = getDouble(CITY_MIN_PT_LON, 0.0);
        double cityMaxLat = getDouble(CITY_MAX_PT_LAT, 0.0);
        double cityMaxLon = getDouble(CITY_MAX_PT_LON, 0.0);

        return new City(
                cityId,
                cityName,
                new LatLng(Double.valueOf(centerLat), Double.valueOf(centerLng)),
                new LatLng(Double.valueOf(cityMinLat), Double.valueOf(cityMinLon)),
                new LatLng(Double.valueOf(cityMaxLat), Double.valueOf(cityMaxLon)));
    }

    public void saveCity(City city) {
        // A null city is ignored and the values saved earlier stay. Otherwise all eight entries
        // are written, which keeps them consistent with each other.
        if (city != null) {
            setLong(CITY_ID, city.getCityId());
            setString(CITY_NAME, city.getCityName());
            setDouble(CITY_CENTER_LAT, city.getCityCenter().getLat());
            setDouble(CITY_CENTER_LON, city.getCityCenter().getLng());
            setDouble(CITY_MAX_PT_LAT, city.getCityMaxPt().getLat());
            setDouble(CITY_MAX_PT_LON, city.getCityMaxPt().getLng());
            setDouble(CITY_MIN_PT_LAT, city.getCityMinPt().getLat());
            setDouble(CITY_MIN_PT_LON, city.getCityMinPt().getLng());
        }
    }
}
