/*
 * Room entity for a point of interest keyed by poiId, holding its text, coordinates, display
 * colors, link, map flags, walking time and a dropoff-tap action. Room builds rows with the
 * no-argument constructor and the setters, while the ignored all-fields constructor serves other
 * callers. The type column goes through StationTypeConverter as an ordinal, and getLatLng and
 * getLocation derive fresh map and geo point objects from the stored coordinates. equals compares
 * every stored field, so two entities with the same poiId differ if any flag such as isFavorite or
 * isOnMap differs.
 */
package via.rider.repository.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

import via.rider.frontend.model.location.GeoPoint;
import via.rider.frontend.geo.PoiType;
import via.rider.repository.convertors.StationTypeConverter;

@Entity
@SuppressWarnings("java:S1206")
public class PoiEntity {

    private String title;
    private double latitude;
    private double longitude;
    private String description;
    private String shortDescription;
    private String detailedIdentifier;
    /**
     * Primary key: a row needs a non-null poiId before Room can insert it, and equals also reads
     * it without a null check.
     */
    @PrimaryKey
    @NonNull
    private String poiId;
    /**
     * Stored as the enum ordinal, so reordering or inserting PoiType constants changes what
     * existing rows decode to; an ordinal past the last constant reads back as null.
     */
    @TypeConverters(StationTypeConverter.class)
    private PoiType mPoiType;
    private boolean isFavorite;
    private boolean isOnMap;
    private boolean isTextOnMap;
    private boolean isManuallySelected;
    private String mainColor;
    private String secondaryColor;
    private String linkTitle;
    private String linkUrl;
    private long walkingTimeToWlp;
    private String actionOnDropoffTap;

    public PoiEntity() {
    }

    /**
     * Parameter order differs from field order: linkTitle and linkUrl come before mainColor and
     * secondaryColor, and actionOnDropoffTap precedes walkingTimeToWlp, so callers passing strings
     * by position must follow this signature.
     */
    @Ignore
    public PoiEntity(String title, double latitude, double longitude, String description, String shortDescription,
                     String detailedIdentifier, String poiId, PoiType mPoiType, boolean isFavorite,
                     boolean isOnMap,
                     boolean isTextOnMap, boolean isManuallySelected, String linkTitle, String linkUrl,
                     String mainColor, String secondaryColor, String actionOnDropoffTap, long walkingTimeToWlp) {
        this.title = title;
        this.latitude = latitude;
        this.longitude = longitude;
        this.description = description;
        this.shortDescription = shortDescription;
        this.detailedIdentifier = detailedIdentifier;
        this.poiId = poiId;
        this.mPoiType = mPoiType;
        this.isFavorite = isFavorite;
        this.isOnMap = isOnMap;
        this.isTextOnMap = isTextOnMap;
        this.isManuallySelected = isManuallySelected;
        this.mainColor = mainColor;
        this.secondaryColor = secondaryColor;
        this.linkTitle = linkTitle;
        this.linkUrl = linkUrl;
        this.walkingTimeToWlp = walkingTimeToWlp;
        this.actionOnDropoffTap = actionOnDropoffTap;
    }

    public String getActionOnDropoffTap() {
        return actionOnDropoffTap;
    }

    public String getDescription() {
        return description;
    }

    public String getDetailedIdentifier() {
        return detailedIdentifier;
    }

    /**
     * Ignored by Room so it is not treated as a column; returns a new LatLng on each call, so
     * later setLatitude or setLongitude calls do not change objects already returned.
     */
    @Ignore
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * Same coordinates as getLatLng but as the app's GeoPoint, again built anew per call and not
     * persisted.
     */
    @Ignore
    public GeoPoint getLocation() {
        return new GeoPoint(latitude, longitude);
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMainColor() {
        return mainColor;
    }

    public String getPoiId() {
        return poiId;
    }

    public PoiType getPoiType() {
        return mPoiType;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getTitle() {
        return title;
    }

    public long getWalkingTimeToWlp() {
        return walkingTimeToWlp;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isManuallySelected() {
        return isManuallySelected;
    }

    public boolean isOnMap() {
        return isOnMap;
    }

    public boolean isTextOnMap() {
        return isTextOnMap;
    }

    public void setActionOnDropoffTap(String actionOnDropoffTap) {
        this.actionOnDropoffTap = actionOnDropoffTap;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetailedIdentifier(String detailedIdentifier) {
        this.detailedIdentifier = detailedIdentifier;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMainColor(String mainColor) {
        this.mainColor = mainColor;
    }

    public void setManuallySelected(boolean manuallySelected) {
        isManuallySelected = manuallySelected;
    }

    public void setOnMap(boolean onMap) {
        isOnMap = onMap;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setPoiType(PoiType mPoiType) {
        this.mPoiType = mPoiType;
    }

    public void setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setTextOnMap(boolean textOnMap) {
        isTextOnMap = textOnMap;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWalkingTimeToWlp(long walkingTimeToWlp) {
        this.walkingTimeToWlp = walkingTimeToWlp;
    }

    /**
     * Field-by-field equality over all eighteen stored fields, returning false at the first
     * mismatch; subclasses also pass the instanceof check.
     */
    @Override
    @Ignore
    @SuppressWarnings("java:S1126")
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PoiEntity)) {
            return false;
        }

        PoiEntity other = (PoiEntity) obj;

        if (!Objects.equals(title, other.title)) {
            return false;
        }

        if (!Objects.equals(detailedIdentifier, other.detailedIdentifier)) {
            return false;
        }

        // Primitive double comparison: 0.0 and -0.0 count as equal, while NaN never equals itself,
        // so an entity with a NaN coordinate equals another only through the identity check above.
        if (latitude != other.latitude) {
            return false;
        }

        if (longitude != other.longitude) {
            return false;
        }

        if (!Objects.equals(shortDescription, other.shortDescription)) {
            return false;
        }

        // Null-safe like Objects.equals: two null descriptions match, and null against "x" does
        // not.
        if (description != null ? !description.equals(other.description) : other.description != null) {
            return false;
        }

        // Unlike the other text fields this is not null-safe: a null poiId on this object throws
        // NullPointerException, while a null poiId on the other object just yields false.
        if (!poiId.equals(other.poiId)) {
            return false;
        }

        if (isOnMap != other.isOnMap) {
            return false;
        }

        if (isTextOnMap != other.isTextOnMap) {
            return false;
        }

        if (isFavorite != other.isFavorite) {
            return false;
        }

        if (isManuallySelected != other.isManuallySelected) {
            return false;
        }

        if (!Objects.equals(mainColor, other.mainColor)) {
            return false;
        }

        if (!Objects.equals(secondaryColor, other.secondaryColor)) {
            return false;
        }

        if (!Objects.equals(linkTitle, other.linkTitle)) {
            return false;
        }

        if (!Objects.equals(linkUrl, other.linkUrl)) {
            return false;
        }

        if (walkingTimeToWlp != other.walkingTimeToWlp) {
            return false;
        }

        if (!Objects.equals(actionOnDropoffTap, other.actionOnDropoffTap)) {
            return false;
        }

        // Enum constants are singletons, so identity comparison is exact and handles a null type
        // on either side.
        return mPoiType == other.mPoiType;

    }
}
