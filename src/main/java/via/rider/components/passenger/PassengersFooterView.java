/*
 * Footer for the passenger sheet: a vertical layout inflated from its own resource that holds a
 * confirm button, whose text the sheet sets from its config.
 */
package via.rider.components.passenger;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dc.micro_transit.R;

import via.rider.components.CustomTextView;
import via.rider.infra.logging.ViaLogger;

public class PassengersFooterView extends LinearLayout {

    private static final ViaLogger logger = ViaLogger.getLogger(PassengersFooterView.class);

    private CustomTextView confirmButton;

    public PassengersFooterView(Context context) {
        this(context, null);
    }

    public PassengersFooterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassengersFooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor ends here, so inflation runs once for each instance.
     */
    public PassengersFooterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        inflate(context, R.layout.change_passengers_bottom_view, this);
        setOrientation(VERTICAL);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.button_padding);
        setPadding(padding, 0, padding, 0);

        // The button is looked up after inflation; setConfirmPassengersText relies on it being set
        // here.
        confirmButton = findViewById(R.id.tvConfirmPassengersBtn);
    }

    public void setConfirmPassengersText(@NonNull String text) {
        confirmButton.setText(text);
    }
}
