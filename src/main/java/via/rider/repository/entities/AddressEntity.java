/*
 * Persists part of an android.location.Address as a Room row. The constructor copies the feature
 * name, the first address line and the coordinates, and toAddress builds a fresh Address from
 * them. Other Address fields, such as locality or postal code, are not kept, and the rebuilt
 * Address uses the current default locale.
 */
package via.rider.repository.entities;

import android.location.Address;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Locale;

import via.rider.model.StopType;

/**
 * One search result shown for a stop, kept so the result list can be shown again; stopType is the
 * StopType ordinal.
 */
@Entity
public class AddressEntity {

    /**
     * Left at 0 by both constructors, so Room assigns the id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    private int stopType;
    private String featureName;
    private String addressLine;
    private double latitude;
    private double longitude;
    /**
     * Needed because 0 is a real coordinate; the flag records whether the source Address had one.
     */
    private boolean hasLatitude;
    private boolean hasLongitude;

    public AddressEntity() {
    }

    @Ignore
    public AddressEntity(Address address, StopType stopType) {
        this.stopType = stopType.ordinal();
        this.featureName = address.getFeatureName();
        // getMaxAddressLineIndex is -1 when there are no lines; with lines "A" and "B", only "A"
        // is stored.
        this.addressLine = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        this.hasLatitude = address.hasLatitude();
        this.hasLongitude = address.hasLongitude();
        this.latitude = hasLatitude ? address.getLatitude() : 0;
        this.longitude = hasLongitude ? address.getLongitude() : 0;
    }

    public Address toAddress() {
        Address address = new Address(Locale.getDefault());
        address.setFeatureName(featureName);
        if (addressLine != null) {
            address.setAddressLine(0, addressLine);
        }
        // Setting only flagged coordinates keeps hasLatitude false on the rebuilt Address when the
        // source had none, instead of reporting 0.
        if (hasLatitude) {
            address.setLatitude(latitude);
        }
        if (hasLongitude) {
            address.setLongitude(longitude);
        }
        return address;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getStopType() {
        return stopType;
    }

    public void setStopType(int stopType) {
        this.stopType = stopType;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public String getAddressLine() {
        return addressLine;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isHasLatitude() {
        return hasLatitude;
    }

    public void setHasLatitude(boolean hasLatitude) {
        this.hasLatitude = hasLatitude;
    }

    public boolean isHasLongitude() {
        return hasLongitude;
    }

    public void setHasLongitude(boolean hasLongitude) {
        this.hasLongitude = hasLongitude;
    }
}
