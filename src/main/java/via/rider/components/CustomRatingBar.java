/*
 * A five-star rating row inflated from a layout. Clicking a star sets a rating of 1 to 5 unless
 * the bar is read-only, and an optional listener hears each change. supplierType (1 for shared
 * taxi, otherwise regular) picks the drawable set. updateStars fills the first stars up to the
 * rating and resets the rest; createStarAnimations fills them the same way but fades the rest, and
 * setReadOnly returns that set for the caller to start. init reads the attributes, inflates and
 * wires clicks, but draws no star images from the rating.
 */
package via.rider.components;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;

import dc.micro_transit.R;

import via.rider.AppConstants;
import via.rider.ViaStyleables;
import via.rider.frontend.ride.model.RideSupplier;

public class CustomRatingBar extends LinearLayout {
    private ImageView starOne;
    private ImageView starTwo;
    private ImageView starThree;
    private ImageView starFour;
    private ImageView starFive;

    /**
     * Holds 0 for no stars up to 5; values set outside that range are stored without changing any
     * image.
     */
    private int rating = 0;
    private int supplierType = 0;
    private boolean readOnly = false;

    private RatingChangeListener onRatingChangeListener;

    public interface RatingChangeListener {
        void onRatingChanged(int newRating);
    }

    public CustomRatingBar(Context context) {
        super(context);
        init(null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public int getRating() {
        return rating;
    }

    public void setOnRatingChangeListener(RatingChangeListener listener) {
        this.onRatingChangeListener = listener;
    }

    /**
     * The returned AnimatorSet is not started here, so the caller must start it for the fade to
     * run. The rating itself stays the same.
     */
    public AnimatorSet setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        return createStarAnimations(rating);
    }

    /**
     * Setting the same rating does nothing and does not notify. A value such as 7 is stored and
     * reported to the listener, but no star image changes.
     */
    public void setRate(int rate) {
        if (rating != rate) {
            updateStars(rate);
            if (onRatingChangeListener != null) {
                onRatingChangeListener.onRatingChanged(rating);
            }
        }
    }

    /**
     * Redraws the current rating with the new drawable set without notifying the listener.
     */
    public void setRideSupplier(RideSupplier supplier) {
        if (supplier == RideSupplier.SHARED_TAXI) {
            this.supplierType = 1; // Shared taxi
        } else {
            this.supplierType = 0; // Regular supplier
        }
        updateStars(this.getRating());
    }

    private void updateStars(int rate) {
        int activeRes = getSelectedStarRes(this.supplierType);

        // The rating is stored before the switch, so even values with no matching case replace it.
        rating = rate;
        switch (rate) {
            case 0: // No star selected
                resetStar(starOne);
                resetStar(starTwo);
                resetStar(starThree);
                resetStar(starFour);
                resetStar(starFive);
                break;
            case 1:
                setStar(starOne, activeRes);

                resetStar(starTwo);
                resetStar(starThree);
                resetStar(starFour);
                resetStar(starFive);
                break;
            case 2:
                setStar(starOne, activeRes);
                setStar(starTwo, activeRes);

                resetStar(starThree);
                resetStar(starFour);
                resetStar(starFive);
                break;
            case 3:
                setStar(starOne, activeRes);
                setStar(starTwo, activeRes);
                setStar(starThree, activeRes);

                resetStar(starFour);
                resetStar(starFive);
                break;
            case 4:
                setStar(starOne, activeRes);
                setStar(starTwo, activeRes);
                setStar(starThree, activeRes);
                setStar(starFour, activeRes);

                resetStar(starFive);
                break;
            case 5:
                setStar(starOne, activeRes);
                setStar(starTwo, activeRes);
                setStar(starThree, activeRes);
                setStar(starFour, activeRes);
                setStar(starFive, activeRes);

                break;
        }
    }


    /**
     * Stars up to the rating are set at once; each remaining star gets an alpha animator, and
     * setDuration(500) applies to all of them. For example, read-only at rating 3: stars 1 to 3
     * show selected, and stars 4 and 5 switch to the unselected image and fade from unitScale to
     * zeroScale. They stay VISIBLE, unlike resetStar, which hides them. At rating 5 the set has no
     * animations.
     */
    private AnimatorSet createStarAnimations(int rate) {
        int activeRes = getSelectedStarRes(this.supplierType);

        rating = rate;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        switch (rate) {
            case 0: // No star selected
                animatorSet.playTogether(
                        createStarAnimator(starOne),
                        createStarAnimator(starTwo),
                        createStarAnimator(starThree),
                        createStarAnimator(starFour),
                        createStarAnimator(starFive));
                break;
            case 1:
                setStar(starOne, activeRes);
                animatorSet.playTogether(
                        createStarAnimator(starTwo),
                        createStarAnimator(starThree),
                        createStarAnimator(starFour),
                        createStarAnimator(starFive));
                break;
            case 2:
                setStar(starOne, activeRes);
                setStar(starTwo, activeRes);
                animatorSet.playTogether(
                        createStarAnimator(starThree),
                        createStarAnimator(starFour),
                        createStarAnimator(starFive));
                break;
            case 3:
                setStar(starOne, activeRes);
                setStar(starTwo, activeRes);
                setStar(starThree, activeRes);
                animatorSet.playTogether(
                        createStarAnimator(starFour),
                        createStarAnimator(starFive));
                break;
            case 4:
                setStar(starOne, activeRes);
                setStar(starTwo, activeRes);
                setStar(starThree, activeRes);
                setStar(starFour, activeRes);
                animatorSet.playTogether(createStarAnimator(starFive));
                break;
            case 5:
                setStar(starOne, activeRes);
                setStar(starTwo, activeRes);
                setStar(starThree, activeRes);
                setStar(starFour, activeRes);
                setStar(starFive, activeRes);
                break;
        }

        return animatorSet;
    }


    private OnClickListener starClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored while read-only; readOnly is read at click time.
            if (!readOnly) {
                switch (v.getId()) {
                    case R.id.ivRateOne:
                        setRate(1);
                        break;
                    case R.id.ivRateTwo:
                        setRate(2);
                        break;
                    case R.id.ivRateThree:
                        setRate(3);
                        break;
                    case R.id.ivRateFour:
                        setRate(4);
                        break;
                    case R.id.ivRateFive:
                        setRate(5);
                        break;
                }
            }
        }
    };

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, ViaStyleables.CustomRatingBar);
            // The attribute indices are 2 for supplier type, 0 for read-only and 1 for rating.
            this.supplierType = a.getInteger(2, 0);
            this.readOnly = a.getBoolean(0, false);
            // Stored directly, without updating images or notifying the listener.
            rating = a.getInteger(1, 0);
            a.recycle();
        }

        // Inflation comes after the attributes are read. The star fields are only valid after this
        // point.
        inflate(getContext(), R.layout.custom_rating_bar, this);

        starOne = (ImageView) findViewById(R.id.ivRateOne);
        starTwo = (ImageView) findViewById(R.id.ivRateTwo);
        starThree = (ImageView) findViewById(R.id.ivRateThree);
        starFour = (ImageView) findViewById(R.id.ivRateFour);
        starFive = (ImageView) findViewById(R.id.ivRateFive);

        starOne.setOnClickListener(starClickListener);
        starTwo.setOnClickListener(starClickListener);
        starThree.setOnClickListener(starClickListener);
        starFour.setOnClickListener(starClickListener);
        starFive.setOnClickListener(starClickListener);
    }

    private void resetStar(ImageView star) {
        star.setImageResource(getUnselectedStarRes(this.supplierType));
        // In read-only mode unselected stars are GONE, so a read-only rating of 3 shows only three
        // stars.
        star.setVisibility(readOnly ? View.GONE : View.VISIBLE);
    }

    private void setStar(ImageView star, int res) {
        star.setImageResource(res);
        star.setVisibility(VISIBLE);
    }

    /**
     * Subclasses can override this to change drawables; any type other than 1 uses the regular
     * set.
     */
    @DrawableRes
    protected int getUnselectedStarRes(int supplierType) {
        switch (supplierType) {
            case 1: // Shared taxi
                return R.drawable.ic_feedback_star_unselected_st;
            default:
                return R.drawable.ic_feedback_star_unselected;
        }
    }

    @DrawableRes
    protected int getSelectedStarRes(int supplierType) {
        switch (supplierType) {
            case 1:// Shared taxi
                return R.drawable.ic_feedback_star_selected_st;
            default:
                return R.drawable.ic_feedback_star_selected;
        }
    }

    /**
     * The fade direction depends on readOnly at creation time: from unitScale to zeroScale when
     * read-only, otherwise the reverse. On start the star switches to the unselected image.
     */
    private ObjectAnimator createStarAnimator(final ImageView star) {
        ObjectAnimator starAnimationOne = ObjectAnimator.ofFloat(star, "alpha",
                readOnly ? AppConstants.unitScale : AppConstants.zeroScale,
                readOnly ? AppConstants.zeroScale : AppConstants.unitScale);
        starAnimationOne.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                star.setImageResource(getUnselectedStarRes(supplierType));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting the final alpha on both end and cancel keeps a cancelled fade from
                // leaving the star partly transparent. readOnly is read again here, so changing it
                // mid-animation changes the final alpha.
                star.setAlpha(readOnly ? AppConstants.zeroScale : AppConstants.unitScale);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                star.setAlpha(readOnly ? AppConstants.zeroScale : AppConstants.unitScale);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return starAnimationOne;
    }
}
