/*
 * Holds an expense code and its comment, together with the trip's two end points stored as four
 * plain latitude and longitude doubles. The LatLng constructor splits each point into two fields.
 * getOrigin and getDestination rebuild a new LatLng from those fields. Both getters are
 * JSON-ignored, so only the raw doubles and the two strings take part in serialization.
 */
package via.rider.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.android.gms.maps.model.LatLng;

/**
 * An expense code with its comment and the trip (origin and destination) it was used for.
 */
public class ExpenseCode {

    private double originLatitude;
    private double originLongitude;
    private double destinationLatitude;
    private double destinationLongitude;
    private String expenseCode;
    private String comment;

    /**
     * For reading a saved code back.
     */
    protected ExpenseCode() {
    }

    /**
     * Both points are dereferenced, so a null origin or destination throws NullPointerException.
     */
    public ExpenseCode(LatLng origin, LatLng destination, String expenseCode, String comment) {
        this.originLatitude = origin.latitude;
        this.originLongitude = origin.longitude;
        this.destinationLatitude = destination.latitude;
        this.destinationLongitude = destination.longitude;
        this.expenseCode = expenseCode;
        this.comment = comment;
    }

    @JsonIgnore
    public LatLng getOrigin() {
        // Each call builds a new object, e.g. fields 32.1 and 34.8 give LatLng(32.1, 34.8), so
        // results should be compared with equals.
        return new LatLng(originLatitude, originLongitude);
    }

    @JsonIgnore
    public LatLng getDestination() {
        return new LatLng(destinationLatitude, destinationLongitude);
    }

    public double getOriginLatitude() {
        return originLatitude;
    }

    public double getOriginLongitude() {
        return originLongitude;
    }

    public double getDestinationLatitude() {
        return destinationLatitude;
    }

    public double getDestinationLongitude() {
        return destinationLongitude;
    }

    public String getExpenseCode() {
        return expenseCode;
    }

    public String getComment() {
        return comment;
    }
}
