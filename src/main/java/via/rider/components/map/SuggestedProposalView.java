/*
 * Drives a bottom-sheet drawer that shows one of four states: a loading spinner, the proposal
 * list, a prescheduling picker or an error. updateView switches between them by starting a delayed
 * slide-and-fade transition on animationContainer and then setting the visibility of each state's
 * view, which the transition animates. viewType changes at once, while stableViewType only changes
 * when that transition ends or is cancelled, and then a SuggestionEvent is posted on the
 * application's service component bus. Heights measured at contentWidth and up to screenHeight set
 * the bottom sheet's peek height and the zoom button's bottom margin, and getMinItemsToShow
 * decides whether 3 or 4 rows show while collapsed. initViews binds every child view that the
 * other methods use, bindListeners attaches the click, scroll and sheet callbacks, and
 * initProposalsView installs the adapter that the list methods check for null.
 */
package via.rider.components.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.Fade;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.List;

import dc.micro_transit.R;
import via.rider.AppConstants;
import via.rider.ViaRiderApplication;
import via.rider.adapter.ProposalAdapter;
import via.rider.analytics.events.PreschedulerImpressionEvent;
import via.rider.bus.AppConfig;
import via.rider.bus.TimeslotLoader;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.ProposalProfilePaymentView;
import via.rider.components.ProposalZoomButton;
import via.rider.components.RoundedOutlineProvider;
import via.rider.components.UserLockBottomSheetBehavior;
import via.rider.components.timepicker.ProposalPreschedulingView;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.eventbus.event.ConfirmProposalClickEvent;
import via.rider.eventbus.event.SpinnerAnimationEndEvent;
import via.rider.eventbus.event.SuggestionEvent;
import via.rider.eventbus.event.TalkbackEvent;
import via.rider.frontend.error.ServiceInactiveError;
import via.rider.frontend.response.TimeslotsResponse;
import via.rider.frontend.ride.model.FareBreakdown;
import via.rider.frontend.ride.model.RideMessage;
import via.rider.frontend.ride.model.RideProposal;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.ProposalListItem;
import via.rider.model.ZoomEvent;
import via.rider.model.ZoomType;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.ProfilePaymentUtils;

public class SuggestedProposalView extends BaseAddressView implements ProposalPreschedulingView.SectionListener {

    private static final ViaLogger LOGGER            = ViaLogger.getLogger(SuggestedProposalView.class);

    /**
     * Set through setScheduledProposal; updateZoomButtonMargin passes its negation as defaultMode,
     * so a scheduled proposal sizes the PROPOSALS case from the scheduling summary layout instead
     * of the list's peek height.
     */
    private boolean isScheduledProposal           = false;

    /**
     * Fade-out of the given view over 600 ms; animateViewChange pairs it with
     * createSlideTransition on the same view, so the outgoing view slides down and fades at once.
     */
    private Fade createFadeTransition(@NonNull View view) {
        Fade fade = new Fade(Fade.OUT);
        fade.addTarget(view).setDuration(600L);
        return fade;
    }

    /**
     * Slides the targeted view toward the bottom edge over 600 ms; used for the view being hidden.
     */
    private Slide createSlideTransition(@NonNull View view) {
        Slide slide = new Slide(Gravity.BOTTOM);
        slide.addTarget(view).setDuration(600L);
        return slide;
    }

    /**
     * These four helpers measure the live child view behind each state with measureViewHeight, so
     * the result follows whatever that view holds at the time of the call.
     */
    private int getSpinnerViewHeight() {
        return measureViewHeight(proposalSpinner);
    }

    private int getBottomButtonViewHeight() {
        return measureViewHeight(bottomView);
    }

    private int getErrorContainerViewHeight() {
        return measureViewHeight(errorContainer);
    }

    private int getSchedulerViewHeight() {
        return measureViewHeight(preschedulingView);
    }

    /**
     * Inflates a fresh, unattached copy of the prescheduling layout on every call only to measure
     * it, so the live picker's content does not affect the result; the sheet's corner radius and
     * top margin are then added.
     */
    public int getSchedulingViewHeight() {
        View schedulingView = LayoutInflater.from(getContext()).inflate(R.layout.proposals_prescheduling_view, null);
        int viewHeight = measureViewHeight(schedulingView);
        return viewHeight + getExtraHeightForBottomSheet();
    }

