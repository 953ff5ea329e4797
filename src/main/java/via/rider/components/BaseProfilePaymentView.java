/*
 * Drives a fixed-height bar that holds a profile selector and a payment method row, switching
 * their visibility, clickability, transparency and loading spinners. bindViews looks up each child
 * once, after the parent has bound its own views. The other methods use those fields with no null
 * checks, except for paymentProgress, so they assume bindViews has run. enableSelection and
 * disableSelection are a pair that lock and unlock the bar while work is in progress. Several
 * methods single out the ToolbarProfilePaymentView subclass: it swaps the profile logo with the
 * spinner and leaves the arrow's transparency alone.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import dc.micro_transit.R;

import via.rider.AppConstants;
import via.rider.activities.ProfilePaymentView;
import via.rider.components.map.BaseAddressView;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.KeyboardVisibilityUtils;
import via.rider.util.ProfilePaymentUtils;

public abstract class BaseProfilePaymentView extends BaseAddressView {

    private static final ViaLogger logger = ViaLogger.getLogger(ProfilePaymentView.class);

    protected View profileSelectionView;

    protected View paymentMethodView;

    protected View paymentDividerView;

    protected ImageView creditCardIcon;

    private View profileLogoContainer;

    private ImageView profileProgress;
    private ImageView paymentProgress;

    /**
     * Read by setCardEditable as a gate; no method here writes it, so it stays true unless a
     * subclass changes it.
     */
    protected boolean cardEditable = true;

    protected ImageView editCcArrow;

    protected ImageView switchProfileTriangle;

    protected ImageView profileLogo;

    protected CustomTextView profileNameView;

    public BaseProfilePaymentView(Context context) {
        super(context);
    }

    public BaseProfilePaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseProfilePaymentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseProfilePaymentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void bindViews() {
        // The parent binds its views first; the lookups below then fill the fields that every
        // other method depends on.
        super.bindViews();

        profileSelectionView = findViewById(R.id.llProfileSelection);
        profileLogoContainer = findViewById(R.id.llProfileLogo);
        profileLogo = findViewById(R.id.ivProfileLogo);
        profileProgress = findViewById(R.id.ivChooseProfileProgress);
        paymentProgress = findViewById(R.id.ivPaymentMethodsProgress);
        profileNameView = findViewById(R.id.tvProfileName);
        paymentMethodView = findViewById(R.id.rlPaymentMethod);
        creditCardIcon = findViewById(R.id.ivProfileCC);
        paymentDividerView = findViewById(R.id.paymentDividerVertical);
        switchProfileTriangle = findViewById(R.id.ivSwitchProfileTriangle);
        editCcArrow = findViewById(R.id.ivPaymentArrow);
    }

    public void enableSelection() {
        profileSelectionView.setClickable(true);
        paymentMethodView.setClickable(true);
        setEnabled(true);
        setCreditCardsEnabled(true);
        // The spinner is hidden with INVISIBLE rather than GONE, so the profile row keeps its
        // layout space.
        profileProgress.setVisibility(INVISIBLE);
        // Only the toolbar variant hides its logo while the spinner runs, so only it needs the
        // logo shown again here.
        if (this instanceof ToolbarProfilePaymentView) {
            profileLogo.setVisibility(VISIBLE);
        }

        // The spinner's drawable is stopped only if it is Animatable; a static drawable is left as
        // it is.
        Drawable drawable = profileProgress.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }

    /**
     * Mirror of enableSelection: both rows stop taking clicks, the card art is dimmed to
     * halfScale, and the profile spinner is shown and started.
     */
    public void disableSelection() {
        profileSelectionView.setClickable(false);
        paymentMethodView.setClickable(false);
        setEnabled(false);
        setCreditCardsEnabled(false);
        profileProgress.setVisibility(VISIBLE);
        if (this instanceof ToolbarProfilePaymentView) {
            profileLogo.setVisibility(INVISIBLE);
        }

        Drawable drawable = profileProgress.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    /**
     * The divider follows the payment row. setProfileCollapsed also writes the divider, so the
     * later of the two calls decides it: setPaymentMethodShown(false) followed by
     * setProfileCollapsed(false) leaves the divider visible next to a hidden payment row.
     */
    public void setPaymentMethodShown(boolean hasPaymentMethods) {
        paymentMethodView.setVisibility(hasPaymentMethods ? VISIBLE : GONE);
        setPaymentDividerVisible(hasPaymentMethods);
    }

    public void setProfileCollapsed(boolean isCollapsed) {
        setProfileSelectionVisible(!isCollapsed);
        setPaymentDividerVisible(!isCollapsed);
    }

    public void setProfileLogoVisible(boolean isVisible) {
        profileLogoContainer.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setProfileSelectionVisible(boolean visible) {
        profileSelectionView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Each call touches only one spinner: the profile one while the profile row is VISIBLE,
     * otherwise the payment one if that view exists. The branch is chosen from the row's current
     * visibility. If the profile row is hidden between a show call and the hide call, the hide
     * goes to the payment spinner and the profile spinner keeps running.
     */
    public void setProgressVisible(boolean show) {
        logger.debug("PROFILES, showProgress: " + show + ", profilesVisible = " + (profileSelectionView.getVisibility() == VISIBLE));
        if (show) {
            if (profileSelectionView.getVisibility() == VISIBLE) {
                profileProgress.setVisibility(VISIBLE);
                Drawable drawable = profileProgress.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                }
            } else if (paymentProgress != null) {
                // paymentProgress may be absent from the inflated layout, hence the null check
                // that guards this branch.
                paymentProgress.setVisibility(VISIBLE);

                Drawable drawable = paymentProgress.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                }
            }
        } else {
            if (profileSelectionView.getVisibility() == VISIBLE) {
                profileProgress.setVisibility(INVISIBLE);

                Drawable drawable = profileProgress.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).stop();
                }
            } else if (paymentProgress != null) {
                paymentProgress.setVisibility(INVISIBLE);

                Drawable drawable = paymentProgress.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).stop();
                }
            }
        }
    }

    public void setSwitchTriangleVisible(boolean visible) {
        switchProfileTriangle.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Only the height spec is replaced; the width spec from the parent is passed through
     * unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to 42 dp converted to px and passed as an exact spec built with
        // MeasureSpec.makeMeasureSpec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) KeyboardVisibilityUtils.dpToPx(getContext(), 42.0F), MeasureSpec.EXACTLY));

    }

    /**
     * Acts only while the cardEditable field is true. The parameter then sets both the row's
     * clickability and the arrow; for example, false makes the row unclickable and the arrow GONE.
     * The field itself is never changed here.
     */
    public void setCardEditable(boolean cardEditable) {
        if (this.cardEditable) {
            paymentMethodView.setClickable(cardEditable);
            setEditCCArrowVisibility(cardEditable ? VISIBLE : GONE);
        }
    }

    public void setCreditCardIcon(@DrawableRes int resource) {
        creditCardIcon.setImageResource(resource);
    }

    /**
     * Enabled uses unitScale and disabled uses halfScale. The toolbar variant changes only the
     * card icon's alpha and leaves the arrow as it is.
     */
    public void setCreditCardsEnabled(boolean enable) {
        creditCardIcon.setAlpha(enable ? AppConstants.unitScale : AppConstants.halfScale);
        if (!(this instanceof ToolbarProfilePaymentView)) {
            editCcArrow.setAlpha(enable ? AppConstants.unitScale : AppConstants.halfScale);
        }
    }

    public void setEditCCArrowShown(boolean isShown) {
        editCcArrow.setVisibility(isShown ? VISIBLE : GONE);
    }

    public void setEditCCArrowVisibility(int visibility) {
        editCcArrow.setVisibility(visibility);
    }

    public void setPaymentDividerVisible(boolean visible) {
        paymentDividerView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPaymentMethodClickListener(OnClickListener onClickListener) {
        paymentMethodView.setOnClickListener(onClickListener);
    }

    public void setProfileIcon(@DrawableRes int resource) {
        profileLogo.setImageResource(resource);
    }

    public void setProfileName(@Nullable String profileName) {
        profileNameView.setText(profileName);
        ProfilePaymentUtils.tagProfileNameView(profileNameView);
    }

    public void setProfileSelectionClickListener(OnClickListener onClickListener) {
        profileSelectionView.setOnClickListener(onClickListener);
    }

    /**
     * With a single profile there is nothing to switch to, so the profile row is not switchable.
     */
    public void setSingleProfile(boolean singleProfile) {
        setProfilesSwitchable(!singleProfile);
    }

    /**
     * Clickability and the switch triangle change together. enableSelection and disableSelection
     * later overwrite the row's clickability but not the triangle, so the order of these calls
     * decides the final state.
     */
    public void setProfilesSwitchable(boolean switchable) {
        profileSelectionView.setClickable(switchable);
        setSwitchTriangleVisible(switchable);
    }
}
