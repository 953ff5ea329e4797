/*
 * Shows a notice about a public transport connection that the rider cannot cancel. It fills the
 * views inherited from BaseSelectionDialog with a bus station icon, a fixed title, the formatted
 * line and pickup station, a free message and a got-it action button. The listener is stored in
 * the inherited field for the base class to use.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.frontend.ride.model.PublicTransportInfo;
import via.rider.infra.R;

public class PublicTransportDialog extends BaseSelectionDialog {

    private PublicTransportInfo publicTransportInfo;
    private String message;

    public PublicTransportDialog(@NonNull Activity activity,
                                 PublicTransportInfo publicTransportInfo,
                                 String message,
                                 @Nullable BaseSelectionDialog.PoiSelectionListener listener) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.publicTransportInfo = publicTransportInfo;
        this.message = message;
        this.listener = listener;
    }

    @Override
    public void populateViews() {
        // The line and details views are made visible even when no transport info is given; their
        // text then stays as the layout defines it.
        lineIdText.setVisibility(View.VISIBLE);
        detailsView.setVisibility(View.VISIBLE);
        iconImage.setImageResource(dc.micro_transit.R.drawable.ic_bus_station_popup_icon);
        titleText.setText(mActivity.getString(dc.micro_transit.R.string.public_transport_dialog_title));
        actionButton.setText(mActivity.getString(via.rider.infra.R.string.got_it));

        // Each value is formatted into its string resource only when present; null info or an
        // empty id leaves that text untouched.
        if(publicTransportInfo != null) {
            if(!TextUtils.isEmpty(publicTransportInfo.getLineId())) {
                this.lineIdText.setText(mActivity.getString(dc.micro_transit.R.string.public_transport_line_id, publicTransportInfo.getLineId()));
            }

            if(!TextUtils.isEmpty(publicTransportInfo.getPickupStationId())) {
                this.stationText.setText(mActivity.getString(dc.micro_transit.R.string.public_transport_bus_station, publicTransportInfo.getPickupStationId()));
            }
        }

        messageText.setText(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps cannot close this dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
