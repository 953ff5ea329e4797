package via.rider.util;

import android.app.Activity;
import android.widget.Toast;

public class MessageUtils {

    /**
     * Shows a short message as a long toast; nothing is shown when the activity is finishing.
     */
    public static void showMessage(Activity activity, String message) {
        // A null activity is skipped as well, so callers need not check it.
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }
}
