package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import dc.micro_transit.R;
import via.rider.components.timepicker.timeslots.RideSchedulePicker;
import via.rider.dialog.EditSeriesDialog;
import via.rider.dialog.PreScheduleConfirmationDialog;
import via.rider.testing.BackendRule;
import via.rider.testing.RideFixture;

/** The upcoming rides list shows a prebooked ride, which the rider cancels, or edits and then cancels. */
@RunWith(RobolectricTestRunner.class)
public class MyNextJourneysTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    /**
     * Held in a field so leaveTheList can stop whatever screen the test opened.
     */
    private ActivityController<MyNextJourneysActivity> screen;

    /**
     * Leaves the list as the rider does (onStop): its once-a-minute refresh runs on its own thread and,
     * left running, would send its heartbeats into later tests.
     */
    @After
    public void leaveTheList() {
        // Null when a test fails before openList, or never opens the list.
        if (screen != null) {
            screen.pause().stop();
        }
    }

    /** The list as MapActivity.openNextJourneys opens it (no proposal shown, no date set), once it shows the ride. */
    private RecyclerView openList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyNextJourneysActivity.class);
        // These extras are read by their full string keys. If a key is renamed in the activity,
        // the extra is silently ignored.
        intent.putExtra("via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA", false);
        intent.putExtra("via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA", "menu");
        screen = Robolectric.buildActivity(MyNextJourneysActivity.class, intent).setup();
        RecyclerView list = screen.get().findViewById(R.id.prescheduledRides);
        // Waits for the cancel control in row 0, not merely a row, so the first row is a bound
        // ride.
        BackendRule.waitFor("the upcoming ride", () -> list.getChildCount() > 0
                && list.getChildAt(0).findViewById(R.id.tvCancelJourney) != null);
        return list;
    }

    @Test
    public void upcomingRideIsListedAndCancelledAfterConfirming() {
        RideFixture rider = RideFixture.loggedInRider(backend.get());
        rider.bookScheduledRide();
        RecyclerView list = openList();
        list.getChildAt(0).findViewById(R.id.tvCancelJourney).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The ride is still booked while the dialog is open, so nothing is cancelled before the
        // rider confirms.
        assertEquals(1, backend.get().getScheduledRideOpenings(rider.rider.getId()).size());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        BackendRule.waitFor("the ride to be cancelled", () -> backend.get().getScheduledRideOpenings(rider.rider.getId()).isEmpty());
    }

    /**
     * Moves the list's first ride to the given opening (s) in the schedule picker, answering "Only this
     * ride" when the picker asks about its series, and hands the picker's result back to the list.
     */
    private static void editFirstRide(RecyclerView list, long opening, boolean ofASeries) {
        list.getChildAt(0).findViewById(R.id.rlEditScheduledRide).performClick();
        // The picker is built from the intent the list started, so it gets the ride the list
        // handed it.
        Intent edit = shadowOf((MyNextJourneysActivity) list.getContext()).getNextStartedActivity();
        SchedulePickerActivity picker = Robolectric.buildActivity(SchedulePickerActivity.class, edit).setup().get();
        BackendRule.waitFor("the timeslots", () -> picker.findViewById(R.id.rlSchedulerView).isShown());
        ((RideSchedulePicker) picker.findViewById(R.id.tpSchedulePicker)).selectDateAndTime(opening * 1000);
        picker.findViewById(R.id.btnSetPickupTime).performClick();
        if (ofASeries) {
            BackendRule.waitFor("the series question", () -> ShadowDialog.getLatestDialog() instanceof EditSeriesDialog);
            // The negative button is the "Only this ride" answer.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogNegative).performClick();
        }

        // the confirmation closed, the list takes the picker's result
        BackendRule.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof PreScheduleConfirmationDialog);
        // The confirmation is dismissed and the looper idled so its callbacks run before the list
        // receives the result.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Results are handed back by hand because Robolectric does not pass them between
        // activities built separately.
        shadowOf((MyNextJourneysActivity) list.getContext()).receiveResult(edit, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editingMovesTheRideToTheNewTimeslot() {
        RideFixture rider = RideFixture.loggedInRider(backend.get());
        rider.bookScheduledRide();
        RecyclerView list = openList();
        // Openings are in seconds, so adding 3600 moves the ride one hour later.
        long later = backend.get().getScheduledRideOpenings(rider.rider.getId()).get(0) + 3600;
        editFirstRide(list, later, false);
        assertEquals(later, (long) backend.get().getScheduledRideOpenings(rider.rider.getId()).get(0));

        // the list holds the edited ride in place of the old one, then cancels it
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.tvCancelJourney).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row's removal is posted to the main looper. Idling inside the wait lets it run, or
        // the count would never change.
        BackendRule.waitFor("the row to go", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return list.getAdapter().getItemCount() == 0;
        });
        assertTrue(backend.get().getScheduledRideOpenings(rider.rider.getId()).isEmpty());
    }

    @Test
    public void editingARideOfASeriesKeepsTheOtherSeriesListed() {
        RideFixture rider = RideFixture.loggedInRider(backend.get());
        rider.bookScheduledSeries(4, "D", System.currentTimeMillis() + 30 * 3600 * 1000); // two daily rides, the first listed
        rider.bookScheduledSeries(6, "OT", 0);
        RecyclerView list = openList();
        // Three rows across both series before the edit, and three after it: the edited ride
        // replaces itself and the other rides stay listed.
        assertEquals(3, list.getAdapter().getItemCount());
        long later = backend.get().getScheduledRideOpenings(rider.rider.getId()).get(0) + 3600;
        editFirstRide(list, later, true);
        // Checked with contains, because the edited ride need not be the first opening once the
        // other series is booked.
        assertTrue(backend.get().getScheduledRideOpenings(rider.rider.getId()).contains(later));
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
