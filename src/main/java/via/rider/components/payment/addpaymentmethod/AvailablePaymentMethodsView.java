/*
 * Lists the payment methods a rider can add, in one white vertical column. setPaymentMethods
 * splits the options by whether their type is expandable. Expandable credit card and voucher
 * options become ExpandablePaymentMethodView rows wrapping an input form, and non-expandable
 * options become AddPaymentMethodButtonView buttons placed after an "or" delimiter. Tapping a row
 * collapses every other row and toggles its own, and each selection is reported to the
 * PaymentMethodSelectionListener with whether the row ended expanded. Save buttons found in the
 * row forms are gathered so callers can enable, relabel or query them together.
 */
package via.rider.components.payment.addpaymentmethod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import dc.micro_transit.R;

import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import via.rider.components.CustomButton;
import via.rider.components.payment.creditcard.CreditCardView;
import via.rider.components.voucher.VoucherInputView;
import via.rider.frontend.model.billing.PaymentMethodOption;
import via.rider.infra.utils.ListUtils;
import via.rider.util.ProfilePaymentUtils;

public class AvailablePaymentMethodsView extends LinearLayout {

    @Nullable
    private PaymentMethodSelectionListener listener;
    /**
     * Save buttons from every row form that has a btnSave view, in row order; the list starts
     * empty and only grows as rows are added.
     */
    private List<CustomButton> saveButtons;

    public AvailablePaymentMethodsView(@NonNull Context context) {
        this(context, null);
    }

