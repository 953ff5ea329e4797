package via.rider.eventbus.event;

/**
 * A lowered passenger count of a booked ride (posted by the passengers panel); as a
 * PassengerCountUpdateEvent it reaches MapActivity.onUpdatePassengersCountPostBooking, which the
 * app also calls with one directly.
 */
public class PanRangeEvent extends PassengerCountUpdateEvent {
    public PanRangeEvent(int width, int height) {
        super(width, height);
    }
}
