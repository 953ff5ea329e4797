package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import dc.micro_transit.R;
import via.rider.components.timepicker.timeslots.RideSchedulePicker;
import via.rider.components.timepicker.timeslots.WheelRepeatPicker;
import via.rider.dialog.PreScheduleConfirmationDialog;
import via.rider.dialog.TripTypeListDialog;
import via.rider.testing.BackendRule;
import via.rider.testing.SignedUpRider;

/**
 * From the map: the proposal panel's schedule button loads the backend's timeslots and
 * opens the panel's scheduler on them; the slot the rider picks there (or, when no ride is offered
 * now, in the full-screen scheduler), with a trip type, gives the prescheduled proposal, whose
 * booking (one ride, or a weekly series) the confirmation dialog reports.
 */
@RunWith(RobolectricTestRunner.class)
public class PrebookFromMapTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void aSlotPickedOnTheMapsSchedulerIsPrebooked() {
        long riderId = SignedUpRider.logIn("ada@example.com", "4242");
        long slot = prebookFromTheMap(false);
        // The backend keeps openings in seconds, hence slot / 1000.
        assertEquals(List.of(slot / 1000), backend.get().getScheduledRideOpenings(riderId));
    }

    @Test
    public void aWeeklySeriesPickedOnTheMapsSchedulerIsPrebooked() {
        long riderId = SignedUpRider.logIn("ada@example.com", "4242");
        long slot = prebookFromTheMap(true);
        List<Long> openings = backend.get().getScheduledRideOpenings(riderId);
        // The message lists the openings when only one ride was booked.
        assertTrue(openings.toString(), openings.size() > 1);
        for (int i = 0; i < openings.size(); i++) {
            // Each opening falls one week (7 × 86400 = 604800 s) after the one before it, starting
            // at the picked slot.
            assertEquals(slot / 1000 + i * 7 * 86400L, (long) openings.get(i));
        }
    }

    /** Prebooks the third slot from the map's scheduler, as a weekly series if asked; returns the slot. */
    private long prebookFromTheMap(boolean weekly) {
        MapActivity map = RequestRideTest.proposalsOnTheMap();
        map.findViewById(R.id.rlShowSchedulerBtn).performClick();
        BackendRule.waitFor("the scheduler", () -> map.findViewById(R.id.tpSchedulePicker).isShown());
        assertTrue(map.proposalController.isSchedulerShown());
        // The scheduler must show timeslots fetched from the backend, not ones made up on the
        // device.
        assertTrue(backend.get().getRequestedPaths().contains("/ops/rider/proposal/prescheduled/timeslots"));

        // The stand-in offers half-hour slots from the second half hour after now; take the third.
        long slot = (System.currentTimeMillis() / 1800000 + 4) * 1800000;
        RideSchedulePicker picker = map.findViewById(R.id.tpSchedulePicker);
        picker.selectDateAndTime(slot);
        // The wheel is settled after the selection so it ends on the chosen slot before the button
        // reads it.
        settle(picker.findViewById(R.id.tpTimePicker));
        if (weekly) { // the repeat section's wheel turned to "Every week"
            map.findViewById(R.id.rlPreschedulingRepeatButtonsContainer).performClick();
            WheelRepeatPicker repeat = map.findViewById(R.id.dpRepeatPicker);
            // Position 2 of the repeat wheel is "Every week".
            repeat.setSelectedItemPosition(2);
            settle(repeat);
        }
        map.findViewById(R.id.setScheduleButton).performClick();
        bookTheScheduledProposal(map);
        return slot;
    }

    @Test
    public void withNoRideOfferedNowTheFullScreenSchedulerPrebooksOne() {
        long riderId = SignedUpRider.logIn("ada@example.com", "4242");
        // With on-demand closed, the ride request is refused, which leaves "Try again" on the map.
        backend.get().setOnDemandOpen(false);
        MapActivity map = RequestRideTest.tripOnTheMap(-460, 980);
        // the refused request leaves "Try again", which opens the full-screen scheduler
        View tryAgain = map.findViewById(R.id.setScheduleButton);
        BackendRule.waitFor("try again", tryAgain::isShown);
        tryAgain.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(SchedulePickerActivity.class.getName(), opened.intent.getComponent().getClassName());
        SchedulePickerActivity scheduler = Robolectric.buildActivity(SchedulePickerActivity.class, opened.intent).setup().get();
        RideSchedulePicker picker = scheduler.findViewById(R.id.tpSchedulePicker);
        BackendRule.waitFor("the slots", picker::isShown);
        // This must be the same slot arithmetic as on the map, so the slot is one the backend
        // offers.
        long slot = (System.currentTimeMillis() / 1800000 + 4) * 1800000;
        picker.selectDateAndTime(slot);
        scheduler.findViewById(R.id.btnSetPickupTime).performClick();

        // The result is handed back by hand, because the scheduler was built apart from the map.
        shadowOf(map).receiveResult(opened.intent, shadowOf(scheduler).getResultCode(), shadowOf(scheduler).getResultIntent());
        bookTheScheduledProposal(map);
        assertEquals(List.of(slot / 1000), backend.get().getScheduledRideOpenings(riderId));
    }

    /** A trip type for the slot handed on, then the prescheduled proposal booked. */
    private void bookTheScheduledProposal(MapActivity map) {
        BackendRule.waitFor("the trip types", () -> ShadowDialog.getLatestDialog() instanceof TripTypeListDialog);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lstScrollContainer)).getChildAt(0).performClick();
        BackendRule.waitFor("the prescheduled proposal", () -> map.proposalController.isProposalShown()
                && backend.get().getRequestedPaths().contains("/ops/rider/proposal/prescheduled/recurring/validate"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the panel's switch to the proposal
        map.findViewById(R.id.describe_proposal_layout).findViewById(R.id.confirm_proposal_button).performClick();
        BackendRule.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof PreScheduleConfirmationDialog);
    }

    /** The rider's finger lets the wheel settle where it stands. */
    private static void settle(View wheel) {
        // Down and up at the same point, one second apart, give the wheel no movement and no fling
        // to scroll on.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
