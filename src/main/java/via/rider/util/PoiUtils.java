package via.rider.util;

import androidx.annotation.Nullable;

import via.rider.repository.entities.PoiEntity;

/**
 * A POI's type is the action it runs when tapped as a dropoff (for example
 * "public_transit_timetable"), matched as {@link PoiDropoffUtil#isDropoffActionMatch} does.
 */
public class PoiUtils {

    /**
     * isOfType and hasType give the same answer. A null poi is passed on to PoiDropoffUtil as it
     * is.
     */
    public static boolean isOfType(@Nullable PoiEntity poi, String type) {
        return PoiDropoffUtil.isDropoffActionMatch(poi, type);
    }

    public static boolean hasType(@Nullable PoiEntity poi, String type) {
        return isOfType(poi, type);
    }
}
