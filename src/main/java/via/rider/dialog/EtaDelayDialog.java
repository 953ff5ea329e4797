/*
 * Floating dialog that shows a single message passed in by the caller, with a close icon and a
 * "got it" button that both close it. onCreate inflates the layout, wires the two views to onClick
 * and restyles the button when a ride supplier was given. Every close path goes through
 * dismissIfShowing, which skips dismissal once the owning activity is finishing or the dialog is
 * no longer shown.
 */
package via.rider.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.infra.R;
import via.rider.infra.dialog.BaseDialog;
import via.rider.infra.logging.ViaLogger;

public class EtaDelayDialog extends BaseDialog implements View.OnClickListener{

    private static final ViaLogger logger = ViaLogger.getLogger(EtaDelayDialog.class);

    private Activity activity;
    private ImageView closeIcon;
    private CustomTextView bodyText;
    private CustomButton gotItButton;

    private String message;

    /**
     * Optional and set only by the three-argument constructor; when it stays null, the button
     * keeps the background from the layout.
     */
    private RideSupplier rideSupplier;

    public EtaDelayDialog(@NonNull Activity context, @NonNull String message) {
        super(context, R.style.CustomDialogThemeFloating);
        this.activity = context;
        this.message = message;
    }

    /**
     * Chains to the two-argument constructor first, so the theme, activity and message are set
     * before the supplier is stored.
     */
    public EtaDelayDialog(@NonNull Activity context, @NonNull String message, @NonNull RideSupplier rideSupplier) {
        this(context, message);
        this.rideSupplier = rideSupplier;
    }

    /**
     * Guards dismiss so that a click or cancel arriving while the activity is finishing, or after
     * the dialog has already closed, does nothing.
     */
    public void dismissIfShowing() {
        if (activity != null && !activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the button and the close icon take the same path; clicks on any other view are
        // ignored.
        if((id == dc.micro_transit.R.id.btnGotIt) || (id == dc.micro_transit.R.id.ivCloseIcon)) {
            logger.debug("Close BTN was clicked");
            dismissIfShowing();
        }
    }

    /**
     * Calls on dialog creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dc.micro_transit.R.layout.eta_delay_dialog);

        // Status bar colouring needs API 21 or later, so older devices keep the theme's default.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(activity, dc.micro_transit.R.color.colorPrimary));
        }
        closeIcon = findViewById(dc.micro_transit.R.id.ivCloseIcon);
        closeIcon.setOnClickListener(this);

        gotItButton = findViewById(dc.micro_transit.R.id.btnGotIt);
        gotItButton.setOnClickListener(this);

        // set the button background according to ride supplier
        if (rideSupplier != null) {
            logger.debug("Show ERA dialog for RideSupplier = " + rideSupplier);
            // SHARED_TAXI gets its own button drawable; every other supplier value falls back to
            // the viapass drawable.
            switch (rideSupplier) {
                case SHARED_TAXI:
                    gotItButton.setBackgroundResource(dc.micro_transit.R.drawable.btn_got_it_shared_taxi);
                    break;
                default:
                    gotItButton.setBackgroundResource(dc.micro_transit.R.drawable.btn_got_it_viapass);
                    break;
            }
        }

        bodyText = findViewById(dc.micro_transit.R.id.tvBody);
        bodyText.setText(message);

        // With both outside touches and the back key disabled, the user can close the dialog only
        // through the button or the close icon.
        setCanceledOnTouchOutside(false);

        setCancelable(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                logger.debug("On cancel dialog");
                dismissIfShowing();
            }
        });
    }

    @Override
    public String toString() {
        // Reads isShowing() at the time of the call, so the text reflects the current visibility
        // as well as the stored supplier and message.
        return "EtaDelayDialog{" +
                "mRideSupplier=" + rideSupplier +
                ", mMessageToUser='" + message + '\'' +
                ", isShowing()='" + isShowing() + '\'' +
                '}';
    }
}
