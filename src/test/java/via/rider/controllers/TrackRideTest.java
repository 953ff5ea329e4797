package via.rider.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dc.micro_transit.R;
import via.rider.activities.MapActivity;
import via.rider.testing.BackendRule;
import via.rider.testing.RideFixture;

/** Job 21: heartbeats carry the booked ride on board; the map shows the in-ride sheet and the ride's route. */
@RunWith(RobolectricTestRunner.class)
public class TrackRideTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void boardedRideShowsTheInRideSheetAndRoute() {
        RideFixture rider = RideFixture.loggedInRider(backend.get());
        rider.bookRide();
        MapActivity map = RideFixture.startMap("the in-ride sheet", m -> m.findViewById(R.id.spread_the_love_layout).isShown());

        assertEquals("BOARDED", backend.get().getLatestRideStatus(rider.rider.getId()));
        BackendRule.waitFor("the route", () -> map.getMapCameraController().hasRoute());
        assertTrue(backend.get().getRequestedPaths().contains("/ops/rider/route/get"));
    }
}
