/*
 * Announcement dialog for QR scan permissions. It keeps all of AnnouncementDialog2's behavior and
 * overrides only the layout it inflates.
 */
package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import dc.micro_transit.R;

import via.rider.infra.entity.announcement.Announcement;

public class QrScanPermissionsDialog extends AnnouncementDialog2 {

    public QrScanPermissionsDialog(@NonNull Activity activity, AnnouncementListener listener, Announcement announcement, AnnouncementCallback callback) {
        super(activity, listener, announcement, callback);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.qr_scan_permissions_announcment_dialog;
    }
}
