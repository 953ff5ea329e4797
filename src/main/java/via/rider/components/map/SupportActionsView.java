/*
 * Shows a bottom-sheet list of support actions, with a progress state and a fallback email button
 * that can replace the list. setSupportActions fills the RecyclerView from server data and drops
 * chat actions when no chat account key is stored. setProgressVisible(true) swaps the options for
 * a rotating progress indicator, while setProgressVisible(false) and setFallbackEmailMode call
 * animateToOptions to cross-fade back to the options. As a BottomSheetStateListener it sets the
 * state arrow from the sheet's state and hands sliding and closing decisions to
 * BottomSheetDefaults. Children are inflated in the constructor, so every setter can be called
 * right after construction.
 */
package via.rider.components.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import dc.micro_transit.R;

import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import java.util.List;

import via.rider.AppConstants;
import via.rider.adapter.SupportActionsAdapter;
import via.rider.listeners.BottomSheetStateListener;
import via.rider.listeners.BottomSheetDefaults;
import via.rider.components.CustomTextView;
import via.rider.components.RoundedOutlineProvider;
import via.rider.frontend.model.support.action.SupportAction;
import via.rider.frontend.model.support.common.enums.SupportActionId;
import via.rider.frontend.response.SupportActionsData;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.repository.CredentialsRepository;

/**
 * This view is responsible for showing the actions of the support flow view.
 */
public class SupportActionsView extends LinearLayout implements BottomSheetStateListener {

    private static final ViaLogger logger = ViaLogger.getLogger(SupportActionsView.class);

    /**
     * Holds the action list, separator and fallback email button; it trades places with
     * progressContainer during animateToOptions.
     */
    private LinearLayout optionsContainer;
    private View topSeparator;
    private RecyclerView actionsList;
    private LinearLayout fallbackEmailButton;
    /**
     * Shown only while progress is visible; animateToOptions resizes it to the options height and
     * hides it at the end.
     */
    private LinearLayout progressContainer;
    private LottieAnimationView progressAnimation;
    private SupportActionsAdapter adapter;
    private CustomTextView headerText;
    /**
     * Arrow whose drawable state follows the bottom sheet state in onStateChanged.
     */
    private AppCompatImageView stateArrow;

    private View infoContainer;

    public SupportActionsView(Context context) {
        this(context, null);
    }

    public SupportActionsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SupportActionsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SupportActionsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {

        // Inflates into this view itself, so the lookups below search the inflated children; every
        // field must be set here before any public setter runs.
        inflate(context, R.layout.support_actions_list_view, this);

        optionsContainer = findViewById(R.id.llTripSupportOptionsContainer);
        topSeparator = findViewById(R.id.tripSupportTopSeparator);
        actionsList = findViewById(R.id.rvSupportActionsListItems);
        fallbackEmailButton = findViewById(R.id.llTripSupportFallbackEmailBtn);
        progressContainer = findViewById(R.id.llTripSupportProgressContainer);
        progressAnimation = findViewById(R.id.lavLottieProgress);
        headerText = findViewById(R.id.tvSupportActionsListHeader);
        findViewById(R.id.ivSupportActionsStateArrowButton);
        stateArrow = findViewById(R.id.ivSupportActionsStateArrow);
        infoContainer = findViewById(R.id.llSupportActionsListInfoContainer);
        // Clipping to a rounded-top outline keeps content drawn inside the info container within
        // its rounded corners.
        infoContainer.setOutlineProvider(new RoundedOutlineProvider(RoundedOutlineProvider.OutlineCorner.TOP));
        infoContainer.setClipToOutline(true);
    }

    /**
     * With null data only the visibility changes, and any adapter already set stays in place;
     * otherwise each call installs a new layout manager and adapter in place of the previous ones.
     * Returns this so calls can be chained, for example
     * setSupportActions(...).setProgressVisible(false).
     */
    public SupportActionsView setSupportActions(@Nullable SupportActionsData supportActionsData, ActionCallback<SupportAction> callback) {
        if (supportActionsData != null) {
            setHeaderText(supportActionsData.getHeaderText());
            LinearLayoutManager llmTripSupportListActions = new LinearLayoutManager(getContext());
            actionsList.setLayoutManager(llmTripSupportListActions);
            adapter = new SupportActionsAdapter(filterSupportActions(supportActionsData), callback);
            actionsList.setAdapter(adapter);
        }

        setVisibility(VISIBLE);
        return this;
    }

