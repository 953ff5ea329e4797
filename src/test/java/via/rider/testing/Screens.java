/*
 * Helpers that move a Robolectric test from screen to screen. Each screen change waits through
 * BackendRule.waitFor on the shadow's next started activity, which is then consumed. Fields are
 * filled by setting text, alerts are found as the latest showing dialog, and buttons are clicked
 * directly. row forces a RecyclerView through layout until the wanted row is bound.
 */
package via.rider.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import dc.micro_transit.R;

/** Steps a test takes through the app's screens as a rider would. */
public final class Screens {

    private Screens() {
    }

    /** Waits for {@code from} to start an activity, checks that it is {@code cls} and starts it. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Builds the activity with the checked intent and runs it through setup.
        return Robolectric.buildActivity(cls, nextIntent(from, cls)).setup().get();
    }

    /** Waits for {@code from} to start an activity and checks that it is {@code cls}. */
    public static Intent nextIntent(Activity from, Class<? extends Activity> cls) {
        BackendRule.waitFor(cls.getSimpleName() + " to start", () -> shadowOf(from).peekNextStartedActivity() != null);
        // Consumed here, so a later call waits for a newly started activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Full class names are compared; starting any other activity fails the test.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Types text into the field with this id. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Types the SMS code digit by digit into its boxes, then taps Next. */
    public static void enterCode(Activity verify, String code) {
        // Unlike PhoneScreenTest's touch, Next is clicked directly, with no check that it is
        // visible or uncovered.
        typeCode(verify, code);
        verify.findViewById(R.id.btnNext).performClick();
    }

    /** Types the SMS code digit by digit into its boxes. */
    public static void typeCode(Activity verify, String code) {
        // One box per character, tagged by index from 0, so the code must not have more characters
        // than the view has boxes.
        View input = verify.findViewById(R.id.inputCodeView);
        for (int i = 0; i < code.length(); i++) {
            ((TextView) input.findViewWithTag("autoEtCodeChar_" + i)).setText(code.substring(i, i + 1));
        }
    }

    /** Waits for the app's alert (DialogUtils shows androidx AlertDialogs) and returns it. */
    public static AlertDialog dialog() {
        // Both conditions are needed: a dialog of another type, or one already dismissed, is not
        // returned.
        BackendRule.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The message of the alert shown. */
    public static String dialogMessage() {
        // android.R.id.message is the view that holds an AlertDialog's message text.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for the app's alert and presses one of its buttons (DialogInterface.BUTTON_...). */
    public static void pressInDialog(int button) {
        // The constant is, for example, DialogInterface.BUTTON_POSITIVE.
        dialog().getButton(button).performClick();
        // The dialog hands the click to its listener through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row view at this position of a list, laying the list out (a screen-sized frame) until it is there. */
    public static View row(RecyclerView list, int position) {
        BackendRule.waitFor("row " + position + " of the list", () -> {
            // Each poll measures and lays out the list at 1080 by 1920 px, so the RecyclerView
            // binds the rows that fit in that frame; a row that would lie below it is never bound.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getAdapter() != null && list.findViewHolderForAdapterPosition(position) != null;
        });
        // The wait has already ensured the holder exists at this position.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
