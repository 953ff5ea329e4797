package via.rider.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * A place the rider used before: its coordinates, its name (first line) and its address
 * (second line).
 */
public class HistoryAddress implements Serializable {

    private double latitude;
    private double longitude;
    private String name;
    private String address;

    /**
     * For reading a saved entry back.
     */
    protected HistoryAddress() {
    }

    public HistoryAddress(double latitude, double longitude, String name, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Aliases for the coordinates. They are ignored by JSON, so each coordinate is saved once.
     */
    @JsonIgnore
    public double getLat() {
        return latitude;
    }

    @JsonIgnore
    public double getLng() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * The address line, or the name when there is none; history entries are told apart by it.
     */
    @JsonIgnore
    public String getDescription() {
        // An empty address counts as missing. For example, address "" with name "Home" gives
        // "Home", and both null gives null.
        return address != null && !address.isEmpty() ? address : name;
    }

    @JsonIgnore
    public String getShortAddress() {
        return name;
    }
}
