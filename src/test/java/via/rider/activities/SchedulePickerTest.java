package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dc.micro_transit.R;
import via.rider.components.timepicker.timeslots.RideSchedulePicker;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.testing.BackendRule;
import via.rider.testing.RideFixture;

/**
 * Off the map: the schedule picker the map opens offers the backend's
 * timeslots, and the picked slot goes back to the map as the ride's schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulePickerTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void pickedTimeslotIsReturnedAsTheSchedule() {
        RideFixture.loggedInRider(backend.get());
        // MapActivity.onShowScheduler starts the picker without extras when no schedule is set yet.
        SchedulePickerActivity screen = Robolectric.buildActivity(SchedulePickerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SchedulePickerActivity.class)).setup().get();
        BackendRule.waitFor("the timeslots", () -> screen.findViewById(R.id.rlSchedulerView).isShown());

        // The stand-in offers half-hour slots from the second half hour after now; take the third.
        long slot = (System.currentTimeMillis() / 1800000 + 4) * 1800000;
        ((RideSchedulePicker) screen.findViewById(R.id.tpSchedulePicker)).selectDateAndTime(slot);
        screen.findViewById(R.id.btnSetPickupTime).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        RideSchedule schedule = (RideSchedule) shadowOf(screen).getResultIntent()
                .getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE");
        assertNotNull(schedule);
        assertEquals(slot, schedule.getStartTime().getTime());
    }
}
