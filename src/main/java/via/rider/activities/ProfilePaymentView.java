/*
 * Payment section of the profile screen, built on BaseProfilePaymentView. It inflates
 * payment_component, binds its own text views after the base binding, and lets callers switch
 * between showing a corporate card name and showing the user's card info and name. Collapsing the
 * profile stretches the payment content to the parent's width, and expanding wraps it to its
 * content. bindViews must have run before any setter, because each setter dereferences a bound
 * view.
 */
package via.rider.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import dc.micro_transit.R;

import via.rider.components.BaseProfilePaymentView;
import via.rider.components.CustomTextView;

public class ProfilePaymentView extends BaseProfilePaymentView {

    private CustomTextView creditCardInfoView;
    private CustomTextView corporateCCNameView;
    private CustomTextView creditCardNameView;
    private View paymentContentView;

    public ProfilePaymentView(Context context) {
        super(context);
    }

    public ProfilePaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfilePaymentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProfilePaymentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        creditCardInfoView = findViewById(R.id.tvProfileCCInfo);
        corporateCCNameView = findViewById(R.id.tvCCName);
        paymentContentView = findViewById(R.id.flPaymentContent);
        creditCardNameView = findViewById(R.id.tvProfileCCName);
    }

    @Override
    public void setProfileCollapsed(boolean collapsed) {
        super.setProfileCollapsed(collapsed);
        // The width is changed on the existing LayoutParams object, and it takes effect when the
        // view is next laid out.
        if (collapsed) {
            paymentContentView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            paymentContentView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    public void updateCardVisibility(boolean hiddenCCNumbers, boolean shouldDisplayUserCardName) {
        // Example: hiddenCCNumbers=true shows only the corporate name, whatever
        // shouldDisplayUserCardName is. false with shouldDisplayUserCardName=true shows the card
        // info and the user's card name.
        corporateCCNameView.setVisibility(hiddenCCNumbers ? View.VISIBLE : View.GONE);
        creditCardNameView.setVisibility((shouldDisplayUserCardName && !hiddenCCNumbers) ? View.VISIBLE : View.GONE);
        creditCardInfoView.setVisibility(hiddenCCNumbers ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets only the name's visibility; a later updateCardVisibility call recomputes it from its
     * flags.
     */
    public void setCreditCardNameVisible(boolean visible) {
        creditCardNameView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCorporateCCName(@Nullable String creditCardInfoView) {
        this.corporateCCNameView.setText(creditCardInfoView);
    }

    /**
     * creditCardIcon is inherited from BaseProfilePaymentView. It takes a View visibility constant
     * such as View.GONE.
     */
    public void setCreditCardIconVisibility(int visibility) {
        this.creditCardIcon.setVisibility(visibility);
    }

    public void setCreditCardInfo(@Nullable String creditCardInfo) {
        this.creditCardInfoView.setText(creditCardInfo);
    }

    public void setCreditCardName(@Nullable String creditCardName) {
        this.creditCardNameView.setText(creditCardName);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.payment_component;
    }
}
