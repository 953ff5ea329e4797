package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import dc.micro_transit.R;

/**
 * The compact profile and payment chip shown in the map toolbar: the active profile's name and
 * the payment card icon.
 */
public class ToolbarProfilePaymentView extends BaseProfilePaymentView {

    public ToolbarProfilePaymentView(Context context) {
        super(context);
    }

    public ToolbarProfilePaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarProfilePaymentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ToolbarProfilePaymentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutResourceId() {
        // Layout resource for this chip, handed to BaseProfilePaymentView.
        return R.layout.payment_component;
    }

    public void setProfileNameVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the chip narrows when the name is hidden.
        profileNameView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows the payment part (card icon) next to the profile name.
     */
    public void showCardLayout() {
        paymentMethodView.setVisibility(VISIBLE);
        creditCardIcon.setVisibility(VISIBLE);
        // Showing the card part also forces the name visible, whatever setProfileNameVisible set
        // before.
        setProfileNameVisible(true);
    }

    /**
     * Lays the chip out again after its texts or icons changed size.
     */
    public void refreshLayout() {
        // requestLayout re-measures after a size change; invalidate redraws even when the size
        // stays the same.
        requestLayout();
        invalidate();
    }
}
