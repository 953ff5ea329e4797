package via.rider.controllers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import via.rider.activities.MapActivity;
import via.rider.testing.BackendRule;
import via.rider.testing.RideFixture;

/** Job 22: the rider taps "I'm on board" on the accepted ride; the ride becomes boarded. */
@RunWith(RobolectricTestRunner.class)
public class BoardRideTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void boardButtonBoardsTheRide() {
        RideFixture rider = RideFixture.loggedInRider(backend.get());
        rider.bookRide();
        MapActivity map = RideFixture.startMap("the board button",
                m -> m.getAcceptedProposalController().getBoardRideButton().isShown());

        map.getAcceptedProposalController().getBoardRideButton().performClick();

        BackendRule.waitFor("the ride to be boarded",
                () -> "BOARDED".equals(backend.get().getLatestRideStatus(rider.rider.getId())));
    }
}
