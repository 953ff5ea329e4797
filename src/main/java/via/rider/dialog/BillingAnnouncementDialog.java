package via.rider.dialog;

import androidx.annotation.NonNull;

import via.rider.activities.ViaRiderActivity;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/**
 * Announcement that a payment method is needed: the primary button leads to billing (the caller's
 * onConfirm), the secondary one cancels.
 */
public class BillingAnnouncementDialog extends AnnouncementDialog2 {

    /**
     * The caller's onConfirm is what leads to billing; this class only fixes the primary action.
     */
    public BillingAnnouncementDialog(@NonNull ViaRiderActivity activity, AnnouncementListener listener,
                                     Announcement announcement, AnnouncementCallback callback) {
        super(activity, listener, announcement, callback);
    }

    /**
     * Whatever action the server gives the first button, the primary never opens a URL; it still
     * calls the callback's onConfirm.
     */
    @Override
    public AnnouncementButtonAction getPrimaryAction() {
        return AnnouncementButtonAction.OPEN_BILLING;
    }
}
