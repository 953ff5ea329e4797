/*
 * Covers two ways a booked ride becomes boarded: the board button on the accepted-ride sheet, and
 * a code typed into the manual-entry boxes of the scan popup. Each test books through RideFixture
 * and opens the map once a given control is visible. It then polls the backend until the latest
 * ride status reads BOARDED. The code test first types a wrong code and confirms the failure
 * dialog.
 */
package via.rider.controllers;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import dc.micro_transit.R;
import via.rider.activities.MapActivity;
import via.rider.components.verification.InputCodeView;
import via.rider.testing.AppDialogs;
import via.rider.testing.BackendRule;
import via.rider.testing.RideFixture;

/**
 * The rider taps "I'm on board" on the accepted ride, or types the van's code in the scan
 * popup; the ride becomes boarded.
 */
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

    @Test
    public void theVansCodeTypedInBoardsTheRideAndAWrongOneIsRefused() {
        RideFixture rider = RideFixture.loggedInRider(backend.get());
        // The expected code is the ride id modulo 10000. A ride id of 123456 gives 3456, and
        // 100042 gives 42, which is typed as two digits.
        long code = rider.bookRide().at("/ride_details/ride_id").asLong() % 10000; // the van's QR code
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MapActivity map = RideFixture.startMap("the scan button", m -> m.findViewById(R.id.flScanLayout).isShown());
        map.findViewById(R.id.flScanLayout).performClick();
        ViewGroup scan = map.findViewById(R.id.qrScanView);
        BackendRule.waitFor("the scan popup", scan::isShown);
        // The manual-entry link is matched by its text among the popup's direct children only, and
        // every match is clicked.
        for (int i = 0; i < scan.getChildCount(); i++) {
            View child = scan.getChildAt(i);
            if (child instanceof TextView && map.getString(R.string.qr_scan_enter_manually).equals(((TextView) child).getText().toString())) {
                child.performClick();
            }
        }
        InputCodeView input = map.findViewById(R.id.qrEnterManuallyView).findViewById(R.id.inputCodeView);
        BackendRule.waitFor("the code boxes", input::isShown);

        // (code + 1) % 10000 always differs from code, with 9999 wrapping to 0, so this input is
        // always wrong.
        type(input, String.valueOf((code + 1) % 10000));
        AppDialogs.confirm(map.getString(R.string.qr_scan_fail));
        type(input, String.valueOf(code));
        BackendRule.waitFor("the ride to be boarded", () -> {
            // Each poll advances the main looper by half a second, so the success animation can
            // finish before the status is read.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the success animation plays first
            return "BOARDED".equals(backend.get().getLatestRideStatus(rider.rider.getId()));
        });
    }

    private static void type(InputCodeView input, String code) {
        // Writes one character per box, the box for index i being the one tagged autoEtCodeChar_
        // followed by i, starting at 0.
        for (int i = 0; i < code.length(); i++) {
            ((TextView) input.findViewWithTag("autoEtCodeChar_" + i)).setText(code.substring(i, i + 1));
        }
    }
}