    /**
     * Keeps every action except OpenChat ones when no chat account key is stored. For example,
     * actions [OpenChat, Email] with an empty key become [Email]; with a key both stay. A null or
     * empty list is returned as it came, so the result can be null.
     */
    private List<SupportAction> filterSupportActions(@NonNull SupportActionsData supportActionsData) {
        // Read once per call, before filtering, so every action is judged against the same key.
        final boolean isZopimEnabled = !TextUtils.isEmpty(new CredentialsRepository(getContext()).getZopimChatAccountKey());
        if (!ListUtils.isEmpty(supportActionsData.getSupportActionsList())) {
            // fromIterable has no scheduler here, so blockingGet runs the whole filter
            // synchronously on the calling thread and returns a new list.
            return Observable.fromIterable(supportActionsData.getSupportActionsList())
                    .filter(action -> {
                        if (SupportActionId.OpenChat.equals(action.getActionId())) {
                            return isZopimEnabled;
                        }
                        return true;
                    })
                    .toList()
                    .blockingGet();
        }
        return supportActionsData.getSupportActionsList();
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {

        // Each case marks exactly one of the collapsed, dragging or expanded attributes as present
        // and negates the other two, with merge true so they combine with the view's own drawable
        // state. Settling, hidden and any other state fall through and leave the arrow as it was.
        switch (newState) {
            case BottomSheetBehavior.STATE_DRAGGING:
                stateArrow.setImageState(new int[]{
                                -R.attr.state_collapsed,
                                R.attr.state_dragging,
                                -R.attr.state_expanded},
                        true);
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                stateArrow.setImageState(new int[]{
                                R.attr.state_collapsed,
                                -R.attr.state_dragging,
                                -R.attr.state_expanded},
                        true);
                break;
            case BottomSheetBehavior.STATE_EXPANDED:
                stateArrow.setImageState(new int[]{
                                -R.attr.state_collapsed,
                                -R.attr.state_dragging,
                                R.attr.state_expanded},
                        true);
                break;
            default:
                break;
        }
    }

    @Override
    public int getStateToPerformCloseAction() {
        return BottomSheetDefaults.getStateToPerformCloseAction(this);
    }

    @Override
    public void onSlide(@NonNull View panel, float slideOffset) {
        BottomSheetDefaults.onSlide(this, panel, slideOffset);
    }

    /**
     * When enabled, the action list and separator are hidden, the email button is shown with
     * callback as its click listener and the header switches to the default email title. When
     * disabled, the button's listener is cleared and the list returns, but the header keeps
     * whatever text it had. Both ways end with animateToOptions, which hides the progress
     * container.
     */
    public SupportActionsView setFallbackEmailMode(boolean enabled, @Nullable OnClickListener callback) {
        fallbackEmailButton.setOnClickListener(!enabled ? null : callback);
        actionsList.setVisibility(enabled ? GONE : VISIBLE);
        topSeparator.setVisibility(enabled ? GONE : VISIBLE);
        fallbackEmailButton.setVisibility(enabled ? VISIBLE : GONE);
        if (enabled) {
            setHeaderText(getResources().getString(R.string.live_trip_support_email_default_title));
        }
        animateToOptions();
        return this;
    }

    /**
     * Showing progress starts the rotate animation and hides the options at once, without
     * animation. Hiding it goes through setFallbackEmailMode(false, null), so it also resets the
     * view to list mode before animating back.
     */
    public SupportActionsView setProgressVisible(boolean progressVisible) {

        if (progressVisible) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.trip_support_progress_rotate);
            progressAnimation.startAnimation(animation);
            progressContainer.setVisibility(VISIBLE);
            optionsContainer.setVisibility(GONE);
        } else {
            setFallbackEmailMode(false, null);
        }

        return this;
    }

    /**
     * Null or empty text is ignored, keeping the previous header instead of blanking it.
     */
    private void setHeaderText(@NonNull String headerText) {
        if (!TextUtils.isEmpty(headerText)) {
            this.headerText.setText(headerText);
        }
    }

    /**
     * measure(0, 0) uses unspecified specs, giving each container its natural height. The height
     * runs from the progress height to the options height plus the default elevation and is
     * written into both containers each frame, while the progress fades out and the options fade
     * in over 300 ms. For example, heights of 120 and 300 px with an 8 px elevation animate from
     * 120 to 308.
     */
    public void animateToOptions() {

        progressContainer.measure(0, 0);
        optionsContainer.measure(0, 0);

        ValueAnimator valueAnimator = ValueAnimator
                .ofInt(progressContainer.getMeasuredHeight(),
                        optionsContainer.getMeasuredHeight() + getResources().getDimensionPixelSize(R.dimen.view_default_elevation));

        valueAnimator.addUpdateListener(animation -> {
            //update view heights
            setViewHeight(optionsContainer, (Integer) animation.getAnimatedValue());
            setViewHeight(progressContainer, (Integer) animation.getAnimatedValue());
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                valueAnimator,
                ObjectAnimator.ofFloat(progressContainer, "alpha", AppConstants.unitScale, AppConstants.zeroScale),
                ObjectAnimator.ofFloat(optionsContainer, "alpha", AppConstants.zeroScale, AppConstants.unitScale)
        );
        animatorSet.setDuration(300);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Both containers must be visible while the cross-fade runs, or the fading one
                // would vanish at once.
                progressContainer.setVisibility(VISIBLE);
                optionsContainer.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Stops the rotation started in setProgressVisible, since the progress view stays
                // hidden from here on.
                progressAnimation.clearAnimation();
                progressContainer.setVisibility(GONE);
                optionsContainer.setVisibility(VISIBLE);
            }
        });
        animatorSet.start();
    }

    /**
     * Overwrites the height in the existing layout params, so the view must already have params,
     * and requests a layout so the new height applies on the next pass.
     */
    private void setViewHeight(@NonNull View view, @IntRange(from = 0) int heightInPixels) {
        view.getLayoutParams().height = heightInPixels;
        view.requestLayout();
    }
}