    /**
     * Width is exactly contentWidth and height may grow up to screenHeight; both are 0 until
     * initViews has read the display size, so heights measured before then are not meaningful.
     */
    private int measureViewHeight(View view) {
        int widthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST);
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredHeight();
    }

    /**
     * Computes the height the drawer takes for the current viewType and stores it in the
     * bottomViewHeight field; if viewType is null the previously stored value is returned
     * unchanged. Each case adds the state's content height, the bottom button bar and the proposal
     * padding.
     */
    private int calculateBottomViewHeight(boolean defaultMode) {

        if (viewType != null) {
            LOGGER.debug("roposal Drawer: calculateBottomViewHeight, isDefault = " + defaultMode + "; ViewType = " + viewType);

            switch (viewType) {
                case SPINNER:
                    bottomViewHeight =
                            getSpinnerViewHeight() +
                            getBottomButtonViewHeight() +
                            getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
                case PROPOSALS:
                    LOGGER.debug("CHECK_NEW_PROPOSAL, defaultMode = " + defaultMode);

                    // This local variable hides the field of the same name; the field is written
                    // below only after the extra height is subtracted. Default mode uses the
                    // collapsed list's peek height, otherwise the scheduling summary layout's
                    // height.
                    int bottomViewHeight =
                            (defaultMode ? getBottomSheetViewPeekHeight() : getSchedulingViewHeight()) +
                            getBottomButtonViewHeight() +
                            getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);

                    // A list longer than the collapsed rows subtracts only the top margin, a
                    // shorter one subtracts radius plus margin. Both getBottomSheetViewPeekHeight
                    // and getSchedulingViewHeight already include radius plus margin, so for a
                    // short list this cancels that extra and for a long one the radius is kept.
                    int additionalHeight = (proposalsAdapter != null && proposalsAdapter.getItemCount() > getMinItemsToShow()) ?
                            getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin) : getExtraHeightForBottomSheet();

                    this.bottomViewHeight = bottomViewHeight - additionalHeight;

                    break;
                case SCHEDULER:
                    this.bottomViewHeight =
                            getSchedulerViewHeight() +
                            getBottomButtonViewHeight() +
                            getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
                case ERROR:
                    this.bottomViewHeight =
                            getErrorContainerViewHeight() +
                            getBottomButtonViewHeight() +
                            getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
            }
        }
        return this.bottomViewHeight;
    }

    public ProposalPreschedulingView getProposalPreschedulingView() {
        return preschedulingView;
    }

    /**
     * Lazily measures one inflated proposal row and caches it; 0 means not yet measured, so a row
     * that measures 0 is measured again on every call.
     */
    public int getItemHeight() {
        if (itemHeight == 0) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.proposal_item, null);
            itemHeight = measureViewHeight(item);
        }
        return itemHeight;
    }

    /**
     * State most recently asked for through updateView; it changes before the transition between
     * states has finished.
     */
    private ProposalViewType viewType = ProposalViewType.SPINNER;

    /**
     * Written only in onTransitionAnimationEnd, so it lags behind viewType while a transition
     * runs.
     */
    private ProposalViewType stableViewType = ProposalViewType.SPINNER;
    private View confirmProposalButton;
    private CustomTextView scheduleDateText;
    private CustomTextView proposalTypeText;
    private CustomTextView etaTimeText;
    private CustomTextView priceText;
    private CustomTextView messageText;
    private View scrollIndicator;
    private View scrollIndicatorBackground;
    private ImageView scrollIndicatorImage;
    private ProposalAdapter proposalsAdapter;
    private LinearLayoutManager proposalsLayoutManager;
    private RecyclerView proposalsRecyclerView;
    private ProposalSpinnerView proposalSpinner;
    private View errorContainer;
    private CustomTextView errorText;
    private RelativeLayout animationContainer;
    private View schedulingLayout;
    private ProposalPreschedulingView preschedulingView;
    private ProposalProfilePaymentView profilePaymentView;
    private View profilePreschedulingContainer;
    private View schedulerButtonProgress;
    private ImageView schedulerSpinner;
    private View showSchedulerButton;
    private View progressContainer;
    private CoordinatorLayout coordinatorLayout;
    private View selectFirstProposalView;
    private View progressLayout;
    private View progressMarkerLoader;
    private AnimationDrawable progressAnimation;
    private RelativeLayout bottomSheetContainer;
    private UserLockBottomSheetBehavior bottomSheetBehavior;
    private ProposalZoomButton zoomButton;
    private CustomButton setScheduleButton;
    private View bottomView;
    private PricingBreakdownView pricingBreakdownView;
    /**
     * Filled by the picker's onTimeslotsChanged callback and read through
     * getSelectedTimeslotMethod.
     */
    private String selectedTimeslotMethod;
    /**
     * Stored by showProposalError and cleared by resetInitialState and by switching to PROPOSALS;
     * updateView reads it to decide whether Try again stays enabled.
     */
    private Optional<? super APIError> lastProposalError = Optional.empty();

    private AccessibilityManager accessibilityManager;
    private FeatureToggleRepository featureToggleRepository;

    /**
     * Subtracted from the screen height in getMinItemsToShow; it stays 0 until
     * setAdditionalPadding is called.
     */
    private int additionalPadding;
    private int itemHeight;
    private int bottomViewHeight;
    /**
     * Display width minus the proposal padding on both sides, set in initViews and used as the
     * exact measuring width.
     */
    private int contentWidth;
    /**
     * Full display height from initViews; the measuring limit and the base of getMinItemsToShow.
     */
    private int screenHeight;
    /**
     * True while the error is shown, and still true when the scheduler was opened from the error,
     * since the SCHEDULER case leaves it alone; back handling and closeScheduler use it to go back
     * to the error instead of the list.
     */
    private boolean errorMode = false;

    /**
     * Keeps 4 collapsed rows only if the screen left after 4 rows, the bottom bar and
     * additionalPadding is at least 35% of the screen. Example: screen 2000, row 200, bar 300,
     * padding 0 gives 2000-800-300=900, which is at least 700, so 4; with rows of 300 it gives
     * 500, below 700, so 3.
     */
    public int getMinItemsToShow() {
        int exactViewHeight = screenHeight - (4 * getItemHeight()) - getBottomButtonViewHeight() - additionalPadding;
        float preferredViewHeight = 0.35F * screenHeight;
        return exactViewHeight >= preferredViewHeight ? 4 : 3;
    }

    /**
     * Returns the drawer to its loading look without a transition: the spinner shows, list, picker
     * and error hide, the sheet collapses, the pricing view hides unanimated and the adapter and
     * last error are dropped. viewType itself is not changed here, so the next updateView still
     * compares against the previous type.
     */
    public void resetInitialState() {
        LOGGER.debug("Proposal Drawer: resetInitialState()");
        setSchedulerButtonProgress(false);
        preschedulingView.resetPickers();
        proposalSpinner.setVisibility(VISIBLE);
        coordinatorLayout.setVisibility(GONE);
        preschedulingView.setVisibility(GONE);
        errorContainer.setVisibility(GONE);
        // Also clears sheetExpanded before asking the behavior to collapse.
        collapseBottomSheet();
        hidePricingBreakdown(false);
        setCurrentZoomType(ZoomType.ORIGIN_DESTINATION);
        proposalSpinner.reset();
        proposalsAdapter = null;
        lastProposalError = Optional.empty();
    }

    /**
     * Toggles between the two zoom types only while neither the error nor the scheduler is
     * visible, and leaves any other zoom type as it is. The ZoomEvent is posted in every case with
     * whichever type is current, so listeners get it even when nothing toggled.
     */
    public void onZoomButtonClick(boolean fromClick) {
        if (!isErrorShown() && !isSchedulerViewShown()) {
            switch (zoomButton.getZoomType()) {
                case ORIGIN_PICKUP:
                    zoomButton.setZoomType(ZoomType.ORIGIN_DESTINATION);
                    break;
                case ORIGIN_DESTINATION:
                    zoomButton.setZoomType(ZoomType.ORIGIN_PICKUP);
                    break;
            }
        }
        // fromClick is true from zoomClickListener and tells listeners a user tap caused the
        // event.
        ViaRiderApplication.getInstance().getServiceComponent().post(new ZoomEvent(zoomButton.getZoomType(), fromClick));
    }

    /**
     * Corner radius plus list top margin; added to several measured heights and subtracted again
     * in calculateBottomViewHeight.
     */
    private int getExtraHeightForBottomSheet() {
        return getResources().getDimensionPixelOffset(R.dimen.view_default_radius) +
                getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin);
    }

    public SuggestedProposalView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.proposal_layout;
    }

    /**
     * Binds every child view, reads the display size and sets the starting visibility; the other
     * methods dereference these fields and rely on this having run.
     */
    @Override
    protected void initViews() {
        super.initViews();

        // The toggles read here decide whether the scheduler button may appear and whether
        // scheduling is available.
        featureToggleRepository = new FeatureToggleRepository(getContext());

        animationContainer = findViewById(R.id.rlAnimationContainer);
        // Clips the container to rounded top corners; the same helper is used for the other panels
        // below.
        setViewOutline(animationContainer, RoundedOutlineProvider.OutlineCorner.TOP);

        View bottomPlaceholder = findViewById(R.id.proposalsBottomPlaceholder);
        setViewOutline(bottomPlaceholder, RoundedOutlineProvider.OutlineCorner.TOP);

        errorText = findViewById(R.id.tvProposalError);
        errorContainer = findViewById(R.id.llProposalErrorContainer);

        setViewOutline(errorContainer, RoundedOutlineProvider.OutlineCorner.TOP);

        progressContainer = findViewById(R.id.flProposalProgressContainer);
        progressContainer.setVisibility(VISIBLE);

        profilePaymentView = findViewById(R.id.proposalProfilePaymentView);
        // viewType starts as SPINNER, so isProposalOrErrorViewType is false here and the payment
        // view starts GONE.
        profilePaymentView.setVisibility(isProposalOrErrorViewType() ? VISIBLE : GONE);

        profilePreschedulingContainer = findViewById(R.id.rlProfilePreschedulingContainer);

        schedulerButtonProgress = findViewById(R.id.rlSchedulerBtnProgress);
        schedulerSpinner = findViewById(R.id.ivSchedulerSpinner);

        showSchedulerButton = findViewById(R.id.rlShowSchedulerBtn);
        // shouldShowSchedulerButton also needs PROPOSALS or ERROR, so the scheduler button starts
        // hidden.
        showSchedulerBtnVisibility(shouldShowSchedulerButton());

        preschedulingView = findViewById(R.id.pvProposalPreschedulingView);
        // Section changes from the picker arrive in onSectionChanged.
        preschedulingView.setScheduleFlipperListener(this);
        // Tab colour changes recolour the set-schedule button, and new timeslots set its text and
        // remember the method that produced them.
        preschedulingView.setOnTabColorChanged(new ProposalPreschedulingView.TabColorListener() {
            @Override
            public void onSectionColorChanged(int tabColor) {
                setScheduleButton.setBackgroundResource(tabColor);
            }

            @Override
            public void onTimeslotsChanged(String timeslotMethod, TimeslotsResponse response) {
                setScheduleButtonText(response.getPrescheduledSelectionButtonText());
                selectedTimeslotMethod = timeslotMethod;
            }
        });
        setViewOutline(preschedulingView, RoundedOutlineProvider.OutlineCorner.TOP);

        setScheduleButton = findViewById(R.id.setScheduleButton);

        bottomView = findViewById(R.id.llBottomView);
        setViewOutline(bottomView, RoundedOutlineProvider.OutlineCorner.BOTTOM);
        // Example: a display 1080 px wide with a 32 px proposal padding gives contentWidth
        // 1080-64=1016.
        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        contentWidth = point.x - getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings) * 2;
        screenHeight = point.y;

        selectFirstProposalView = findViewById(R.id.llSelectFirstProposal);
        accessibilityManager = (AccessibilityManager) ViaRiderApplication.getInstance().getSystemService(Context.ACCESSIBILITY_SERVICE);

        final View proposalList = findViewById(R.id.llProposals);
        setViewOutline(proposalList, RoundedOutlineProvider.OutlineCorner.TOP);

        pricingBreakdownView = findViewById(R.id.pricingBreakdownView);

        confirmProposalButton = findViewById(R.id.confirm_proposal_button);
        // The book button only posts ConfirmProposalClickEvent on the bus; the booking itself is
        // handled by whoever listens.
        confirmProposalButton.setOnClickListener(v -> ViaRiderApplication.getInstance().getServiceComponent().post(new ConfirmProposalClickEvent()));

        progressLayout = findViewById(R.id.progress_layout_proposal);
        progressMarkerLoader = findViewById(R.id.mapMarkerLoaderProposal);

        schedulingLayout = findViewById(R.id.llScheduling);
        scheduleDateText = schedulingLayout.findViewById(R.id.tvScheduleDate);
        proposalTypeText = schedulingLayout.findViewById(R.id.tvProposalType);
        etaTimeText = schedulingLayout.findViewById(R.id.tvEtaTime);
        priceText = schedulingLayout.findViewById(R.id.tvPrice);
        messageText = schedulingLayout.findViewById(R.id.tvMessage);

        proposalsRecyclerView = findViewById(R.id.rvNewProposals);
        proposalsLayoutManager = new LinearLayoutManager(getContext());
        proposalsRecyclerView.setLayoutManager(proposalsLayoutManager);
        // With touch exploration on, the list's item animations are turned off.
        if (accessibilityManager.isTouchExplorationEnabled()) {
            proposalsRecyclerView.setItemAnimator(null);
        }

        scrollIndicator = findViewById(R.id.rvScrollIndicator);
        scrollIndicatorBackground = findViewById(R.id.rvScrollIndicatorBG);
        scrollIndicatorImage = findViewById(R.id.ivIndicator);

        zoomButton = findViewById(R.id.btnProposalZoom);
        bottomSheetContainer = findViewById(R.id.bottom_sheet);
        // The cast requires the bottom_sheet view's behavior to be a UserLockBottomSheetBehavior,
        // or a ClassCastException is thrown here.
        bottomSheetBehavior = (UserLockBottomSheetBehavior) UserLockBottomSheetBehavior.from(bottomSheetContainer);

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // Without a paid billing type the list gets bottom padding equal to the button margin, and
        // getBottomSheetViewPeekHeight adds the same amount to the peek height.
        proposalsRecyclerView.setPadding(0, 0, 0, AppConfig.AccountConfig.hasPaidBillingType() ? 0 : getResources().getDimensionPixelOffset(R.dimen.proposal_button_margin_bottom));

        proposalSpinner = findViewById(R.id.proposalSpinner);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);

        // With viewType SPINNER neither condition for showing holds, so the profile and
        // prescheduling container starts GONE.
        updateSchedulerContainerVisibility();
    }

    public void resetPrescheduling() {
        preschedulingView.resetScheduler();
    }

    /**
     * Consumes back only while the scheduler is showing: it returns to the error when the
     * scheduler was opened from it, else to the list if there is at least one proposal. It returns
     * false in every other case, including an open scheduler with no proposals and no error, so
     * the caller handles back.
     */
    public boolean handleBackButtonClick() {
        LOGGER.debug("Proposal Drawer: handleBackButtonClick");
        if (isSchedulerViewShown()) {
            if (errorMode) {
                updateView(ProposalViewType.ERROR);
                return true;
            } else if (hasProposals()) {
                updateView(ProposalViewType.PROPOSALS);
                return true;
            }
        }

        return false;
    }

    /**
     * Rows shown collapsed, capped at getMinItemsToShow, times the row height, plus radius and
     * margin, plus the button margin when billing is not paid. Example: 6 proposals, minimum 4,
     * rows of 200 px give 800 plus the extras; 2 proposals give 400 plus the extras. With no
     * adapter the row part is 0 but the extras are still added.
     */
    private int getBottomSheetViewPeekHeight() {
        int peekHeight = 0;

        if (proposalsAdapter != null) {
            int itemCount = proposalsAdapter.getItemCount();
            int itemHeight = getItemHeight();
            peekHeight = (itemCount > getMinItemsToShow()) ? (getMinItemsToShow() * itemHeight) : (proposalsAdapter.getItemCount() * itemHeight);
        }

        return peekHeight + getExtraHeightForBottomSheet() + (!AppConfig.AccountConfig.hasPaidBillingType() ? getResources().getDimensionPixelOffset(R.dimen.proposal_button_margin_bottom) : 0);
    }

    /**
     * addOnScrollListener adds to a list, so calling this more than once registers the scroll
     * listener again; the other calls replace their previous listener.
     */
    public void bindListeners() {
        scrollIndicator.setOnClickListener(arrowClickListener);
        proposalsRecyclerView.addOnScrollListener(scrollListener);
        zoomButton.setOnClickListener(zoomClickListener);
        pricingBreakdownView.setGoToProposalsButtonClickListener(goToProposalsClickListener);
        bottomSheetBehavior.setBottomSheetCallback(sheetCallback);
    }

    public void setSchedulerTimestamp(long timeStamp) {
        preschedulingView.setTimeslot(timeStamp);
    }

    public void updateProfilePayment() {
        ProfilePaymentUtils.bindProposalProfileView(getContext(), profilePaymentView);
    }

    /**
     * Sets the loader background again on every call and casts it to AnimationDrawable, so
     * marker_loader must be an animation drawable or the cast throws.
     */
    public void showProgressLayout() {
        LOGGER.debug("Proposal Drawer: showProgressLayout()");
        progressLayout.setVisibility(VISIBLE);
        progressMarkerLoader.setBackgroundResource(R.drawable.marker_loader);
        progressAnimation = (AnimationDrawable) progressMarkerLoader.getBackground();
        progressAnimation.start();
    }

    /**
     * Stops the animation only if showProgressLayout has started one.
     */
    public void hideProgressLayout() {
        LOGGER.debug("Proposal Drawer: hideProgressLayout()");
        progressLayout.setVisibility(GONE);
        if (progressAnimation != null) {
            progressAnimation.stop();
        }
    }

    public void setTimetableAnalytics(PreschedulerImpressionEvent.TimetableSelection timetableAnalytics) {
        preschedulingView.setTimetableAnalytics(timetableAnalytics);
    }

    /**
     * Acts only with touch exploration on: an empty text makes the hint view unimportant for
     * accessibility and removes its listener, any other text becomes its description with a
     * TalkBack click listener, and it takes focus with an accessibility-focus event. With
     * exploration off the view just becomes non-focusable and non-clickable.
     */
    public void setViewContentDescription(String viewType) {
        if (accessibilityManager != null) {
            boolean shouldSpeak = accessibilityManager.isTouchExplorationEnabled();

            selectFirstProposalView.setFocusable(shouldSpeak);
            selectFirstProposalView.setFocusableInTouchMode(shouldSpeak);
            selectFirstProposalView.setClickable(shouldSpeak);

            if (shouldSpeak) {
                selectFirstProposalView.setContentDescription(viewType);

                if (TextUtils.isEmpty(viewType)) {
                    selectFirstProposalView.setOnClickListener(null);
                    selectFirstProposalView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    selectFirstProposalView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    selectFirstProposalView.setOnClickListener(accessibilityClickListener);

                    selectFirstProposalView.requestFocus();
                    selectFirstProposalView.requestFocusFromTouch();
                    selectFirstProposalView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                }
            }
        }

    }

    /**
     * Passes true so the posted ZoomEvent is marked as coming from a tap.
     */
    private OnClickListener zoomClickListener = view -> onZoomButtonClick(true);

    private OnClickListener goToProposalsClickListener = view -> {
        // Going back to the list from the pricing breakdown animates the change.
        hidePricingBreakdown(true);
    };

    /**
     * Uses the previous state stored in bottomSheetState to tell direction: leaving EXPANDED by a
     * drag or settle, or arriving at COLLAPSED, applies the collapsed look; leaving COLLAPSED or
     * arriving at EXPANDED applies the expanded look.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newInt) {
            // && binds tighter than ||, so arriving at COLLAPSED runs this branch whatever the
            // previous state was.
            if (bottomSheetState == BottomSheetBehavior.STATE_EXPANDED && (newInt == BottomSheetBehavior.STATE_DRAGGING || newInt == BottomSheetBehavior.STATE_SETTLING) || newInt == BottomSheetBehavior.STATE_COLLAPSED) {
                LOGGER.debug("Proposal Drawer: onStateChanged, COLLAPSE, SHOW BTN");
                applyExpandedState(false);
            }

            if (bottomSheetState == BottomSheetBehavior.STATE_COLLAPSED && (newInt == BottomSheetBehavior.STATE_DRAGGING || newInt == BottomSheetBehavior.STATE_SETTLING) || newInt == BottomSheetBehavior.STATE_EXPANDED) {
                LOGGER.debug("Proposal Drawer: onStateChanged, EXPAND, HIDE BTN");
                applyExpandedState(true);
            }

            LOGGER.debug("roposal Drawer: onStateChanged:" + newInt);
            // Remembered so the next callback can compare against it.
            bottomSheetState = newInt;
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }

        // Has effect only when the list holds more rows than the collapsed count; sheetExpanded
        // keeps the rotation, adapter update and scroll to top from repeating when one drag
        // reports the same direction several times.
        private void applyExpandedState(boolean expand) {
            if (proposalsAdapter != null && proposalsAdapter.getItemCount() > getMinItemsToShow()) {
                if (sheetExpanded != expand) {
                    // The arrow points the other way, 180 degrees, while the sheet is expanded.
                    scrollIndicatorImage.setRotation(expand ? 180 : 0);
                    proposalsAdapter.setExpanded(expand);
                    proposalsRecyclerView.scrollToPosition(0);
                    updateSelectedItemIndicator();
                }
                sheetExpanded = expand;
            }
        }

    };

    /**
     * Does nothing until initProposalsView has installed an adapter.
     */
    public void setProposalsClickable(boolean clickable) {
        if (proposalsAdapter != null) {
            proposalsAdapter.setClickEnabled(clickable);
        }
    }

    public void setScheduledProposal(boolean scheduledProposal) {
        LOGGER.debug("Proposal Drawer: show scheduled proposal = " + scheduledProposal);
        this.isScheduledProposal = scheduledProposal;
    }

    private OnClickListener accessibilityClickListener = view -> {
        ViaRiderApplication.getInstance().getServiceComponent().post(new TalkbackEvent());
    };

    /**
     * Last state seen by sheetCallback; it starts COLLAPSED, which is the state initViews sets.
     */
    private int bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;

    /**
     * Whether the expanded look is applied; written by applyExpandedState and reset by
     * collapseBottomSheet.
     */
    private boolean sheetExpanded = false;

    /**
     * Reads the behavior's live state, so any state other than EXPANDED, dragging and settling
     * included, counts as collapsed and leads to expanding. The analytics property is named after
     * the action taken, collapse or expand.
     */
    private OnClickListener arrowClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isSheetExpanded = bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
            bottomSheetBehavior.setState(isSheetExpanded ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);

            final HashMap<String, String> typeEvent = new HashMap<>();
            typeEvent.put("type", isSheetExpanded ? "collapse" : "expand");

            EventsLogger.logCustomProperty("proposal_scroll_arrow_click", MParticle.EventType.Transaction, typeEvent);
        }
    };

    public void setCurrentZoomType(ZoomType currentZoomType) {
        zoomButton.setZoomType(currentZoomType);
    }

    private void setViewOutline(@NonNull View view, @NonNull RoundedOutlineProvider.OutlineCorner outlineCorner) {
        view.setOutlineProvider(new RoundedOutlineProvider(outlineCorner));
        view.setClipToOutline(true);
    }

    /**
     * Marks position 0 as recommended here, while updateSelectedItemIndicator asks the item
     * itself; the circle behind the arrow changes for shared-taxi proposals.
     */
    public void updateIndicatorForItem(int position) {
        ProposalListItem proposalListItem = proposalsAdapter != null ? proposalsAdapter.getItem(position) : null;
        if (proposalListItem != null) {
            boolean isRecommended = position == 0;
            scrollIndicatorBackground.setSelected(isRecommended);

            RideProposal proposal = proposalListItem.getProposal();
            if (proposal != null) {
                // Shared-taxi proposals get their own circle drawable, every other supplier the
                // default one.
                int backgroundResId = proposal.getRideSupplier() == RideSupplier.SHARED_TAXI ? R.drawable.proposal_top_circle_st : R.drawable.proposal_top_circle;
                scrollIndicatorBackground.setBackgroundResource(backgroundResId);
            }
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateSelectedItemIndicator();
        }
    };

    /**
     * Follows the first visible row, so the indicator tracks scrolling; with no adapter the item
     * is null and the indicator is just deselected.
     */
    public void updateSelectedItemIndicator() {
        ProposalListItem proposalListItem = proposalsAdapter != null ? proposalsAdapter.getItem(proposalsLayoutManager.findFirstVisibleItemPosition()) : null;

        boolean isSelectedItem = proposalListItem != null && proposalListItem.isRecommended();
        scrollIndicatorBackground.setSelected(isSelectedItem);

        if (proposalListItem != null) {
            RideProposal proposal = proposalListItem.getProposal();
            if (proposal != null) {
                int backgroundResId = proposal.getRideSupplier() == RideSupplier.SHARED_TAXI ? R.drawable.proposal_top_circle_st : R.drawable.proposal_top_circle;
                scrollIndicatorBackground.setBackgroundResource(backgroundResId);
            }

        }
    }

    /**
     * Installs the adapter, which must be non-null since it is used at once. The scroll arrow
     * shows only when rows exceed the collapsed count, the peek height comes from the row count,
     * and the zoom button is then placed from the resulting drawer height.
     */
    public void initProposalsView(ProposalAdapter proposalAdapter) {
        LOGGER.debug("Proposal Drawer: initProposalsView");
        proposalsAdapter = proposalAdapter;

        if (accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled()) {
            // setHasStableIds must be called before the adapter is attached, since RecyclerView
            // throws once the adapter has observers, so it runs ahead of setAdapter.
            proposalsAdapter.setHasStableIds(true);
        }

        boolean shouldShowScrollIndicator = proposalsAdapter.getItemCount() > getMinItemsToShow();
        scrollIndicator.setVisibility(shouldShowScrollIndicator ? VISIBLE : GONE);
        scrollIndicatorBackground.setVisibility(shouldShowScrollIndicator ? VISIBLE : GONE);
        // When shown, the arrow's background starts selected, since the list starts at its first
        // row.
        scrollIndicatorBackground.setSelected(shouldShowScrollIndicator);

        proposalsRecyclerView.setAdapter(proposalsAdapter);

        int bottomSheetViewPeekHeight = getBottomSheetViewPeekHeight();

        // A peek height of 0 leaves the behavior's current peek height and state as they are.
        if (bottomSheetViewPeekHeight != 0) {
            bottomSheetBehavior.setPeekHeight(bottomSheetViewPeekHeight);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        updateZoomButtonMargin();
    }

    public void setAdditionalPadding(int paddingInDp) {
        this.additionalPadding = paddingInDp;
    }

    public void setConfirmScheduleClickListener(@Nullable OnClickListener listener) {
        setScheduleButton.setOnClickListener(listener);
    }

    public void setOpenSchedulerClickListener(@Nullable OnClickListener listener) {
        showSchedulerButton.setOnClickListener(listener);
    }

    /**
     * A non-empty scheduleDate swaps the list for the scheduled-ride summary; otherwise the list
     * shows and the remaining arguments are ignored. Empty message, ETA or type hide their text
     * with INVISIBLE so the layout keeps its space, and the price is set as given.
     */
    public void showScheduleLayout(String scheduleDate, String message, String etaTime, String price, String proposalType) {
        LOGGER.debug("Proposal Drawer: showScheduleLayout");
        boolean hasScheduleDate = !TextUtils.isEmpty(scheduleDate);
        schedulingLayout.setVisibility(hasScheduleDate ? VISIBLE : GONE);
        proposalsRecyclerView.setVisibility(!hasScheduleDate ? VISIBLE : GONE);
        if (hasScheduleDate) {
            scheduleDateText.setText(scheduleDate);
            if (!TextUtils.isEmpty(message)) {
                messageText.setText(message);
                messageText.setVisibility(VISIBLE);
            } else {
                messageText.setVisibility(INVISIBLE);
            }
            if (!TextUtils.isEmpty(etaTime)) {
                etaTimeText.setText(etaTime);
                etaTimeText.setVisibility(VISIBLE);
            } else {
                etaTimeText.setVisibility(INVISIBLE);
            }
            if (!TextUtils.isEmpty(proposalType)) {
                proposalTypeText.setText(proposalType);
                proposalTypeText.setVisibility(VISIBLE);
            } else {
                proposalTypeText.setVisibility(INVISIBLE);
            }
            priceText.setText(price);
            // The peek height becomes the scheduling layout's height, but only while the list peek
            // computed from the adapter is nonzero.
            if (getBottomSheetViewPeekHeight() != 0) {
                bottomSheetBehavior.setPeekHeight(getSchedulingViewHeight());
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    /**
     * Asking for PROPOSALS while already in PROPOSALS is ignored, so the list is not animated in
     * again; every other repeat runs the whole switch again.
     */
    public void updateView(ProposalViewType newViewType) {
        LOGGER.debug("Proposal Drawer: updateView, current = " + viewType + "; new = " + newViewType);

        if (viewType.equals(newViewType) && ProposalViewType.PROPOSALS.equals(newViewType)) {
            return;
        }

        switch (newViewType) {
            case SPINNER:
                // Leaving the scheduler hides the picker, leaving the error hides the error
                // container, and any other previous state hides the list.
                View viewToHide =
                        ProposalViewType.SCHEDULER.equals(viewType) ? preschedulingView :
                                (ProposalViewType.ERROR.equals(viewType) ? errorContainer : coordinatorLayout);

                animateViewChange(viewToHide, proposalSpinner, null, newViewType);
                errorMode = false;

                break;
            case PROPOSALS:
                errorMode = false;
                lastProposalError = Optional.empty();

                // Only the switch to the list posts SpinnerAnimationEndEvent, once its transition
                // ends or is cancelled.
                ActionCallback<Boolean> endCallback = result -> ViaRiderApplication.getInstance().getServiceComponent().post(new SpinnerAnimationEndEvent());

                viewToHide =
                        ProposalViewType.SPINNER.equals(viewType) ? proposalSpinner : preschedulingView;

                animateViewChange(viewToHide, coordinatorLayout, endCallback, newViewType);

                break;
            case SCHEDULER:
                // The picker is reset to its first section before it slides in.
                preschedulingView.showSection(0);
                viewToHide =
                        ProposalViewType.SPINNER.equals(viewType) ? proposalSpinner :
                                (ProposalViewType.ERROR.equals(viewType) ? errorContainer : coordinatorLayout);
                animateViewChange(viewToHide, preschedulingView, null, newViewType);
                break;
            case ERROR:
                errorMode = true;
                animateViewChange(ProposalViewType.SPINNER.equals(viewType) ? proposalSpinner : preschedulingView, errorContainer, null, newViewType);
                break;
        }
        // beginDelayedTransition animates the view changes made after it in the same frame, so the
        // visibility changes below are what actually drive the slide and fade.
        viewType = newViewType;

        boolean isProposalsViewType = ProposalViewType.PROPOSALS.equals(newViewType);
        boolean isErrorViewType = ProposalViewType.ERROR.equals(newViewType);
        boolean isSpinnerViewType = ProposalViewType.SPINNER.equals(newViewType);
        boolean isSchedulerViewType = ProposalViewType.SCHEDULER.equals(newViewType);

        LOGGER.debug("Proposal Drawer: updateView, isProposalsViewType = " + isProposalsViewType + "; isErrorViewType = " + isErrorViewType + "; isSpinnerViewType = " + isSpinnerViewType + "; isSchedulerViewType = " + isSchedulerViewType);

        proposalSpinner.setVisibility(isSpinnerViewType ? VISIBLE : GONE);
        coordinatorLayout.setVisibility(isProposalsViewType ? VISIBLE : GONE);
        preschedulingView.setVisibility(isSchedulerViewType ? VISIBLE : GONE);

        errorContainer.setVisibility(isErrorViewType ? VISIBLE : GONE);
        showSchedulerBtnVisibility(shouldShowSchedulerButton());
        profilePaymentView.setVisibility(isProposalOrErrorViewType() ? VISIBLE : GONE);

        // The book button shows in the spinner and list states but is enabled only in the list;
        // elsewhere it is dimmed to 0.2 alpha.
        confirmProposalButton.setVisibility(!isErrorViewType && !isSchedulerViewType ? VISIBLE : GONE);
        // INVISIBLE rather than GONE keeps the progress container's space while the scheduler
        // shows.
        progressContainer.setVisibility(isSchedulerViewType ? INVISIBLE : VISIBLE);
        confirmProposalButton.setEnabled(isProposalsViewType);
        confirmProposalButton.setAlpha(isProposalsViewType ? AppConstants.unitScale : 0.2F);

        // setScheduleButton serves as Try again in the error state and as the confirm button in
        // the scheduler.
        setScheduleButton.setVisibility(isErrorViewType || isSchedulerViewType ? VISIBLE : GONE);

        updateSchedulerContainerVisibility();

        if (isErrorViewType) {
            // Try again is disabled and dimmed only when the last stored error is a
            // ServiceInactiveError.
            boolean isDisableTryAgainBtn = ObjectUtils.isInstanceOfAny(lastProposalError.orElse(null), ServiceInactiveError.class);
            LOGGER.debug("Proposal Drawer: updateView, disableTryAgainBtn = " + isDisableTryAgainBtn);
            setScheduleButton.setText(R.string.try_again);
            setScheduleButton.setEnabled(!isDisableTryAgainBtn);
            setScheduleButton.setAlpha(!isDisableTryAgainBtn ? AppConstants.unitScale : 0.2F);
        } else {
            setScheduleButton.setEnabled(true);
            setScheduleButton.setAlpha(AppConstants.unitScale);
        }
    }

    public String getSelectedTimeslotMethod() {
        return selectedTimeslotMethod;
    }

    public boolean isScrollIndicatorVisible() {
        return scrollIndicator.getVisibility() == VISIBLE;
    }

    public int getSchedulerFlipperDisplayedChild() {
        return preschedulingView.getDisplayedSection();
    }

    public void bindSchedulingData(RideSchedule rideSchedule, String timeslotsMethod, List<String> pickupTimeArray, @Nullable ActionCallback<Boolean> shownCallback) {
        preschedulingView.selectTab(rideSchedule, timeslotsMethod, pickupTimeArray, shownCallback);
    }

    /**
     * The view passed in slides up from the bottom over 600 ms after a 40 ms delay;
     * animateViewChange passes the view being shown.
     */
    public Slide createSlideInTransition(@NonNull View viewToHide) {
        Slide slide = new Slide(Gravity.BOTTOM);
        slide.setDuration(600L)
                .setStartDelay(40L)
                .addTarget(viewToHide);
        return slide;
    }

    /**
     * One transition set runs all three parts together with a linear interpolator: the outgoing
     * view slides down and fades while the incoming view slides up. Both the end and the cancel of
     * the transition run onTransitionAnimationEnd, so the callback and the SuggestionEvent are
     * posted even if the transition is interrupted.
     */
    private void animateViewChange(@NonNull View viewToHide, @NonNull View viewToShow, @Nullable ActionCallback<Boolean> endCallback, @NonNull ProposalViewType targetViewType) {
        LOGGER.debug("Proposal Drawer: animateViewChange, viewToHide = " + viewToHide.getId() + "; viewToShow = " + viewToShow.getId() + "; targetViewType = " + targetViewType);
        // The spinner is reset before every switch, whichever views take part.
        proposalSpinner.reset();
        TransitionManager.beginDelayedTransition(animationContainer,
                new TransitionSet()
                        .addTransition(createSlideTransition(viewToHide))
                        .addTransition(createFadeTransition(viewToHide))
                        .addTransition(createSlideInTransition(viewToShow))
                        .setOrdering(TransitionSet.ORDERING_TOGETHER)
                        .setInterpolator(new LinearInterpolator())
                        .addListener(new TransitionListenerAdapter() {

                            @Override
                            public void onTransitionCancel(@NonNull Transition transition) {
                                onTransitionAnimationEnd(transition, endCallback, targetViewType);
                            }

                            @Override
                            public void onTransitionEnd(@NonNull Transition transition) {
                                onTransitionAnimationEnd(transition, endCallback, targetViewType);
                                // When the scheduler was shown, a second SuggestionEvent for
                                // SCHEDULER follows the one from onTransitionAnimationEnd; a
                                // cancelled transition skips this extra post.
                                if (viewToShow instanceof ProposalPreschedulingView) {
                                    ViaRiderApplication.getInstance().getServiceComponent().post(new SuggestionEvent(ProposalViewType.SCHEDULER));
                                }
                            }
                        }));
    }

    private void onTransitionAnimationEnd(@NonNull Transition transition, @Nullable ActionCallback<Boolean> endCallback, @NonNull ProposalViewType targetViewType) {
        LOGGER.debug("Proposal Drawer: onTransitionAnimationEnd, targetViewType = " + targetViewType);
        // This is the only place stableViewType changes.
        SuggestedProposalView.this.stableViewType = targetViewType;

        if (endCallback != null) {
            endCallback.call(true);
        }
        ViaRiderApplication.getInstance().getServiceComponent().post(new SuggestionEvent(targetViewType));
    }

    /**
     * Hides only the spinner view; viewType and stableViewType stay as they are.
     */
    public void hideSpinner() {
        LOGGER.debug("Proposal Drawer: hideSpinner");
        proposalSpinner.setVisibility(GONE);
    }

    /**
     * Each state maps to one child view: SPINNER to proposalSpinner, PROPOSALS to
     * coordinatorLayout, SCHEDULER to preschedulingView and ERROR to errorContainer.
     */
    public enum ProposalViewType {
        SPINNER,
        PROPOSALS,
        SCHEDULER,
        ERROR
    }

    private String scheduleButtonText;

    private void setScheduleButtonText(String scheduleButtonText) {
        // A null or empty text from the timeslots response falls back to the scheduler_header
        // string.
        this.scheduleButtonText = TextUtils.isEmpty(scheduleButtonText) ? getContext().getString(R.string.scheduler_header) : scheduleButtonText;
        setScheduleButton.setText(this.scheduleButtonText);
    }

    /**
     * Asks the picker to load timeslots. On success it switches to the scheduler and binds the
     * loaded slots, handing on the caller's callback only when reportShown; on failure the
     * callback gets false at once.
     */
    public void confirmSchedule(TimeslotLoader loader, ActionCallback<Boolean> schedulerConfirmedCallback, RideSchedule schedule, String timeslotsMethod, boolean reportShown) {
        preschedulingView.loadTimeslots(loader, schedule, timeslotsMethod, new ActionCallback<Boolean>() {
            @Override
            public void call(@Nullable Boolean scheduleConfirmed) {
                if (scheduleConfirmed) {
                    updateView(ProposalViewType.SCHEDULER);
                    bindSchedulingData(schedule, timeslotsMethod, loader.getTimeslots(), reportShown ? schedulerConfirmedCallback : null);
                }
                // the schedule button's scheduler stays open until the rider confirms a slot (TimeSlotEvent);
                // reportShown hears once the scheduler's wheels hold the slots
                if (!scheduleConfirmed) {
                    schedulerConfirmedCallback.call(scheduleConfirmed);
                }
            }
        });
    }

    /**
     * Section 1 refreshes the picker's section, section 2 its end date; any other value, 0
     * included, does nothing.
     */
    public void confirmScheduleChange(int currentSection) {
        LOGGER.debug("Proposal Drawer: confirmScheduleChange, displayedChild = " + currentSection);
        if (currentSection == 1) {
            preschedulingView.refreshSection(true);
        } else if (currentSection == 2) {
            preschedulingView.refreshEndDate(true);
        }
    }

    /**
     * The spinner drawable animates only if it is Animatable, while the progress overlay's
     * visibility follows the flag in every case.
     */
    public void setSchedulerButtonProgress(boolean start) {
        LOGGER.debug("Proposal Drawer: showSchedulerButtonProgress = " + start);
        Drawable spinnerDrawable = schedulerSpinner.getDrawable();
        if (spinnerDrawable instanceof Animatable) {
            if (start) {
                ((Animatable) spinnerDrawable).start();
            } else {
                ((Animatable) spinnerDrawable).stop();
            }
        }

        schedulerButtonProgress.setVisibility(start ? VISIBLE : GONE);
    }

    /**
     * profilePaymentView is told as well, so both stay in step on whether the scheduler button
     * shows.
     */
    private void showSchedulerBtnVisibility(boolean visible) {
        LOGGER.debug("Proposal Drawer: showSchedulerBtnVisibility : " + visible);
        showSchedulerButton.setVisibility(visible ? VISIBLE : GONE);
        profilePaymentView.setSchedulerButtonVisible(visible);
    }

    public void setProfileProgress(boolean start) {
        LOGGER.debug("Proposal Drawer: showProfileProgress = " + start);
        profilePaymentView.setProgressVisible(start);
    }

    public void setPaymentMethodProgress(boolean start) {
        LOGGER.debug("Proposal Drawer: showPaymentMethodProgress = " + start);
        profilePaymentView.setPaymentMethodsProgressVisible(start);
    }

    public void collapseBottomSheet() {
        LOGGER.debug("Proposal Drawer: collapseBottomSheet");
        sheetExpanded = false;
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Locks the sheet, binds and measures the breakdown at contentWidth, then under a 200 ms auto
     * transition hides the list, arrow, payment and scheduler button and shows the breakdown. The
     * peek height is the breakdown's height plus the list top margin; example: 600 px plus a 16 px
     * margin gives 616.
     */
    public void showPricingBreakdown(FareBreakdown fareBreakdown, RideProposal proposal, RideMessage rideMessage, boolean detailed) {
        LOGGER.debug("Proposal Drawer: CHECK_PRICING_VIEW, showPricingBreakdown");
        bottomSheetBehavior.setLocked(true);
        pricingBreakdownView.bind(fareBreakdown, proposal, rideMessage, detailed);
        int widthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST);
        pricingBreakdownView.measure(widthSpec, heightSpec);
        int peekHeight = pricingBreakdownView.getMeasuredHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin);

        TransitionSet set = new AutoTransition();
        // The price list inside the breakdown is left out of the auto transition.
        set.excludeTarget(R.id.rvPriceBreakdown, true);
        set.setDuration(200L);
        TransitionManager.beginDelayedTransition(this, set);

        showSchedulerBtnVisibility(false);
        profilePaymentView.setVisibility(GONE);
        proposalsRecyclerView.setVisibility(GONE);
        scrollIndicator.setVisibility(GONE);
        scrollIndicatorBackground.setVisibility(GONE);
        pricingBreakdownView.setVisibility(VISIBLE);
        bottomSheetBehavior.setPeekHeight(peekHeight);
    }

    /**
     * Undoes showPricingBreakdown: it unlocks the sheet, brings back the list, the arrow when rows
     * exceed the collapsed count, the scheduler button and the payment view, restores the list
     * peek height and makes rows clickable again. needVerification only decides whether the change
     * is animated.
     */
    public void hidePricingBreakdown(boolean needVerification) {
        LOGGER.debug("Proposal Drawer: CHECK_PRICING_VIEW, hidePricingBreakdown");
        bottomSheetBehavior.setLocked(false);

        if (needVerification) {
            TransitionSet set = new AutoTransition();
            set.excludeTarget(R.id.rvPriceBreakdown, true);
            set.setDuration(200L);
            TransitionManager.beginDelayedTransition(this, set);
        }

        pricingBreakdownView.setVisibility(GONE);

        if (proposalsAdapter != null) {
            boolean isScrollIndicatorVisible = proposalsAdapter.getItemCount() > getMinItemsToShow();
            scrollIndicator.setVisibility(isScrollIndicatorVisible ? VISIBLE : GONE);
            scrollIndicatorBackground.setVisibility(isScrollIndicatorVisible ? VISIBLE : GONE);
        }
        proposalsRecyclerView.setVisibility(VISIBLE);

        showSchedulerBtnVisibility(shouldShowSchedulerButton());
        profilePaymentView.setVisibility(isProposalOrErrorViewType() ? VISIBLE : GONE);
        updateSchedulerContainerVisibility();

        int bottomSheetViewPeekHeight = getBottomSheetViewPeekHeight();
        if (bottomSheetViewPeekHeight != 0) {
            bottomSheetBehavior.setPeekHeight(bottomSheetViewPeekHeight);
        }
        setProposalsClickable(true);
    }

    /**
     * Sets the zoom button's bottom margin to the drawer height minus
     * proposal_zoom_btn_bottom_margin; example: a 900 px drawer with a 40 px margin dimen gives
     * 860. It also updates the stored bottomViewHeight as a side effect.
     */
    public void updateZoomButtonMargin() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) zoomButton.getLayoutParams();
        params.setMargins(0, 0, 0, calculateBottomViewHeight(!isScheduledProposal) - getResources().getDimensionPixelOffset(R.dimen.proposal_zoom_btn_bottom_margin));
        zoomButton.setLayoutParams(params);
        zoomButton.requestLayout();
    }

    public ProposalViewType getStableViewType() {
        return stableViewType;
    }

    /**
     * The container hides while the picker shows, or when neither the payment view nor the
     * scheduler button would show; otherwise it is visible.
     */
    private void updateSchedulerContainerVisibility() {
        profilePreschedulingContainer.setVisibility(preschedulingView.getVisibility() == VISIBLE || (!isProposalOrErrorViewType() && !shouldShowSchedulerButton()) ? GONE : VISIBLE);
    }

    /**
     * True only for accounts with a paid billing type while in the list or error state.
     */
    private boolean isProposalOrErrorViewType() {
        return AppConfig.AccountConfig.hasPaidBillingType() && (ProposalViewType.PROPOSALS.equals(this.viewType) || ProposalViewType.ERROR.equals(this.viewType));
    }

    public void setZoomButtonVisibility(int visibility) {
        zoomButton.setVisibility(visibility);
    }

    public ZoomType getProposalZoomType() {
        return zoomButton.getZoomType();
    }

    /**
     * Reports the visibility of the scheduler button's progress overlay, not of
     * showSchedulerButton itself.
     */
    public boolean isSchedulerButtonVisible() {
        return schedulerButtonProgress.getVisibility() == VISIBLE;
    }

    /**
     * The zoom margin is computed with !isScheduledProposal first, then the height is computed
     * again with the given mode, so the returned value and the stored field follow the argument.
     */
    public int measureBottomViewHeight(boolean isDefaultMode) {
        updateZoomButtonMargin();
        return calculateBottomViewHeight(isDefaultMode);
    }

    /**
     * Only records the error and shows its message; the error state itself appears only when
     * updateView is called with ERROR. The message is read from error directly, so it must not be
     * null.
     */
    public void showProposalError(APIError error) {
        LOGGER.debug("Proposal Drawer: showProposalError : " + error);
        lastProposalError = Optional.ofNullable(error);
        errorText.setText(error.getMessage());
    }

    @Nullable
    public RideSchedule getRideSchedule() {
        return preschedulingView.getRideSchedule();
    }

    public boolean isSchedulingAvailable() {
        // Either toggle is enough; shouldShowSchedulerButton checks the same pair and also needs
        // the list or error state.
        return featureToggleRepository.allowPreschedulingRides() || featureToggleRepository.shouldBlockOnDemandBooking();
    }

    private boolean shouldShowSchedulerButton() {
        return (featureToggleRepository.allowPreschedulingRides() || featureToggleRepository.shouldBlockOnDemandBooking()) && (ProposalViewType.PROPOSALS.equals(this.viewType) || ProposalViewType.ERROR.equals(this.viewType));
    }

    public boolean hasProposals() {
        return proposalsAdapter != null && proposalsAdapter.getItemCount() > 0;
    }

    public boolean isSchedulerViewShown() {
        // Needs both the SCHEDULER state and a visible picker, so it can differ from
        // isSchedulerOpen at times when the picker's visibility does not match the state.
        return ProposalViewType.SCHEDULER.equals(this.viewType) && preschedulingView.getVisibility() == VISIBLE;
    }

    public void setRecyclerViewClickable(boolean clickable) {
        proposalsRecyclerView.setClickable(clickable);
    }

    /**
     * True from the moment the scheduler was asked for, even while its transition still runs.
     */
    public boolean isSchedulerOpen() {
        return ProposalViewType.SCHEDULER.equals(this.viewType);
    }

    public boolean isSchedulerCollapsed() {
        // Just the negation of isSchedulerOpen.
        return !isSchedulerOpen();
    }

    /**
     * Leaves the scheduler for the error when one is showing, otherwise for the proposal list.
     */
    public void closeScheduler() {
        updateView(errorMode ? ProposalViewType.ERROR : ProposalViewType.PROPOSALS);
    }

    public boolean isTimeslotSelected() {
        // True once the picker holds a ride schedule.
        return preschedulingView.getRideSchedule() != null;
    }

    public boolean isProposalsExpanded() {
        return bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public boolean isDetailsExpanded() {
        return pricingBreakdownView.getVisibility() == VISIBLE;
    }

    public void resetScroll() {
        proposalsRecyclerView.scrollToPosition(0);
    }

    /**
     * Drops the list; hasProposals is false until initProposalsView gets a new adapter.
     */
    public void clearProposals() {
        proposalsAdapter = null;
        // Detaching the adapter empties the list at once.
        proposalsRecyclerView.setAdapter(null);
        scrollIndicator.setVisibility(GONE);
        scrollIndicatorBackground.setVisibility(GONE);
    }

    public void setBookButtonVisible(boolean visible) {
        confirmProposalButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * While a booking is sent the book button and the list take no taps.
     */
    public void setBookingInProgress(boolean inProgress) {
        confirmProposalButton.setEnabled(!inProgress);
        setProposalsClickable(!inProgress);
    }

    public void setSchedulerEnabled(boolean enabled) {
        // Changes only whether the scheduler button takes taps; its visibility is set elsewhere.
        showSchedulerButton.setEnabled(enabled);
    }

    public boolean isSpinnerViewShown() {
        return ProposalViewType.SPINNER.equals(this.viewType);
    }

    public boolean isErrorShown() {
        return ProposalViewType.ERROR.equals(this.viewType) && errorContainer.getVisibility() == VISIBLE;
    }

    //flipper's callback
    @Override
    public void onSectionChanged(int currentSection) {
        // Only logs the section.
        LOGGER.debug("Proposal Drawer: onSectionClicked : " + currentSection);
    }

    /**
     * Used when the view is inflated from XML; the attributes go to the base class.
     */
    public SuggestedProposalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuggestedProposalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SuggestedProposalView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
