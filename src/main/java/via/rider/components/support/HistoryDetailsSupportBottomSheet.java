/*
 * A support options panel that fades and slides open. setOptions replaces the rows with one
 * HistoryDetailsBottomSheetElement per action and measures the list's natural height. It then
 * calls expand, which fades the whole sheet in and grows the list from 1 pixel to that height.
 * Tapping the container calls collapse, which fades the sheet out, shrinks the list, and leaves
 * both GONE. The animating flag covers the running animations, so isOpen is false during them and
 * taps on the container do nothing until an animation ends.
 */
package via.rider.components.support;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import dc.micro_transit.R;

import java.util.List;

import via.rider.AppConstants;
import via.rider.activities.HistoryDetailsActivity;
import via.rider.components.ClickListener;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;

/**
 * A bottom sheet support component for the history details pages
 */
public class HistoryDetailsSupportBottomSheet extends RelativeLayout {
    //--------------------------------------- Private static members ---------------------------------------//

    private static final ViaLogger logger = ViaLogger.getLogger(HistoryDetailsActivity.class);

    /**
     * The list's height animation and the fade use the same duration, so they finish together.
     */
    private static final Long EXPAND_DURATION_MS = 300L;
    /**
     * Collapsing runs faster than expanding.
     */
    private static final Long COLLAPSE_DURATION_MS = 200L;

    //--------------------------------------- View members ---------------------------------------//

    private View container;
    /**
     * Holds the option rows. Its height is driven by the expand and collapse animations.
     */
    private LinearLayout optionsList;

    //--------------------------------------- Data members ---------------------------------------//

    private boolean animating;

    //The content height to animate when setting the options for the bottom sheet.
    private int contentHeight;

    //--------------------------------------- Ctors ---------------------------------------//

    public HistoryDetailsSupportBottomSheet(Context context){
        this(context, null);
    }

    public HistoryDetailsSupportBottomSheet(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public HistoryDetailsSupportBottomSheet(Context context, AttributeSet attrs, int defStyleAttr){
        this(context, attrs, defStyleAttr, 0);
    }

    public HistoryDetailsSupportBottomSheet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    //--------------------------------------- Private methods ---------------------------------------//

    private void initView(Context context, AttributeSet attrs){
        inflate(context, R.layout.history_details_bottom_sheet, this);
        container = findViewById(R.id.llHistoryDetailsBottomSheetContainer);
        // The tap only closes an open sheet. Taps while the sheet is animating or hidden are
        // ignored.
        container.setOnClickListener(v -> {
            if(isOpen()){
                collapse();
            }
        });

        optionsList = findViewById(R.id.llHistoryDetailsBottomSheetOptionsList);
    }

    //--------------------------------------- Public methods ---------------------------------------//

    /**
     * Set the given options for this bottom sheet
     * @param options The options to set
     * @param callback The callback for handling user choice on one of the options.
     */
    public void setOptions(List<SupportAction> options, ActionCallback<SupportAction> callback){
        // Calling setOptions again replaces the rows instead of appending to them.
        clearOptions();

        // An empty list adds no rows, but the sheet still expands.
        for(int i = 0; i < options.size(); i++){
            HistoryDetailsBottomSheetElement element = new HistoryDetailsBottomSheetElement(getContext());
            final SupportAction option = options.get(i);
            element.setTitle(option.getItemTitle());
            // The option is captured per row. A null callback makes clicks do nothing.
            element.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v){
                    // The callback receives the option tied to the tapped row.
                    if(callback != null){
                        callback.call(option);
                    }
                }
            });

            //Don't set the bottom divider for the last element
            element.setBottomDividerVisible(i < (options.size() - 1));

            //Set action Id as the tag for automation
            element.setTag(option.getActionId());

            // Rows are added in list order. The last row has no divider, which the check above
            // decides: with three options, rows 0 and 1 get dividers and row 2 does not.
            optionsList.addView(element);
        }

        //Measure the heights of the options list and set it accordingly.
        optionsList.measure(0, 0);
        // A measure spec of 0 means UNSPECIFIED, so this is the list's natural height with all
        // rows. expand and collapse animate toward or away from this value.
        contentHeight = optionsList.getMeasuredHeight();

        // Every call to setOptions opens the sheet.
        expand();
    }

    public void clearOptions(){
        optionsList.removeAllViews();
    }

    public void expand(){
        // This is cleared only when the fade finishes. Until then, isOpen reports false.
        animating = true;
        // Fades this view's alpha from AppConstants.zeroScale to AppConstants.unitScale over the
        // expand duration.
        Animator alphaAnim = ObjectAnimator.ofFloat(this, View.ALPHA, AppConstants.zeroScale.floatValue(), AppConstants.unitScale.floatValue()).setDuration(EXPAND_DURATION_MS);

        alphaAnim.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationStart(Animator animation){
                // The sheet becomes visible when the fade starts, not when expand is called.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation){
                animating = false;
            }
        });

        //The animation to the options pane
        optionsList.getLayoutParams().height = 1;
        // The list starts at 1 pixel high and visible, and the animation grows it from there.
        optionsList.setVisibility(VISIBLE);
        // The height grows linearly. With contentHeight 300, at interpolated time 0.5 the height
        // is 150. At 1, it switches to WRAP_CONTENT, so the list sizes itself naturally
        // afterwards.
        Animation a = new Animation(){
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t){
                optionsList.getLayoutParams().height = interpolatedTime == 1 ? LinearLayout.LayoutParams.WRAP_CONTENT : (int)(contentHeight * interpolatedTime);
                optionsList.requestLayout();
            }

            @Override
            public boolean willChangeBounds(){
                // Tells the view system that this animation changes layout bounds. The height
                // changes are set through layout params, and requestLayout is called on every
                // frame.
                return true;
            }
        };

        a.setDuration(EXPAND_DURATION_MS);

        alphaAnim.start();
        // The fade and the height animation start together and run for the same time.
        optionsList.startAnimation(a);
    }

    public void collapse(){
        // isOpen is false during the collapse, so repeated taps do not start a second collapse.
        animating = true;
        // The reverse fade, from unitScale to zeroScale, over the shorter collapse duration.
        Animator alphaAnim = ObjectAnimator.ofFloat(this, View.ALPHA, AppConstants.unitScale.floatValue(), AppConstants.zeroScale.floatValue()).setDuration(COLLAPSE_DURATION_MS);

        alphaAnim.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation){
                // The sheet stays in layout until the fade ends. Only then does it become GONE and
                // count as not animating.
                setVisibility(GONE);
                animating = false;
            }
        });

        //The animation from the state where the options pane is displayed
        Animation a = new Animation(){
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t){
                // At the end, the list becomes GONE instead of keeping a height of 0. expand makes
                // it visible again.
                if(interpolatedTime == 1){
                    optionsList.setVisibility(GONE);
                } else{
                    // With contentHeight 300, at interpolated time 0.25 the height is 300 − 75 =
                    // 225. The starting height comes from the last setOptions measurement, not
                    // from the list's current size.
                    optionsList.getLayoutParams().height = contentHeight - (int)(contentHeight * interpolatedTime);
                    optionsList.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds(){
                return true;
            }
        };

        a.setDuration(COLLAPSE_DURATION_MS);

        alphaAnim.start();
        optionsList.startAnimation(a);
    }

    /**
     * @return True iff the bottom sheet is visible and not animating at the moment
     */
    public boolean isOpen(){
        // Both conditions are required, so the sheet counts as not open during the expand fade as
        // well as after a collapse.
        return getVisibility() == VISIBLE && !animating;
    }
}
