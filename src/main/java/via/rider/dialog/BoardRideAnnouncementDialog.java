/*
 * Configures the shared announcement dialog for the board-ride case. The constructor passes the
 * BOARD_RIDE type, the activity, the announcement and the callback to AnnouncementDialog2, and
 * getLayoutResId supplies the passengers announcement layout.
 */
package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import dc.micro_transit.R;

import via.rider.infra.entity.announcement.Announcement;

public class BoardRideAnnouncementDialog extends AnnouncementDialog2 {
    public BoardRideAnnouncementDialog(@NonNull Activity activity, Announcement announcement, AnnouncementDialog2.AnnouncementCallback listener) {
        super(activity, AnnouncementDialog2.AnnouncementType.BOARD_RIDE, announcement, listener);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.passengers_announcement_dialog;
    }
}
