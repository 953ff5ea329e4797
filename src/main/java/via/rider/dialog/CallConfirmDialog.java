/*
 * Fills the shared message layout as a call prompt. The title names the ride supplier when one is
 * given, the subtitle shows the number inside a formatted string, and the body text is cleared.
 * The call button dismisses and then passes the stored number to the callback. Cancel only
 * dismisses.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.frontend.ride.model.RideSupplier;
import via.rider.infra.R;
import via.rider.infra.dialog.BaseDialog;
import via.rider.infra.interfaces.ActionCallback;

/**
 * Asks the rider to confirm calling the driver of the given ride supplier; confirming hands the
 * phone number to the callback.
 */
public class CallConfirmDialog extends BaseDialog {

    private final String phoneNumber;
    @Nullable
    private final RideSupplier rideSupplier;
    /**
     * This must not be null, because the call click invokes it without a check.
     */
    private final ActionCallback<String> callCallback;

    public CallConfirmDialog(@NonNull Activity activity, String phoneNumber, @Nullable RideSupplier rideSupplier,
                             @NonNull ActionCallback<String> callCallback) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.phoneNumber = phoneNumber;
        this.rideSupplier = rideSupplier;
        this.callCallback = callCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dc.micro_transit.R.layout.dialog_message);
        TextView title = findViewById(dc.micro_transit.R.id.tvDialogTitle);
        // With no supplier, the title falls back to the same string the call button uses as its
        // label.
        if (rideSupplier != null) {
            title.setText(rideSupplier.getTextId());
        } else {
            title.setText(R.string.call_driver_positive);
        }
        ((TextView) findViewById(dc.micro_transit.R.id.tvDialogSubtitle)).setText(
                getContext().getString(R.string.generic_call_dialog_text, phoneNumber));
        ((TextView) findViewById(dc.micro_transit.R.id.tvDialogBody)).setText(null);
        Button call = findViewById(dc.micro_transit.R.id.btnDialogPositive);
        call.setText(R.string.call_driver_positive);
        // Dismisses first, so the dialog is already closing when the callback runs.
        call.setOnClickListener(v -> {
            dismiss();
            callCallback.call(phoneNumber);
        });
        Button cancel = findViewById(dc.micro_transit.R.id.btnDialogNegative);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
    }
}
