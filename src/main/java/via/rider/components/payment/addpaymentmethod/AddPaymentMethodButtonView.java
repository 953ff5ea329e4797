/*
 * Builds the button that starts adding one payment method from a PaymentMethodOption. Its
 * background, logo, label and label color all come from PaymentMethodResources, and a click
 * reports the option's payment method type to an optional callback.
 */
package via.rider.components.payment.addpaymentmethod;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import dc.micro_transit.R;

import via.rider.components.CustomTextView;
import via.rider.frontend.model.billing.PaymentMethodOption;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;

/**
 * Add new payment method button.
 */
public class AddPaymentMethodButtonView extends LinearLayout {

    private LinearLayout buttonContainer;
    private ImageView logoView;
    private CustomTextView textView;
    private static final ViaLogger logger = ViaLogger.getLogger(AddPaymentMethodButtonView.class);
    /**
     * Inflates the layout first, so the setters below can reach the child views.
     */
    public AddPaymentMethodButtonView(@NonNull Context context,
                                      AttributeSet attrs,
                                      int defStyleAttr,
                                      int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * The view's tag is set to the payment method type's enum name. With a null callback a click
     * is still consumed, but nothing happens.
     */
    public AddPaymentMethodButtonView(@NonNull Context context,
                                      @NonNull PaymentMethodOption method,
                                      @Nullable ActionCallback<PaymentMethodType> methodSelectedCallback) {
        this(context, null, 0, 0);
        setOnClickListener(view -> {
            if (methodSelectedCallback != null) {
                methodSelectedCallback.call(method.getPaymentMethodType());
            }
        });
        setTag(method.getPaymentMethodType().name());
        setPaymentMethod(method);
    }

    public void setPaymentMethod(@NonNull PaymentMethodOption methodOption) {
        methodOption.getPaymentMethodType();
        setButtonBackground(PaymentMethodResources.getButtonBackground(methodOption));
        setPaymentMethodLogo(PaymentMethodResources.getPaymentLogo(methodOption));
        setButtonText(PaymentMethodResources.getPaymentMethodName(methodOption),
                PaymentMethodResources.getPaymentMethodColor(methodOption));
    }

    /**
     * The label is hidden when the text is null or empty or the color resource is 0; both are
     * needed to show it.
     */
    public void setButtonText(@Nullable String buttonText, @ColorRes int color) {
        if (TextUtils.isEmpty(buttonText) || color == 0) {
            textView.setVisibility(GONE);
        } else {
            textView.setText(buttonText);
            textView.setTextColor(ContextCompat.getColor(getContext(), color));
            textView.setVisibility(VISIBLE);
        }
    }

    /**
     * A resource of 0 leaves the current background unchanged.
     */
    public void setButtonBackground(@DrawableRes int res) {
        if (res != 0) {
            buttonContainer.setBackgroundResource(res);
        }
    }

    /**
     * A resource of 0 sets the logo to GONE rather than clearing it, so it takes no space in the
     * layout.
     */
    public void setPaymentMethodLogo(@DrawableRes int res) {
        if (res != 0) {
            logoView.setImageResource(res);
            logoView.setVisibility(VISIBLE);
        } else {
            logoView.setVisibility(GONE);
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.add_payment_method_button, this);
        buttonContainer = findViewById(R.id.llAddPmButton);
        logoView = findViewById(R.id.ivAddPmLogo);
        textView = findViewById(R.id.tvAddPmText);
    }
}
