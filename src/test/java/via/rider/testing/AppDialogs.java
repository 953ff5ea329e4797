package via.rider.testing;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.shadows.ShadowDialog;

/** The app's alert dialogs (PermissionDialog, an AppCompat AlertDialog) as a rider sees them. */
public final class AppDialogs {

    /**
     * Static helpers only; no instances.
     */
    private AppDialogs() {
    }

    /** Waits until a dialog showing exactly this message is up and returns it. */
    public static AlertDialog await(String message) {
        AtomicReference<AlertDialog> found = new AtomicReference<>();
        BackendRule.waitFor("a dialog saying \"" + message + "\"", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only AppCompat AlertDialogs match, and the message must be equal, not just
                // contained.
                if (d instanceof AlertDialog && d.isShowing() && message.equals(message((AlertDialog) d))) {
                    found.set((AlertDialog) d);
                    return true;
                }
            }
            return false;
        });
        // waitFor fails on timeout, so this is never null.
        return found.get();
    }

    /** Waits for the dialog with this message and presses its positive button. */
    public static void confirm(String message) {
        await(message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String message(AlertDialog dialog) {
        View view = dialog.findViewById(android.R.id.message);
        // A dialog without a message view gives null, which never equals a message.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }
}