    public AvailablePaymentMethodsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvailablePaymentMethodsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AvailablePaymentMethodsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        setOrientation(VERTICAL);
        saveButtons = new ArrayList<>();
    }

    /**
     * Walks the expandable options in order and builds one row per option that
     * createPaymentMethodView supports, skipping the rest. Skipped options still count in the
     * index and size checks below.
     */
    private void addMethodViews(List<PaymentMethodOption> methods, List<PaymentMethodOption> nonExpandableMethods) {
        if (!ListUtils.isEmpty(methods)) {
            for (int i = 0; i < methods.size(); i++) {
                PaymentMethodOption method = methods.get(i);
                ExpandablePaymentMethodView<? super View> methodView = createPaymentMethodView(method);
                if (methodView != null) {
                    methodView.setPaymentMethodName(ProfilePaymentUtils.getPaymentMethodLabel(method));
                    int darkLogo;
                    int lightLogo;
                    if (method.isGenericPaymentMethod()) {
                        darkLogo = R.drawable.ic_general_payment_icon_dark;
                        lightLogo = R.drawable.ic_general_payment_icon;
                    } else {
                        darkLogo = method.getPaymentMethodType().getPaymentMethodDarkLogo();
                        lightLogo = method.getPaymentMethodType().getPaymentMethodLightLogo();
                    }
                    
                    methodView.setLogos(darkLogo, lightLogo);
                    // The divider sits above every row except the first; the size check is already
                    // implied by i != 0.
                    methodView.setDividerVisibility(i != 0 && methods.size() > 1 ? VISIBLE : GONE);
                    addView(methodView);
                    if (methodView.findViewById(R.id.btnSave) != null) {
                        saveButtons.add((CustomButton) methodView.findViewById(R.id.btnSave));
                    }

                    // A single expandable option with no buttons is expanded with its checkbox
                    // hidden and no click listener, so it stays open. When the options total 3 or
                    // fewer, the first row starts expanded but can be toggled; otherwise every row
                    // starts collapsed. For example, 2 expandable and 1 button option total 3, so
                    // the first row opens; 3 expandable and 1 button total 4, so none do.
                    if (methods.size() == 1 && ListUtils.isEmpty(nonExpandableMethods)) {
                        methodView.setCheckBoxVisibility(GONE);
                        // visible is false, so the row opens at once without animation and the
                        // listener hears (method, true) while setPaymentMethods is still running.
                        methodView.expand(true, false, view -> notifyListener(method, methodView.isExpanded()));
                    } else if (ListUtils.safeSize(methods) + ListUtils.safeSize(nonExpandableMethods) <= 3 &&
                            i == 0) {
                        methodView.setCheckBoxVisibility(VISIBLE);
                        methodView.setOnClickListener(view -> onMethodSelected(methodView, method));
                        methodView.expand(true, false, view -> notifyListener(method, methodView.isExpanded()));
                    } else {
                        methodView.setOnClickListener(view -> onMethodSelected(methodView, method));
                        methodView.setCheckBoxVisibility(VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * The listener is stored before any row is built, because rows that start expanded notify it
     * immediately. New views are appended after any children already present.
     */
    public void setPaymentMethods(@NonNull List<PaymentMethodOption> paymentMethodOptions,
                                  @NonNull PaymentMethodSelectionListener listener) {
        this.listener = listener;
        List<PaymentMethodOption> expandableMethods = filterByExpandable(paymentMethodOptions, true);
        List<PaymentMethodOption> nonExpandableMethods = filterByExpandable(paymentMethodOptions, false);
        addMethodViews(expandableMethods, nonExpandableMethods);
        addNonExpandableMethods(expandableMethods, nonExpandableMethods);
    }

    /**
     * Only credit card and voucher types get a row, and their content view is added as GONE so the
     * row starts collapsed. Returns null for any other type.
     */
    private ExpandablePaymentMethodView<? super View> createPaymentMethodView(@NonNull PaymentMethodOption method) {
        switch (method.getPaymentMethodType()) {
            case CREDIT_CARD:
                return new ExpandablePaymentMethodView<>(new CreditCardView(getContext()), GONE, getContext());
            case VOUCHER:
                return new ExpandablePaymentMethodView<>(new VoucherInputView(getContext()).setPaymentMethodInfo(method), GONE, getContext());
            default:
                return null;
        }
    }

    @Nullable
    public CreditCardView getCreditCardView() {
        // Searches direct children and row contents; null when no credit card row was added.
        View creditCardView = findChildOfType(CreditCardView.class);
        return creditCardView != null ? (CreditCardView) creditCardView : null;
    }

    @Nullable
    public VoucherInputView getVoucherView() {
        View voucherInputView = findChildOfType(VoucherInputView.class);
        return voucherInputView != null ? (VoucherInputView) voucherInputView : null;
    }

    /**
     * The "or" delimiter is added only when expandable rows exist too. Each button reports its
     * option with expanded true, since buttons have no collapsed state.
     */
    private void addNonExpandableMethods(List<PaymentMethodOption> expandableMethods, List<PaymentMethodOption> nonExpandableMethods) {
        if (!ListUtils.isEmpty(nonExpandableMethods)) {
            if (!ListUtils.isEmpty(expandableMethods)) {
                addView(LayoutInflater.from(getContext()).inflate(R.layout.add_payment_method_or_delimiter, null));
            }
            for (PaymentMethodOption paymentMethod : nonExpandableMethods) {
                AddPaymentMethodButtonView button = new AddPaymentMethodButtonView(getContext(), paymentMethod, paymentMethodType -> notifyListener(paymentMethod, true));
                addView(button);
            }
        }
    }

    /**
     * Clicks on the row stay disabled until its toggle callback runs, so a second tap cannot start
     * another toggle midway. Every other row collapses with animation and a null callback, so the
     * listener hears only about the tapped row and its new expanded state.
     */
    private void onMethodSelected(@NonNull ExpandablePaymentMethodView view, @NonNull PaymentMethodOption methodOption) {
        view.setClickable(false);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ExpandablePaymentMethodView && !child.equals(view)) {
                ((ExpandablePaymentMethodView) child).collapse(true, true, null);
            }
        }
        view.toggle(v -> {
            notifyListener(methodOption, view.isExpanded());
            view.setClickable(true);
        });
    }

    /**
     * Runs synchronously via blockingGet and keeps input order; each option lands in exactly one
     * of the two lists, depending on its type's isExpandable.
     */
    private List<PaymentMethodOption> filterByExpandable(@NonNull List<PaymentMethodOption> methods, boolean expandable) {
        return Observable.fromIterable(methods)
                .filter(method -> method.getPaymentMethodType().isExpandable() == expandable)
                .toList()
                .blockingGet();
    }

    private void notifyListener(@NonNull PaymentMethodOption method, boolean expanded) {
        if (listener != null) {
            listener.onPaymentMethodSelected(method, expanded);
        }
    }

    /**
     * Returns the first match in child order, checking each child itself and then the content view
     * wrapped by an ExpandablePaymentMethodView; deeper descendants of other views are not
     * searched.
     */
    @Nullable
    private View findChildOfType(@NonNull Class<?> type) {
        if (getChildCount() > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (type.isInstance(child)) {
                    return child;
                } else if (child instanceof ExpandablePaymentMethodView) {
                    ExpandablePaymentMethodView expandableView = (ExpandablePaymentMethodView) child;
                    if (type.isInstance(expandableView.getExpandableView())) {
                        return expandableView.getExpandableView();
                    }
                }
            }
        }
        return null;
    }

    public void setSaveButtonClickable(boolean clickable) {
        for (CustomButton button : saveButtons) {
            button.setClickable(clickable);
        }
    }

    public void setSaveButtonContentDescription(String description) {
        for (CustomButton button : saveButtons) {
            button.setContentDescription(description);
        }
    }

    public void setSaveButtonContentDescription(@StringRes int descriptionResId) {
        for (CustomButton button : saveButtons) {
            button.setContentDescription(getResources().getString(descriptionResId));
        }
    }

    /**
     * False when no row has a save button.
     */
    public boolean hasEnabledSaveButton() {
        for (CustomButton button : saveButtons) {
            if (button.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    public void setSaveButtonEnabled(boolean enabled) {
        for (CustomButton button : saveButtons) {
            button.setEnabled(enabled);
        }
    }
}
