package via.rider.activities;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dc.micro_transit.R;
import via.rider.testing.BackendRule;
import via.rider.testing.SignedUpRider;

/**
 * Job 18 from the map: the proposal panel's schedule button loads the backend's timeslots and
 * opens the panel's scheduler on them.
 */
@RunWith(RobolectricTestRunner.class)
public class PrebookFromMapTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void theScheduleButtonOpensTheSchedulerOnTheBackendsTimeslots() {
        SignedUpRider.logIn("ada@example.com", "4242");
        MapActivity map = RequestRideTest.proposalsOnTheMap();
        map.findViewById(R.id.rlShowSchedulerBtn).performClick();
        BackendRule.waitFor("the scheduler", () -> map.findViewById(R.id.tpSchedulePicker).isShown());
        assertTrue(map.proposalController.isSchedulerShown());
        assertTrue(backend.get().getRequestedPaths().contains("/ops/rider/proposal/prescheduled/timeslots"));
    }
}
