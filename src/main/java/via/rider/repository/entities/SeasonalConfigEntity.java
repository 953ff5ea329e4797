/*
 * Room entity for the seasonal theme config, keyed by its version string. It holds a start and an
 * expiration value, a city id and a ready flag. All of these are mutable through setters, so a
 * loaded row can be changed and written back.
 */
package via.rider.repository.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The seasonal theme config in force: its version, validity window, city and whether all of its
 * images were downloaded.
 */
@Entity
public class SeasonalConfigEntity {

    /**
     * The version is the key, so each version has at most one row.
     */
    @PrimaryKey
    @NonNull
    private String version;
    /**
     * Stored as raw longs; this class does no check that start comes before expiration.
     */
    private long startDate;
    private long expirationDate;
    /**
     * Not set by the constructor, so a new config starts out not ready until setReady(true) is
     * called.
     */
    private boolean isReady;
    private long cityId;

    public SeasonalConfigEntity(@NonNull String version, long startDate, long expirationDate, long cityId) {
        this.version = version;
        this.startDate = startDate;
        this.expirationDate = expirationDate;
        this.cityId = cityId;
    }

    @NonNull
    public String getVersion() {
        return version;
    }

    public void setVersion(@NonNull String version) {
        this.version = version;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isReady() {
        return isReady;
    }

    public void setReady(boolean ready) {
        isReady = ready;
    }

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    @Override
    public String toString() {
        // Prints all five fields, the ready flag included.
        return "SeasonalConfigEntity{version='" + version + "', startDate=" + startDate
                + ", expirationDate=" + expirationDate + ", isReady=" + isReady + ", cityId=" + cityId + "}";
    }
}
