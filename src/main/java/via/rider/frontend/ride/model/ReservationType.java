/*
 * Maps reservation types to short server codes, so each constant is read from and written as its
 * code rather than its Java name.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Reservation types of a ride.
 */
public enum ReservationType {

    /**
     * represents unreserved rides.
     */
    UNRESERVED ("UR"),


    /**
     * represents reserved rides.
     */
    RESERVED ("R");

    String mServerActionName;

    ReservationType(String serverActionName) {
        this.mServerActionName = serverActionName;
    }

    /**
     * Scans every constant and keeps the last match; for example, "R" returns RESERVED. An unknown
     * code returns null rather than throwing.
     */
    @JsonCreator
    public static ReservationType forValue(String serverActionName) {
        ReservationType value = null;
        for (ReservationType op : values()) {
            if (serverActionName.equals(op.mServerActionName)) {
                value  =  op;
            }
        }
        return value;
    }

    @JsonValue
    public String getServerActionName() {
        return this.mServerActionName;
    }
}
