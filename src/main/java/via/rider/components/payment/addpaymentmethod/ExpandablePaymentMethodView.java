/*
 * Draws a row with a checkbox, logo and name that shows or hides a content view of type T by
 * animating that view's height. The content view is inserted as child 1 with its natural height
 * recorded as expandedHeight, and expand, collapse and toggle all act on that child. The checkbox
 * holds the expanded state: isExpanded reads it, and expand or collapse set it before any
 * animation starts. The running height animation is kept in the animator field, so isAnimating can
 * refuse overlapping animations and onDetachedFromWindow can cancel it.
 */
package via.rider.components.payment.addpaymentmethod;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dc.micro_transit.R;

import via.rider.components.CheckableImageView;
import via.rider.components.CustomTextView;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;

/**
 * Click-able expandable view with checkbox, name and icon.
 */
public class ExpandablePaymentMethodView<T extends View> extends LinearLayout {

    private static final ViaLogger logger = ViaLogger.getLogger(ExpandablePaymentMethodView.class);

    private CheckableImageView checkBox;
    private ImageView logoView;
    private CustomTextView nameView;
    private T expandableView;
    private View dividerView;

    /**
     * Natural height of the content view, measured once in setExpandableView; the end point when
     * expanding and the start point when collapsing.
     */
    private int expandedHeight;
    /**
     * Latest height animator, or null before the first animated change.
     */
    private ValueAnimator animator;

    /**
     * setExpandableView runs after the layout is inflated, because inserting at index 1 needs at
     * least one child already present.
     */
    public ExpandablePaymentMethodView(T expandableView, int expandableViewVisibility, @NonNull Context context) {
        this(context, null);
        setExpandableView(expandableView, expandableViewVisibility);
    }
    
    public ExpandablePaymentMethodView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandablePaymentMethodView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ExpandablePaymentMethodView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.expandable_payment_method_layout, this);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        checkBox = findViewById(R.id.civPaymentMethodSelector);
        logoView = findViewById(R.id.icPaymentMethodLogo);
        nameView = findViewById(R.id.tvPaymentMethodName);
        dividerView = findViewById(R.id.horizontalTopDivider);
    }

    /**
     * Selected rows show the dark logo and unselected ones the light logo, with the empty state
     * set at the end falling back to dark. expandView and collapseView flip the selection on their
     * animated path.
     */
    public void setLogos(@DrawableRes int darkLogo, @DrawableRes int lightLogo) {
        StateListDrawable logoStates = new StateListDrawable();
        logoStates.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(darkLogo));
        logoStates.addState(new int[]{-android.R.attr.state_selected}, getResources().getDrawable(lightLogo));
        logoStates.addState(new int[]{}, getResources().getDrawable(darkLogo));
        logoView.setImageDrawable(logoStates);
    }

    public void setPaymentMethodLogo(@DrawableRes int res) {
        logoView.setImageResource(res);
    }

    public void setPaymentMethodName(String name) {
        nameView.setText(name);
    }

    public void setCheckBoxVisibility(int visibility) {
        checkBox.setVisibility(visibility);
    }

    public void setDividerVisibility(int visibility) {
        dividerView.setVisibility(visibility);
    }

    /**
     * The checkbox doubles as the expanded flag, even when it is hidden.
     */
    public boolean isExpanded() {
        return checkBox.isChecked();
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    /**
     * Child 1 is the content view inserted by setExpandableView. With visible true the height
     * animates; with false the content jumps straight to its final height.
     */
    public void expand(boolean animated, boolean visible, @Nullable ActionCallback<? super View> callback) {
        expandView(getChildAt(1), animated, visible, callback);
    }

    public void collapse(boolean animated, boolean visible, @Nullable ActionCallback<? super View> callback) {
        collapseView(getChildAt(1), animated, visible, callback);
    }

    /**
     * Does nothing when already expanded. The checkbox is checked first, so isExpanded is true for
     * the whole animation; the height change, logo selection and callback happen only when
     * animated is true, no animation is running and the view is non-null.
     */
    private void expandView(@Nullable View view,
                            boolean animated,
                            boolean visible,
                            @Nullable ActionCallback<? super View> callback) {
        logger.debug("ExpandableView: expand");
        if (!isExpanded()) {
            checkBox.setChecked(true);
            if (animated && !isAnimating() && view != null) {
                logoView.setSelected(true);
                if (visible) {
                    // The view becomes visible at the start, so it is drawn while growing from 0
                    // to expandedHeight; the callback waits for the end.
                    animateHeight(view, 0, expandedHeight, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            view.setVisibility(VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            notifyCallback(view, callback);
                        }
                    });
                } else {
                    setViewExpanded(view, expandedHeight, true);
                    notifyCallback(view, callback);
                }
            }
        }
    }

    private void collapseView(@Nullable View view,
                              boolean animated,
                              boolean visible,
                              @Nullable ActionCallback<? super View> callback) {
        logger.debug("ExpandableView: collapse");
        if (isExpanded()) {
            checkBox.setChecked(false);
            if (animated && !isAnimating() && view != null) {
                logoView.setSelected(false);
                if (visible) {
                    // The view stays visible while shrinking and is hidden only once the height
                    // reaches 0.
                    animateHeight(view, expandedHeight, 0, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(GONE);
                            notifyCallback(view, callback);
                        }
                    });
                } else {
                    setViewExpanded(view, 0, false);
                    notifyCallback(view, callback);
                }
            }
        }
    }

    /**
     * Each frame writes the animated height into the view's layout params and requests a layout.
     * Linear interpolation keeps the speed constant, and the duration comes from an integer
     * resource.
     */
    private void animateHeight(@NonNull View view, int heightFrom, int heightTo, @NonNull AnimatorListenerAdapter listener) {
        logger.debug("ExpandableView: animateView");
        animator = ValueAnimator.ofInt(heightFrom, heightTo);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            view.getLayoutParams().height = (int) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.addListener(listener);
        animator.setDuration(getResources().getInteger(R.integer.add_pm_animation_duration));
        animator.start();
    }

    private void notifyCallback(@NonNull View view, @Nullable ActionCallback<? super View> callback) {
        if (callback != null) callback.call(view);
    }

    /**
     * Sets checkbox, height and visibility together, as the non-animated counterpart of the two
     * animations.
     */
    private void setViewExpanded(@NonNull View expandedView, int heightInPx, boolean visible) {
        checkBox.setChecked(visible);
        expandedView.getLayoutParams().height = heightInPx;
        expandedView.requestLayout();
        expandedView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Animated either way; the callback receives the content view once the animation finishes.
     */
    public void toggle(@Nullable ActionCallback<? super View> callback) {
        if (isExpanded()) {
            collapse(true, true, callback);
        } else {
            expand(true, true, callback);
        }
    }

    public T getExpandableView() {
        return expandableView;
    }

    /**
     * measure(0, 0) uses unspecified specs, so expandedHeight is the content's natural height at
     * this moment. For example, a form measuring 240 px later expands from 0 to 240 px.
     */
    public void setExpandableView(T expandableView, int expandableViewVisibility) {
        this.expandableView = expandableView;
        this.expandableView.setVisibility(expandableViewVisibility);
        expandableView.measure(0, 0);
        expandedHeight = expandableView.getMeasuredHeight();
        addView(expandableView, 1);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops further height updates once the row leaves the window; cancel also
        // fires onAnimationEnd, so pending callbacks still run.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }
}
