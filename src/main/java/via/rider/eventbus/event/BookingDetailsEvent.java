/*
 * Bundles the details of one booking into an event object: its id, ride and vehicle kind,
 * addresses, note, fare, ETA and driver text, two flags and a token. Every value is fixed at
 * construction and read only through getters. Nothing is computed or validated, so any reference
 * field may be null if the poster passes null, including the boxed id.
 */
package via.rider.eventbus.event;

import via.rider.frontend.ride.model.BookingMode;
import via.rider.frontend.ride.model.RideSupplier;

public class BookingDetailsEvent {
    private Long bookingId;

    private BookingMode vehicleType;

    private RideSupplier rideType;

    private String pickupAddress;

    private String dropoffAddress;

    private String note;

    private boolean confirmed;

    private String fareText;

    private String etaText;

    private String driverName;

    private boolean cancellable;

    /**
     * Only the token is final; the other fields have no setters, so none of them changes after
     * construction.
     */
    private final String token;

    /**
     * The argument order is rideType then vehicleType, the reverse of the field order; their types
     * differ, so a swap will not compile, but fareText, etaText and driverName are all Strings and
     * can be mixed up without any error.
     */
    public BookingDetailsEvent(Long bookingId, RideSupplier rideType, BookingMode vehicleType, String pickupAddress,
                               String dropoffAddress, String note, boolean confirmed, String fareText, String etaText, String driverName, boolean cancellable, String token) {
        this.bookingId = bookingId;
        this.vehicleType = vehicleType;
        this.rideType = rideType;
        this.pickupAddress = pickupAddress;
        this.dropoffAddress = dropoffAddress;
        this.note = note;
        this.confirmed = confirmed;
        this.fareText = fareText;
        this.etaText = etaText;
        this.driverName = driverName;
        this.cancellable = cancellable;
        this.token = token;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getEtaText() {
        return etaText;
    }

    public String getFareText() {
        return fareText;
    }

    public String getDropoffAddress() {
        return dropoffAddress;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public String getToken() {
        return token;
    }

    public String getNote() {
        return note;
    }

    public Long getBookingId() {
        return bookingId;
    }

    public BookingMode getVehicleType() {
        return vehicleType;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public RideSupplier getRideType() {
        return rideType;
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
