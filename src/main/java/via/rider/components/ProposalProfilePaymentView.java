/*
 * Shows a ride proposal's rider profile and payment method. This covers the profile name and icon,
 * the payment method name, info and logos, and the labels for paying with a method or being paid
 * by someone else. Callers drive the view entirely through setters that change the visibility,
 * text, images and click listeners of child views bound once in bindViews. The alignment of the
 * card icons depends on two pieces of state: whether the profile block is visible and whether the
 * scheduler button is shown. Both setProfileVisible and setSchedulerButtonVisible recompute it, so
 * the result is the same whichever one runs last.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import dc.micro_transit.R;

import via.rider.components.map.BaseAddressView;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.ProfilePaymentUtils;

public class ProposalProfilePaymentView extends BaseAddressView {

    private static final ViaLogger logger = ViaLogger.getLogger(ProposalProfilePaymentView.class);

    private CustomTextView name;
    private CustomTextView paymentMethodName;
    private CustomTextView paymentMethodInfo;
    private CustomTextView payingWithLabel;
    private CustomTextView paidByLabel;
    private View divider;

    private ImageView icon;
    private ImageView progressIcon;
    private ImageView primaryPaymentLogo;
    private ImageView secondaryPaymentLogo;
    private ImageView paymentMethodsProgress;

    private LinearLayout cardIconsHolder;
    private LinearLayout container;
    private RelativeLayout paymentMethodLayout;

    public ProposalProfilePaymentView(Context context) {
        super(context);
    }

    public ProposalProfilePaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProposalProfilePaymentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProposalProfilePaymentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Names the layout whose children bindViews looks up.
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.proposal_payment_component;
    }

    @Override
    protected void bindViews() {
        // The findViewById calls below need the layout already inflated, so this binding must run
        // after inflation.
        super.bindViews();

        container = findViewById(R.id.llProposalProfile);

        name = findViewById(R.id.tvProposalProfileName);
        icon = findViewById(R.id.ivProposalProfileIcon);
        progressIcon = findViewById(R.id.ivProposalProfileProgress);

        paymentMethodLayout = findViewById(R.id.rlProposalPaymentMethod);
        cardIconsHolder = findViewById(R.id.rlProposalPaymentCardIconsHolder);
        paymentMethodName = findViewById(R.id.tvProposalPaymentMethodName);
        paymentMethodInfo = findViewById(R.id.tvProposalPaymentMethodInfo);
        primaryPaymentLogo = findViewById(R.id.ivProposalPaymentMethodLogo);
        secondaryPaymentLogo = findViewById(R.id.ivProposalAdditionalPaymentMethodLogo);
        paymentMethodsProgress = findViewById(R.id.ivProposalPaymentMethodsProgress);
        payingWithLabel = findViewById(R.id.tvProposalPayingWithLabel);
        paidByLabel = findViewById(R.id.tvProposalPaidByLabel);
        divider = findViewById(R.id.divider);
        divider.setVisibility(GONE);
    }

    public void setPayingWithLabel(boolean scheduleMode, @Nullable PaymentMethodType paymentMethodType) {
        // Google Pay gets its own title, while any other type or null gets the generic one. The
        // label shows only in schedule mode, whatever its text.
        payingWithLabel.setText((paymentMethodType != null && PaymentMethodType.GOOGLE_PAY.equals(paymentMethodType))
                ? R.string.proposal_paying_with_gpay_title : R.string.proposal_paying_with_title);
        payingWithLabel.setVisibility(scheduleMode ? VISIBLE : GONE);
    }

    public void setPaymentMethodsProgressVisible(boolean visible){
        paymentMethodsProgress.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setProfileVisible(boolean visible){
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
        // With the profile shown, the payment row's content is pushed to the end beside it; with
        // the profile hidden, the content starts at the beginning.
        paymentMethodLayout.setGravity(visible ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.START | Gravity.CENTER_VERTICAL);
        // The icons align to the right edge only when neither the profile nor the scheduler button
        // is shown.
        setCardIconsShouldAlignRight(!visible && !isSchedulerButtonShown());
    }

    public void setProgressVisible(boolean visible){
        progressIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPaidByMode(boolean paidBy) {
        // Paid-by mode swaps the payment method row for the paid-by label, so after this call
        // exactly one of the two is visible.
        paymentMethodLayout.setVisibility(paidBy ? GONE : VISIBLE);
        paidByLabel.setVisibility(paidBy ? VISIBLE : GONE);
    }

    public void setCardIconsShouldAlignRight(boolean alignRight){
        // The cast requires cardIconsHolder to sit in a RelativeLayout.
        RelativeLayout.LayoutParams cardIconsParams = (RelativeLayout.LayoutParams) cardIconsHolder.getLayoutParams();
        if (alignRight){
            // ALIGN_PARENT_END and END_OF are swapped so that only one horizontal anchor is active
            // at a time. setLayoutParams then applies the change.
            cardIconsParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            cardIconsParams.removeRule(RelativeLayout.END_OF);
        }
        else{
            cardIconsParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            // Otherwise the icons sit just after the paying-with label.
            cardIconsParams.addRule(RelativeLayout.END_OF, R.id.tvProposalPayingWithLabel);
        }
        cardIconsHolder.setLayoutParams(cardIconsParams);
    }

    public void setPaymentMethodClickListener(OnClickListener clickListener){
        paymentMethodLayout.setOnClickListener(clickListener);
    }

    public void setPaymentMethodInfo(@Nullable String info){
        paymentMethodInfo.setText(info);
    }

    public void setPaymentMethodInfoVisible(boolean visible){
        paymentMethodInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPaymentMethodName(@Nullable String name){
        paymentMethodName.setText(name);
    }

    public void setPaymentMethodNameVisible(boolean visible){
        paymentMethodName.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPrimaryPaymentLogoVisible(boolean visible){
        primaryPaymentLogo.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPrimaryPaymentMethodLogo(@DrawableRes int iconRes){
        primaryPaymentLogo.setImageResource(iconRes);
    }

    public void setProfileClickListener(OnClickListener clickListener){
        container.setOnClickListener(clickListener);
    }

    public void setProfileIcon(@DrawableRes int iconRes){
        icon.setImageResource(iconRes);
    }

    public void setProfileName(@Nullable String name){
        this.name.setText(name);
        ProfilePaymentUtils.tagProfileNameView(this.name);
    }

    public void setSchedulerButtonVisible(boolean visible){
        // The scheduler button's visibility is stored only as this row's weight: 0 when the button
        // is shown, 1 when the row should fill the free width. For example, hiding the button
        // while the profile is GONE sets weight 1 and aligns the icons right.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) paymentMethodLayout.getLayoutParams();
        params.weight = visible ? 0 : 1;
        paymentMethodLayout.setLayoutParams(params);
        setCardIconsShouldAlignRight(!visible && container.getVisibility() != VISIBLE);
    }

    public void setSecondaryPaymentLogoVisible(boolean visible){
        secondaryPaymentLogo.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSecondaryPaymentMethodLogo(@DrawableRes int iconRes){
        secondaryPaymentLogo.setImageResource(iconRes);
    }

    private boolean isSchedulerButtonShown(){
        // Reads the shown state back from the weight that setSchedulerButtonVisible sets. Any
        // weight other than exactly 0 counts as hidden.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) paymentMethodLayout.getLayoutParams();
        return params.weight == 0f;
    }
}
