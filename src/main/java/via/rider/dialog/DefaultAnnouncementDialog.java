/*
 * Announcement dialog that only picks a layout: the constructor hands all four arguments straight
 * to AnnouncementDialog2, and getLayoutRes supplies the passengers announcement layout resource.
 */
package via.rider.dialog;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import dc.micro_transit.R;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.logging.ViaLogger;

public class DefaultAnnouncementDialog extends AnnouncementDialog2 implements View.OnClickListener{

    private final static ViaLogger logger = ViaLogger.getLogger(DefaultAnnouncementDialog.class);
    public DefaultAnnouncementDialog(@NonNull Activity context, AnnouncementListener listener, Announcement announcement, AnnouncementCallback callback) {
        super(context,listener, announcement, callback);
    }

    /**
     * Returns the same layout as the URL and SSO announcement variants, so all three share one
     * screen design.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.passengers_announcement_dialog;
    }
}
