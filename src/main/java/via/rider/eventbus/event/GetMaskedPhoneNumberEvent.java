package via.rider.eventbus.event;

import via.rider.frontend.entity.ride.RideType;

/**
 * Asks for the driver's masked phone number for a ride of the given type.
 */
public class GetMaskedPhoneNumberEvent {

    private final RideType rideType;

    /**
     * The ride type is stored as given and read by the handler.
     */
    public GetMaskedPhoneNumberEvent(RideType rideType) {
        this.rideType = rideType;
    }

    public RideType getRideType() {
        return rideType;
    }
}
