/*
 * Extends SizedEvent, passing requestType and count to its constructor, and adds lists of past and
 * future PlusOneType trips.
 */
package via.rider.eventbus.event;

import java.util.List;
import via.rider.frontend.account.PlusOneType;

public class TripListEvent extends SizedEvent {
    private List<PlusOneType> pastTrips;

    private List<PlusOneType> futureTrips;

    /**
     * Leaves both lists null, so getPastTrips and getFutureTrips return null rather than empty
     * lists.
     */
    public TripListEvent(int requestType, int count) {
        super(requestType, count);
    }

    public List<PlusOneType> getFutureTrips() {
        return futureTrips;
    }

    public List<PlusOneType> getPastTrips() {
        return pastTrips;
    }

    public TripListEvent(int requestType, int count, List<PlusOneType> pastTrips, List<PlusOneType> futureTrips) {
        super(requestType, count);
        this.pastTrips = pastTrips;
        this.futureTrips = futureTrips;
    }
}
