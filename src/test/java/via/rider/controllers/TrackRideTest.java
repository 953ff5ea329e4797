package via.rider.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dc.micro_transit.R;
import via.rider.activities.MapActivity;
import via.rider.testing.BackendRule;
import via.rider.testing.RideFixture;

/** Job 21: once the rider is on board, the map switches from the pickup card to the in-ride view. */
@RunWith(RobolectricTestRunner.class)
public class TrackRideTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void boardedRideShowsTheInRideView() {
        RideFixture rider = RideFixture.loggedInRider(backend.get());
        rider.bookRide();
        // Six heartbeats: driver assigned, van drives to the pickup and arrives, rider on board.
        for (int i = 0; i < 6; i++) {
            rider.heartbeat();
        }
        assertEquals("BOARDED", backend.get().getLatestRideStatus(rider.rider.getId()));

        MapActivity map = RideFixture.startMap("the in-ride view", m -> m.findViewById(R.id.spread_the_love_layout).isShown());

        assertFalse(map.getAcceptedProposalController().getCancelRideButton().isShown());
    }
}
