package via.rider.util;

import android.app.Activity;
import android.view.View;

import androidx.annotation.Nullable;

import via.rider.dialog.AnnouncementDialog2;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * Shows the announcement a server error carries. Each method answers whether it showed one; when
 * it did not, the caller shows its own error UI.
 */
public class AnnouncementHandler {

    public static boolean handleApiError(Activity activity, APIError error) {
        return handleApiError(activity, error, null);
    }

    public static boolean handleApiError(Activity activity, APIError error,
                                         @Nullable AnnouncementDialog2.AnnouncementCallback callback) {
        // A null error counts as not handled, so the caller shows its own error UI.
        return error != null && showAnnouncement(activity, error.getAnnouncement(), callback, null);
    }

    /**
     * Shows a valid announcement (a body and at least one button), hiding the progress view first.
     */
    public static boolean showAnnouncement(Activity activity, @Nullable Announcement announcement,
                                           @Nullable AnnouncementDialog2.AnnouncementCallback callback,
                                           @Nullable View progressLayout) {
        // Each false here means no dialog was shown. A finishing activity cannot show one, so the
        // caller's own error UI takes over.
        if (activity == null || activity.isFinishing() || announcement == null || !announcement.isValid()) {
            return false;
        }
        // The progress view is hidden only when a dialog will show, so it stays visible for the
        // caller's fallback.
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
        new DefaultAnnouncementDialog(activity, null, announcement, callback).show();
        return true;
    }
}
