/*
 * Shows the series choice on the shared message layout. Only the title row is used, and it carries
 * the message, along with two buttons and a close icon. Each button dismisses and then calls two
 * listener methods in a fixed order, edit before cancel. The listener's defaults are empty, so
 * only the methods a caller overrides have any effect. The close icon dismisses without telling
 * the listener.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import via.rider.infra.R;
import via.rider.infra.dialog.BaseDialog;

/**
 * Asks whether a change (an edit or a cancellation) applies to the one ride or to every ride of
 * its series. The "all" button reports onEditAllRides and onCancelAll, the "only this ride"
 * button onEditSingleRide and onCancelSingle; each caller implements the pair it needs. An icon
 * of 0 shows none.
 */
public class EditSeriesDialog extends BaseDialog {

    /**
     * Every method has an empty default, so an implementer overrides only the single-or-all pair
     * for its own flow and the other calls do nothing.
     */
    public interface EditSeriesListener {
        default void onEditSingleRide() {
        }

        default void onEditAllRides() {
        }

        default void onCancelSingle() {
        }

        default void onCancelAll() {
        }
    }

    private final EditSeriesListener listener;
    private final String message;
    private final String allText;
    private final String singleText;
    /**
     * A value of 0 means no icon. Any other value is set on the icon view, which is then made
     * visible.
     */
    @DrawableRes
    private final int iconRes;

    public EditSeriesDialog(@NonNull Activity activity, @NonNull EditSeriesListener listener, String message,
                            String allText, String singleText, @DrawableRes int iconRes) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.listener = listener;
        this.message = message;
        this.allText = allText;
        this.singleText = singleText;
        this.iconRes = iconRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dc.micro_transit.R.layout.dialog_message);
        if (iconRes != 0) {
            ImageView icon = findViewById(dc.micro_transit.R.id.ivDialogIcon);
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        }
        ImageView close = findViewById(dc.micro_transit.R.id.ivDialogClose);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(v -> dismiss());
        ((TextView) findViewById(dc.micro_transit.R.id.tvDialogTitle)).setText(message);
        // The subtitle and body are hidden because the whole question is in the title row.
        findViewById(dc.micro_transit.R.id.tvDialogSubtitle).setVisibility(View.GONE);
        findViewById(dc.micro_transit.R.id.tvDialogBody).setVisibility(View.GONE);
        Button all = findViewById(dc.micro_transit.R.id.btnDialogPositive);
        all.setText(allText);
        // For a listener that overrides both methods, onEditAllRides runs before onCancelAll.
        all.setOnClickListener(v -> {
            dismiss();
            listener.onEditAllRides();
            listener.onCancelAll();
        });
        Button single = findViewById(dc.micro_transit.R.id.btnDialogNegative);
        single.setText(singleText);
        single.setOnClickListener(v -> {
            dismiss();
            listener.onEditSingleRide();
            listener.onCancelSingle();
        });
    }
}
