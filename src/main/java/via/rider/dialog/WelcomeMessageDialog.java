/*
 * Shows the message in the body row of the shared message layout, with the title, subtitle and
 * second button hidden. The close listener is tied to the dialog's dismiss event rather than to
 * the button, so it also runs when the dialog is dismissed in any other way.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.infra.R;
import via.rider.infra.dialog.BaseDialog;

/**
 * Shows the server's welcome message with a "got it" button; the close listener runs once the
 * dialog is closed, however that happens.
 */
public class WelcomeMessageDialog extends BaseDialog {

    public interface OnCloseListener {
        void onClosed();
    }

    private final String message;
    @Nullable
    private final OnCloseListener closeListener;

    public WelcomeMessageDialog(@NonNull Activity activity, String message, @Nullable OnCloseListener closeListener) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.message = message;
        this.closeListener = closeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dc.micro_transit.R.layout.dialog_message);
        findViewById(dc.micro_transit.R.id.tvDialogTitle).setVisibility(View.GONE);
        findViewById(dc.micro_transit.R.id.tvDialogSubtitle).setVisibility(View.GONE);
        ((TextView) findViewById(dc.micro_transit.R.id.tvDialogBody)).setText(message);
        Button gotIt = findViewById(dc.micro_transit.R.id.btnDialogPositive);
        gotIt.setText(R.string.got_it);
        // Only dismisses; the close listener is reached through the dismiss listener set below.
        gotIt.setOnClickListener(v -> dismiss());
        findViewById(dc.micro_transit.R.id.btnDialogNegative).setVisibility(View.GONE);
        // Set in onCreate, so it replaces any dismiss listener attached before the dialog was
        // first shown. A null close listener makes dismissal silent.
        setOnDismissListener(dialog -> {
            if (closeListener != null) {
                closeListener.onClosed();
            }
        });
    }
}
