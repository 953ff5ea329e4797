package via.rider.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What help was shown to one rider: the TimestampedState value given at construction is the
 * rider's id (the repository keys entries by it), plus whether help was shown and the rides it
 * was shown for.
 */
public class UserHelpInfo extends TimestampedState {

    private boolean helpShown;
    private List<Long> rideIds = new ArrayList<>();

    /**
     * For reading a saved entry back.
     */
    private UserHelpInfo() {
        super(0);
    }

    public UserHelpInfo(long userId) {
        super(userId);
    }

    public boolean isHelpShown() {
        return helpShown;
    }

    public void setHelpShown(boolean helpShown) {
        this.helpShown = helpShown;
    }

    public List<Long> getRideIds() {
        // Returns the live list, so changes made through it bypass the duplicate check in
        // addRideId.
        return rideIds;
    }

    /**
     * A ride already listed is not added twice.
     */
    public void addRideId(Long rideId) {
        // contains uses equals, so a Long with the same value counts as present. The check is
        // linear in the list size.
        if (!rideIds.contains(rideId)) {
            rideIds.add(rideId);
        }
    }
}
