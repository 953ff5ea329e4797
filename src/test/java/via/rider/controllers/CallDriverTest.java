/*
 * Books a ride, waits until the accepted-ride sheet has a visible call button, and taps it. After
 * the confirmation dialog's positive button, the map must start an ACTION_CALL intent to the
 * backend's number. The backend must also have served the masked-phone path. The recursive shown
 * helper finds the button by its type and visibility.
 */
package via.rider.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dc.micro_transit.R;
import via.rider.activities.MapActivity;
import via.rider.components.CallDriverView;
import via.rider.dialog.CallConfirmDialog;
import via.rider.testing.BackendRule;
import via.rider.testing.RideFixture;

/** The rider taps the call button beside the driver, confirms, and the phone calls the masked number. */
@RunWith(RobolectricTestRunner.class)
public class CallDriverTest {

    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void callButtonAsksThenCallsTheDriversMaskedNumber() {
        // CALL_PHONE is granted first, because ACTION_CALL is a permission-protected action on
        // Android.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        RideFixture rider = RideFixture.loggedInRider(backend.get());
        rider.bookRide();
        MapActivity map = RideFixture.startMap("the call button", m -> callButton(m) != null);

        callButton(map).performClick();
        BackendRule.waitFor("the call question", () -> ShadowDialog.getLatestDialog() instanceof CallConfirmDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();

        // Waits for a started intent that has a data URI, so an intent without data does not end
        // the wait.
        BackendRule.waitFor("the call", () -> shadowOf(map).peekNextStartedActivity() != null
                && shadowOf(map).peekNextStartedActivity().getData() != null);
        Intent call = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15550107001", call.getDataString());
        assertEquals(true, backend.get().getRequestedPaths().contains("/ops/rider/maskedphone"));
    }

    /** The call button beside the driver's photo that is on screen (the sheet holds two driver rows). */
    private static View callButton(MapActivity map) {
        return shown(map.getAcceptedProposalController().getView());
    }

    private static View shown(View view) {
        // A CallDriverView that is not shown is still searched inside. The depth-first walk
        // returns the first visible one in child order, and null if none is found.
        if (view instanceof CallDriverView && view.isShown()) {
            return view;
        }
        // The instanceof check in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
