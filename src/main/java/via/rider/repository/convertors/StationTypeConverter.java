/*
 * Room converters that store a PoiType as its enum ordinal and map an int back, yielding null for
 * any value outside the constants' index range.
 */
package via.rider.repository.convertors;

import androidx.room.TypeConverter;

import via.rider.frontend.geo.PoiType;

public class StationTypeConverter {

    @TypeConverter
    public static int toInt(PoiType poiType) {
        return poiType.ordinal();
    }

    @TypeConverter
    public static PoiType toStation(int num) {
        if (0 <= num && PoiType.values().length > num) {
            return PoiType.values()[num];
        }

        return null;
    }
}
