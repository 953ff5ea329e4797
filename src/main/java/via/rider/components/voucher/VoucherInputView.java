/*
 * A vertical input block for a voucher or promo code, with an optional purchase link under the
 * field. setPaymentMethodInfo sets whether the link shows and which hint the field uses. It also
 * keeps the option so the link click can read its purchase link later. Typed text goes through a
 * watcher to the code-change callback, and the field content can be read or replaced directly.
 */
package via.rider.components.voucher;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import dc.micro_transit.R;

import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.components.ClickListener;
import via.rider.frontend.model.billing.PaymentMethodOption;
import via.rider.infra.interfaces.ActionCallback;

public class VoucherInputView extends LinearLayout {

    // Views
    private CustomEditText voucherInputField;
    private CustomTextView purchaseLinkView;
    /**
     * Read at click time, so a later setPaymentMethodInfo changes the link that an
     * already-installed click listener reports.
     */
    private PaymentMethodOption paymentMethodInfo;

    // Callbacks
    @Nullable
    private ActionCallback<String> codeChangeListener;

    public VoucherInputView(Context context) {
        this(context, null);
    }

    public VoucherInputView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoucherInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VoucherInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // Inflates into this view, and sets vertical stacking and match-parent width with
        // wrap-content height.
        inflate(getContext(), R.layout.voucher_input_code_layout, this);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        voucherInputField = findViewById(R.id.etVoucherInput);
        ImageView scissorsImageView = findViewById(R.id.ivVoucherScissors);
        purchaseLinkView = findViewById(R.id.tvGoToVoucherPurchase);

        // Registered once. It reads codeChangeListener on each event, so a listener set or
        // replaced later takes effect, and a null one is skipped.
        voucherInputField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (codeChangeListener != null) {
                    // The callback receives the whole current text, not just the changed span.
                    codeChangeListener.call(charSequence.toString());
                }
            }
        });

    }

    public void setVoucherLinkClickListener(@Nullable final ActionCallback<String> linkCallback) {
        // Each call replaces the link's click listener; a null callback leaves the link clickable
        // but silent.
        purchaseLinkView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (linkCallback != null) {
                    // With no payment info the callback gets an empty string; otherwise it gets
                    // the option's purchase link as stored.
                    linkCallback.call(paymentMethodInfo != null ? paymentMethodInfo.getPurchaseLink() : "");
                }
            }
        });
    }

    public VoucherInputView setPaymentMethodInfo(@Nullable PaymentMethodOption paymentMethodInfo) {
        this.paymentMethodInfo = paymentMethodInfo;
        // The link shows only when the info exists and both the link and its text are non-empty.
        // Otherwise it is GONE.
        if (paymentMethodInfo == null || TextUtils.isEmpty(paymentMethodInfo.getPurchaseLink()) || TextUtils.isEmpty(paymentMethodInfo.getPurchaseLinkText())) {
            purchaseLinkView.setVisibility(GONE);
        } else {
            purchaseLinkView.setText(paymentMethodInfo.getPurchaseLinkText());
            purchaseLinkView.setVisibility(VISIBLE);
        }

        // A null option or an empty placeholder falls back to the default promo-code hint string.
        final boolean usePromoCodeHint = paymentMethodInfo == null || TextUtils.isEmpty(paymentMethodInfo.getPromoCodeFieldPlaceholder());
        voucherInputField.setHint(usePromoCodeHint ?
                getContext().getString(R.string.promo_code_hint) //Default
                : paymentMethodInfo.getPromoCodeFieldPlaceholder());

        return this;
    }

    public PaymentMethodOption getPaymentMethodInfo() {
        return paymentMethodInfo;
    }

    public void focusVoucherInput() {
        voucherInputField.requestFocus();
    }

    public String getVoucherCode() {
        return voucherInputField.getText().toString();
    }


    public void setCodeChangeListener(@Nullable ActionCallback<String> codeChangeListener) {
        this.codeChangeListener = codeChangeListener;
    }

    public void setOnEditorActionListener(@Nullable final TextView.OnEditorActionListener onEditorActionListener) {
        voucherInputField.setOnEditorActionListener(onEditorActionListener);
    }

    public void setVoucherCode(String voucherCode) {
        // setText fires the text watcher, so codeChangeListener also receives this value.
        voucherInputField.setText(voucherCode);
    }
}
