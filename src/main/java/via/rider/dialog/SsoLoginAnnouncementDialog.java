/*
 * Announcement dialog that reports DISMISS as its primary action and OPEN_SSO_LOGIN as its
 * secondary action to AnnouncementDialog2, using the shared passengers announcement layout.
 */
package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import dc.micro_transit.R;

import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

public class SsoLoginAnnouncementDialog extends AnnouncementDialog2 {

    public SsoLoginAnnouncementDialog(@NonNull Activity context, AnnouncementListener listener, Announcement announcement, AnnouncementCallback callback) {
        super(context,listener, announcement, callback);
    }

    @Override
    public AnnouncementButtonAction getPrimaryAction() {
        return AnnouncementButtonAction.DISMISS;
    }

    /**
     * This secondary action is the one value that sets this class apart from the URL variant.
     */
    @Override
    public AnnouncementButtonAction getSecondaryAction() {
        return AnnouncementButtonAction.OPEN_SSO_LOGIN;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.passengers_announcement_dialog;
    }
}
