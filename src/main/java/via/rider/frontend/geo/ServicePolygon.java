/*
 * Describes one service polygon, which Jackson builds from JSON with its id, flags, label, city
 * id, ride supplier and a list of LatLng2 boundary points. The annotated getters write those
 * values back under the same keys. A separate list of Google Maps LatLng points is not set by the
 * constructor and is filled only through setGoogleTypLatLng. Because equals and hashCode both use
 * only the id, setId changes how hash-based collections see an instance.
 */
package via.rider.frontend.geo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import via.rider.frontend.ride.model.RideSupplier;

/**
 * Geo polygon object
 */
public class ServicePolygon {

    /**
     * This list stays null until setGoogleTypLatLng is called, and no code here derives it from
     * mLatLngList, so the two lists match only if the caller keeps them matched.
     */
    private List<LatLng> mGoogleTypLatLng;
    private int mId;
    private boolean mIsManualWhitelistSelection;
    private boolean mShowWalkingMap;
    private List<LatLng2> mLatLngList;
    private String mLabel;
    private int mCityId;
    private RideSupplier mRideSupplier;
    private boolean mIsAirport;

    @JsonCreator
    public ServicePolygon(@JsonProperty("id") int id,
                          @JsonProperty("manual_whitelist_selection") boolean isManualWhitelistSelection,
                          @JsonProperty("show_walking_map") boolean showWalkingMap,
                          @JsonProperty("bounding_latlngs") List<LatLng2> latLngList,
                          @JsonProperty("label") String label,
                          @JsonProperty("city_id") int cityId,
                          @JsonProperty("ride_supplier") RideSupplier rideSupplier,
                          @JsonProperty("is_airport") boolean isAirport) {

        mId = id;
        mIsManualWhitelistSelection = isManualWhitelistSelection;
        mShowWalkingMap = showWalkingMap;
        mLatLngList = latLngList;
        mLabel = label;
        mCityId = cityId;
        mRideSupplier = rideSupplier;
        mIsAirport = isAirport;
    }

    /**
     * Equality depends on the id alone: two polygons with the same id but different bounds, label
     * or flags are equal. hashCode is derived from the id as well.
     */
    @Override
    public boolean equals(Object object){
        // Each branch below overwrites this starting value, so the result comes only from the
        // checks.
        boolean sameSame = true;
        if (object == null) {
            sameSame =  false;
        }
        else if (this == object) {
            sameSame =  true;
        }
        else if (!(object instanceof ServicePolygon)) {
            sameSame =  false;
        }
        else {
            ServicePolygon otherP = (ServicePolygon) object;
            sameSame =  mId == otherP.mId;
        }
        return sameSame;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals, so a HashSet that already holds
        // a polygon with id 7 rejects a second one with id 7 and keeps the first.
        return mId;
    }

    @JsonProperty("city_id")
    public int getCityId() {
        return mCityId;
    }

    /**
     * This getter has no JSON annotation and returns whatever setGoogleTypLatLng last stored, or
     * null if it was never called.
     */
    public List<LatLng> getGoogleTypLatLngList() {
        return mGoogleTypLatLng;
    }

    @JsonProperty("id")
    public int getId() {
        return mId;
    }

    @JsonProperty("label")
    public String getLabel() {
        return mLabel;
    }

    @JsonProperty("bounding_latlngs")
    public List<LatLng2> getLatLngList() {
        return mLatLngList;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return mRideSupplier;
    }

    @JsonProperty("is_airport")
    public boolean isAirport() {
        return mIsAirport;
    }

    @JsonProperty("manual_whitelist_selection")
    public boolean isManualWhitelistSelection() {
        return mIsManualWhitelistSelection;
    }

    public void setGoogleTypLatLng(List<LatLng> googleTypLatLng) {
        mGoogleTypLatLng = googleTypLatLng;
    }

    /**
     * Changing the id changes equals and hashCode, so a polygon stored in a HashSet or used as a
     * HashMap key must be removed before this call and added again afterwards, or lookups will
     * miss it.
     */
    public void setId(int id) {
        mId = id;
    }

    public void setIsManualWhitelistSelection(boolean isManualWhitelistSelection) {
        mIsManualWhitelistSelection = isManualWhitelistSelection;
    }

    /**
     * The method name has no get or is prefix, so this annotation is what exposes it to Jackson as
     * "show_walking_map".
     */
    @JsonProperty("show_walking_map")
    public boolean showWalkingMap() {
        return mShowWalkingMap;
    }

    @Override
    public String toString() {
        return "ServicePolygon{" +
                "mId=" + mId +
                ", mIsManualWhitelistSelection=" + mIsManualWhitelistSelection +
                ", mShowWalkingMap=" + mShowWalkingMap +
                ", mLatLngList=" + mLatLngList +
                ", mLabel='" + mLabel + '\'' +
                ", mRideSupplier=" + mRideSupplier +
                ", mCityId=" + mCityId +
                ", mIsAirport=" + mIsAirport +
                ", mGoogleTypLatLng=" + mGoogleTypLatLng +
                '}';
    }
}
