/*
 * Room entity caching one place result under its place id, with its name, coordinates and the time
 * it was cached. The ignored constructor copies a GooglePlaceResult and stamps the current
 * wall-clock time. Room rebuilds rows through the five-argument constructor, the only one it may
 * use.
 */
package via.rider.repository.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import via.rider.frontend.model.geo.GooglePlaceResult;

@Entity
public class GooglePlaceEntity {

    @PrimaryKey
    @NonNull
    private String placeId;
    private String name;
    private double latitude;
    private double longitude;
    private long updatedAt;

    /**
     * Needs a result whose geometry and location are non-null, since both are dereferenced to read
     * latitude and longitude.
     */
    @Ignore
    public GooglePlaceEntity(@NonNull GooglePlaceResult result) {
        setPlaceId(result.getPlaceId());
        setName(result.getName());
        setLatitude(result.getGeometry().getLocation().getLat());
        setLongitude(result.getGeometry().getLocation().getLng());
        // updatedAt holds epoch milliseconds at construction, so a row's age is
        // System.currentTimeMillis() minus this value.
        setUpdatedAt(System.currentTimeMillis());
    }

    public GooglePlaceEntity(@NonNull String placeId, String name, double latitude, double longitude, long updatedAt) {
        this.placeId = placeId;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.updatedAt = updatedAt;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    @NonNull
    public String getPlaceId() {
        return placeId;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlaceId(@NonNull String placeId) {
        this.placeId = placeId;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
