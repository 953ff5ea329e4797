package via.rider.util;

import android.app.Activity;

import androidx.annotation.Nullable;

import via.rider.dialog.AnnouncementDialog2;
import via.rider.infra.frontend.error.APIError;

/**
 * This forwards to AnnouncementHandler, so both entry points show the same announcement and return
 * the same result.
 */
public class ApiErrorUtils {

    /**
     * Handles an error that carries a server announcement by showing it; false when the error has
     * none and the caller shows its own error dialog.
     */
    public static boolean handleApiError(Activity activity, APIError error,
                                         @Nullable AnnouncementDialog2.AnnouncementCallback callback) {
        return AnnouncementHandler.handleApiError(activity, error, callback);
    }
}
