/*
 * A map card that shows a trip title, the pickup address and a passenger icon, and switches
 * between a default layout and a passengers layout where the rider steps a passenger count. The
 * state field decides what the action button does. In the passengers state it posts events to the
 * application's service component that compare the confirmed count with the edited one. update and
 * setPassengerCount feed the counts, and refreshPassengerUi redraws the icons, the text and the
 * stepper buttons. A separate no-show look recolours the card and swaps the passenger icon for a
 * call-driver button. It is reached either at once through setNoShowState or through animators
 * that callers build here and start themselves.
 */
package via.rider.components.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.transition.Fade;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import dc.micro_transit.R;

import via.rider.ViaRiderApplication;
import via.rider.AppConstants;
import via.rider.components.CircleImageView;
import via.rider.components.ClickListener;
import via.rider.components.CustomTextView;
import via.rider.eventbus.event.ZoomRangeEvent;
import via.rider.eventbus.event.PanRangeEvent;
import via.rider.eventbus.event.TripListEvent;
import via.rider.eventbus.event.ItemListEvent;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.infra.logging.ViaLogger;

public class AcceptedProposalTopView extends CardView {

    private static final ViaLogger logger = ViaLogger.getLogger(AcceptedProposalTopView.class);

    /**
     * DEFAULT and PASSENGERS choose which layout setViewState shows. NO_SHOW is only assigned
     * directly, by updateNoShowState and setNoShowState, and leaves the layouts as they are.
     * setMode indexes values(), so the declared order is part of its contract.
     */
    public enum ViewState {
        DEFAULT, PASSENGERS, NO_SHOW
    }

    private View actionButton;
    private CustomTextView topTitleText;
    private CustomTextView noShowTitleText;
    private CustomTextView pickupAddressText;
    private View verticalDivider;

    private CircleImageView callDriverButton;
    private ImageView passengersIcon;

    private View changePassengersButton;

    /**
     * Count last accepted through update or setPassengerCount; resetToConfirmedPassengers returns
     * the edited count to it.
     */
    private int confirmedPassengerCount;
    /**
     * Count edited by the stepper buttons, kept between 1 and maxPassengerCount by their click
     * guards.
     */
    private int currentPassengerCount;
    private int maxPassengerCount;

    /**
     * Gates the move from DEFAULT to PASSENGERS, whether the change-passengers button can show,
     * and how the passenger icon is constrained.
     */
    private boolean passengerChangeAllowed;

    private RideSupplier rideType;
    private ViewState state = ViewState.DEFAULT;

    /**
     * Built once in setupTransitions; setViewState adds layout targets to them on each switch.
     */
    private TransitionSet slideAndFadeTransition;
    private TransitionSet stateTransitionSet;
    private Fade fadeTransition;

    private ImageView decreaseButton;
    private ImageView increaseButton;
    private CustomTextView passengersCountText;
    private ImageView passengersChangeIcon;

    private ConstraintLayout defaultStateLayout;
    private ConstraintLayout passengersStateLayout;

    /**
     * When false, update keeps the counts as they are even in DEFAULT.
     */
    private boolean canUpdatePassengersIcon = true;

    public AcceptedProposalTopView(Context context) {
        super(context);
        initViews();
    }

    public AcceptedProposalTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AcceptedProposalTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * setupListeners and setupTransitions must run before setViewState, because setViewState adds
     * targets to the transitions that setupTransitions creates.
     */
    private void initViews() {
        // Inflating with this card as root attaches the layout, so the findViewById calls below
        // search its children.
        inflate(getContext(), R.layout.accepted_proposal_top_view, this);
        actionButton = findViewById(R.id.btnAction);
        topTitleText = findViewById(R.id.tvTopViewTitle);
        noShowTitleText = findViewById(R.id.tvNoShowViewTitle);
        pickupAddressText = findViewById(R.id.tvPickupAddress);
        verticalDivider = findViewById(R.id.verticalDivider);
        callDriverButton = findViewById(R.id.ivCallDriverNoShow);

        passengersIcon = findViewById(R.id.ivPassengers);
        changePassengersButton = findViewById(R.id.btnGoToChangePassengers);

        defaultStateLayout = findViewById(R.id.defaultState);
        decreaseButton = findViewById(R.id.btnDecrease);
        increaseButton = findViewById(R.id.btnIncrease);
        passengersCountText = findViewById(R.id.tvPassengersCount);
        passengersChangeIcon = findViewById(R.id.ivPassengersChange);
        passengersStateLayout = findViewById(R.id.passengersState);

        setupListeners();
        setupTransitions();

        // Applies the initial DEFAULT: the passengers layout ends GONE and the default layout
        // VISIBLE.
        setViewState(state);
    }

    private void setupListeners(){

        // Touches that no child button takes are consumed here, so they do not fall through to the
        // views behind the card.
        setOnTouchListener((view, motionEvent) -> true);

        // Stops at 1. The delayed transition starts before the change so the new icon and text
        // animate in.
        decreaseButton.setOnClickListener(v -> {
            if (currentPassengerCount > 1) {
                TransitionManager.beginDelayedTransition(AcceptedProposalTopView.this);
                currentPassengerCount--;
                refreshPassengerUi();
            }
        });

        // Stops at maxPassengerCount, for example 3 with a max of 3 does nothing.
        increaseButton.setOnClickListener(v -> {
            if (currentPassengerCount < maxPassengerCount) {
                TransitionManager.beginDelayedTransition(AcceptedProposalTopView.this);
                currentPassengerCount++;
                refreshPassengerUi();
            }
        });

        actionButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // NO_SHOW has no case, so a tap in that state does nothing.
                switch (state) {
                    case DEFAULT:
                        // Shared-taxi rides, or rides where changes are not allowed, keep the card
                        // in DEFAULT. Otherwise the stepper opens and the confirmed count is
                        // posted.
                        if (rideType != RideSupplier.SHARED_TAXI && passengerChangeAllowed) {
                            setViewState(ViewState.PASSENGERS);
                            ViaRiderApplication.getInstance().getServiceComponent().post(new ItemListEvent(confirmedPassengerCount));
                        }
                        break;
                    case PASSENGERS:
                        // The TripListEvent is posted on every confirm. If the count is unchanged
                        // the card closes. Otherwise it stays open and posts ZoomRangeEvent when
                        // the count rose (2 to 3) or PanRangeEvent when it fell (3 to 2).
                        ViaRiderApplication.getInstance().getServiceComponent().post(new TripListEvent(confirmedPassengerCount, currentPassengerCount));
                        if (confirmedPassengerCount == currentPassengerCount) {
                            setViewState(ViewState.DEFAULT);
                        } else {
                            if (confirmedPassengerCount < currentPassengerCount) {
                                ViaRiderApplication.getInstance().getServiceComponent().post(new ZoomRangeEvent(confirmedPassengerCount, currentPassengerCount));
                            } else {
                                ViaRiderApplication.getInstance().getServiceComponent().post(new PanRangeEvent(confirmedPassengerCount, currentPassengerCount));
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * slideAndFadeTransition slides up from the bottom and fades in together, 150 ms each.
     * stateTransitionSet runs the 150 ms fade-out first and then that pair, so a switch takes
     * about 300 ms.
     */
    private void setupTransitions() {
        slideAndFadeTransition = new TransitionSet();

        stateTransitionSet = new TransitionSet();

        Slide upTransition = new Slide(Gravity.BOTTOM);
        upTransition.setDuration(150);

        Fade appearTransition = new Fade(Fade.IN);
        appearTransition.setDuration(150);

        slideAndFadeTransition.addTransition(upTransition);
        slideAndFadeTransition.addTransition(appearTransition);
        slideAndFadeTransition.setOrdering(TransitionSet.ORDERING_TOGETHER);

        fadeTransition = new Fade(Fade.OUT);
        fadeTransition.setDuration(150);

        stateTransitionSet.addTransition(fadeTransition);
        stateTransitionSet.addTransition(slideAndFadeTransition);
        stateTransitionSet.setOrdering(TransitionSet.ORDERING_SEQUENTIAL);
    }

    /**
     * The decrease button is disabled and greyed at exactly 1, and the increase button at exactly
     * maxPassengerCount. For a count of 3 with a max of 4, both are enabled and tinted with the
     * primary colour.
     */
    private void refreshPassengerUi() {
        // Both icons come from the count alone, because getPassengerIconResource does not read the
        // ride type.
        passengersIcon.setImageResource(getPassengerIconResource(rideType, currentPassengerCount));
        passengersChangeIcon.setImageResource(getPassengerIconResource(rideType, currentPassengerCount));
        // Plural text above 1, singular text otherwise.
        passengersCountText.setText(currentPassengerCount > 1 ?
                getResources().getString(R.string.history_details_multiple_passengers, currentPassengerCount) :
                getResources().getString(R.string.history_details_one_passenger));

        ImageViewCompat.setImageTintList(decreaseButton,
                ColorStateList.valueOf(ContextCompat.getColor(
                        getContext(),
                        currentPassengerCount == 1 ?
                                R.color.passenger_btn_disabled_color :
                                R.color.colorPrimary)));

        ImageViewCompat.setImageTintList(increaseButton,
                ColorStateList.valueOf(ContextCompat.getColor(
                        getContext(),
                        currentPassengerCount != maxPassengerCount ?
                                R.color.colorPrimary :
                                R.color.passenger_btn_disabled_color)));

        increaseButton.setEnabled(currentPassengerCount != maxPassengerCount);
        decreaseButton.setEnabled(currentPassengerCount != 1);
    }

    /**
     * Drops the rider's unconfirmed edits and closes the stepper.
     */
    public void resetToConfirmedPassengers() {
        currentPassengerCount = confirmedPassengerCount;
        refreshPassengerUi();
        setViewState(ViewState.DEFAULT);
    }

    /**
     * Puts back the default colours, title and passenger icon. It sets state directly instead of
     * through setViewState, so which layout is visible does not change.
     */
    public void resetNoShowState() {
        state = ViewState.DEFAULT;
        pickupAddressText.setTextColor(ContextCompat.getColor(getContext(), R.color.wait_ride_pu_address_text_color));
        verticalDivider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.wait_ride_bottom_separator));

        topTitleText.setAlpha(AppConstants.unitScale);
        topTitleText.setVisibility(VISIBLE);

        noShowTitleText.setAlpha(AppConstants.zeroScale);
        noShowTitleText.setVisibility(GONE);

        // The icon gets the primary tint when passenger changes are allowed and the dark tint when
        // they are not.
        ImageViewCompat.setImageTintList(passengersIcon,
                ColorStateList.valueOf(ContextCompat.getColor(getContext(),
                        passengerChangeAllowed ? R.color.colorPrimary : R.color.main_dark_color)));
        setPassengersIconVisibility(VISIBLE);
        defaultStateLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        callDriverButton.setVisibility(INVISIBLE);
    }

    /**
     * Runs when the no-show fade ends or is cancelled. The beginDelayedTransition animates the
     * final visibility. The passenger icon takes the opposite visibility of the call-driver
     * button, through the same flag.
     */
    private void updateCallDriverVisibility(boolean isVisible){
        TransitionManager.beginDelayedTransition(this);
        callDriverButton.setVisibility(isVisible ? VISIBLE : INVISIBLE);
        callDriverButton.setAlpha(AppConstants.unitScale.floatValue());
        updatePassengersVisibility(isVisible);
    }

    /**
     * A true flag hides the icon with INVISIBLE, so it keeps its space. The change button is
     * hidden in every case, which is why the icon is re-anchored to the parent bottom rather than
     * above that button.
     */
    private void updatePassengersVisibility(boolean needGone){
        passengersIcon.setVisibility(needGone ? View.INVISIBLE : VISIBLE);
        changePassengersButton.setVisibility(View.INVISIBLE);

        passengersIcon.setAlpha(AppConstants.unitScale.floatValue());
        changePassengersButton.setAlpha(AppConstants.unitScale);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) passengersIcon.getLayoutParams();

        params.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

        passengersIcon.setLayoutParams(params);
    }

    /**
     * Each branch first sets the starting visibilities, registers targets, and calls
     * beginDelayedTransition to capture the start. It then sets the end visibilities so the
     * transition fades one layout out and slides the other in. Every state except PASSENGERS ends
     * on the default layout.
     */
    protected void setViewState(ViewState viewState) {
        state = viewState;

        if (ViewState.PASSENGERS.equals(viewState)) {
            passengersStateLayout.setVisibility(GONE);
            defaultStateLayout.setVisibility(VISIBLE);

            slideAndFadeTransition.addTarget(passengersStateLayout);
            fadeTransition.addTarget(defaultStateLayout);
            TransitionManager.beginDelayedTransition(this, stateTransitionSet);

            passengersStateLayout.setVisibility(VISIBLE);
            defaultStateLayout.setVisibility(INVISIBLE);
        } else {
            passengersStateLayout.setVisibility(VISIBLE);
            defaultStateLayout.setVisibility(INVISIBLE);

            slideAndFadeTransition.addTarget(defaultStateLayout);
            fadeTransition.addTarget(passengersStateLayout);
            TransitionManager.beginDelayedTransition(this, stateTransitionSet);

            passengersStateLayout.setVisibility(GONE);
            defaultStateLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Keeps the card from switching to the passengers state on tap.
     */
    public void lockExpand() {
        // Only clears the flag. A later update with a non-null value can set it again.
        passengerChangeAllowed = false;
    }

    /**
     * The max and the ride type are always taken. A null flag keeps the previous value. The counts
     * are replaced only in DEFAULT and while canUpdatePassengersIcon is true, so an edit in
     * progress in PASSENGERS is not overwritten.
     */
    public void update(int totalPassengers, int maxPassengerCount, RideSupplier rideType, Boolean passengerChangeAllowed) {
        this.maxPassengerCount = maxPassengerCount;
        this.rideType = rideType;
        if (passengerChangeAllowed != null) {
            this.passengerChangeAllowed = passengerChangeAllowed;
        }
        if (ViewState.DEFAULT.equals(state) && canUpdatePassengersIcon) {
            confirmedPassengerCount = totalPassengers;
            currentPassengerCount = totalPassengers;
            refreshPassengerUi();
        }

        logger.debug("PassengerCountChangeUpdate, isDefaultState = " + ViewState.DEFAULT.equals(state) +
                ", canUpdate = " + canUpdatePassengersIcon);
    }

    /**
     * Unlike update, this always overwrites the counts, whatever the state or
     * canUpdatePassengersIcon, and returns to DEFAULT.
     */
    public void setPassengerCount(int passengerCount) {
        confirmedPassengerCount = passengerCount;
        currentPassengerCount = passengerCount;
        refreshPassengerUi();
        setViewState(ViewState.DEFAULT);
    }

    /**
     * True in every state except PASSENGERS.
     */
    public boolean canChangeDriverState() {
        return ViewState.DEFAULT.equals(state) || ViewState.NO_SHOW.equals(state);
    }

    /**
     * Returns an animator that has not started, running from white to the primary colour on the
     * default layout background. The caller sets its duration and starts it. ArgbEvaluator blends
     * each colour channel separately.
     */
    public ValueAnimator getBackgroundColorAnimator() {
        int colorFrom = getResources().getColor(R.color.white);
        int colorTo = getResources().getColor(R.color.colorPrimary);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(animator -> defaultStateLayout.setBackgroundColor((Integer) animator.getAnimatedValue()));
        return colorAnimation;
    }

    /**
     * Same pattern as the background animator, for the divider, from the separator colour to
     * white.
     */
    public ValueAnimator getDividerColorAnimator() {
        int colorFrom = getResources().getColor(R.color.wait_ride_bottom_separator);
        int colorTo = getResources().getColor(R.color.white);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(animator -> verticalDivider.setBackgroundColor((Integer) animator.getAnimatedValue()));
        return colorAnimation;
    }

    /**
     * Same pattern, for the pickup address text colour, ending at white.
     */
    public ValueAnimator getDescriptionColorAnimator() {
        int colorFrom = getResources().getColor(R.color.wait_ride_pu_address_text_color);
        int colorTo = getResources().getColor(R.color.white);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(animator -> pickupAddressText.setTextColor((Integer)animator.getAnimatedValue()));
        return colorAnimation;
    }

    /**
     * Starts the button one measured width to the left and ends at half the margin. It needs a
     * laid-out button, since the measured width is 0 before measuring. The integer division
     * truncates, so an offset of 33 px gives 16.
     */
    public ValueAnimator getCallDriverTranslationAnimator(){
        float from = -callDriverButton.getMeasuredWidth();
        float to = getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style) / 2;

        logger.debug("CHECK_NO_SHOW, x_driver_start = " + callDriverButton.getX() + ", from = " + from + ", to = " + to);

        ObjectAnimator callDriverAnimator = ObjectAnimator.ofFloat(callDriverButton, "translationX", from, to);
        callDriverAnimator.addListener(new AnimatorListenerAdapter(){

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Reveals the button at the start, pairing with getNoShowAnimator, which makes it
                // visible at alpha 0.
                callDriverButton.setAlpha(AppConstants.unitScale.floatValue());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Pins the final position whether the animation ends or is cancelled.
                callDriverButton.setX(to);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                callDriverButton.setX(to);
            }
        });

        return callDriverAnimator;
    }

    /**
     * Sets the call-driver visibility at once with alpha 0, so the translation animator can reveal
     * it. With noShow the passenger icon and change button fade out. Without it the icon tint goes
     * from dark to white. Both paths cross-fade from the top title to the no-show title.
     */
    public AnimatorSet getNoShowAnimator(boolean noShow){

        logger.debug("CHECK_NO_SHOW, x_driver_1 = " + callDriverButton.getX());

        callDriverButton.setVisibility(noShow ? VISIBLE : INVISIBLE);
        callDriverButton.setAlpha(AppConstants.zeroScale.floatValue());

        logger.debug("CHECK_NO_SHOW, getNoShowAnimator");

        AnimatorSet animatorSet = new AnimatorSet();

        if (noShow){
            animatorSet.playTogether(ObjectAnimator.ofFloat(passengersIcon, "alpha",
                    AppConstants.unitScale.floatValue(), AppConstants.zeroScale.floatValue()),
                    ObjectAnimator.ofFloat(changePassengersButton, "alpha",
                            AppConstants.unitScale.floatValue(), AppConstants.zeroScale.floatValue()),
                    ObjectAnimator.ofFloat(topTitleText, "alpha",
                            AppConstants.unitScale.floatValue(), AppConstants.zeroScale.floatValue()),
                    ObjectAnimator.ofFloat(noShowTitleText, "alpha",
                            AppConstants.zeroScale.floatValue(), AppConstants.unitScale.floatValue()));
        } else {

            int colorFrom = getResources().getColor(R.color.main_dark_color);
            int colorTo = getResources().getColor(R.color.white);
            ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimator.addUpdateListener(animation -> ImageViewCompat.setImageTintList(passengersIcon,
                    ColorStateList.valueOf((Integer)animation.getAnimatedValue())));

            animatorSet.playTogether(colorAnimator,
                    ObjectAnimator.ofFloat(topTitleText, "alpha",
                            AppConstants.unitScale.floatValue(), AppConstants.zeroScale.floatValue()),
                    ObjectAnimator.ofFloat(noShowTitleText, "alpha",
                            AppConstants.zeroScale.floatValue(), AppConstants.unitScale.floatValue()));
        }

        // Whichever branch ran, the end leaves only the no-show title in the layout.
        animatorSet.addListener(new AnimatorListenerAdapter(){

            @Override
            public void onAnimationEnd(Animator animator) {
                topTitleText.setVisibility(GONE);
                noShowTitleText.setVisibility(VISIBLE);
            }
        });

        return animatorSet;
    }

    /**
     * Checks visibility only, so it is true even while getNoShowAnimator has the button at alpha
     * 0.
     */
    public boolean isCallDriverShown(){
        return callDriverButton.getVisibility() == VISIBLE;
    }


    /**
     * Sets NO_SHOW and animates only when the button's visibility differs from what is asked. For
     * example, noShow true with the button INVISIBLE fades the button from 0 to 1 and the
     * passenger views from 1 to 0 over 300 ms.
     */
    public void updateNoShowState(boolean noShow){
        state = ViewState.NO_SHOW;

        boolean needAnimation = !noShow && callDriverButton.getVisibility() == VISIBLE
                || noShow && callDriverButton.getVisibility() != VISIBLE;

        if (needAnimation) {

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(ObjectAnimator.ofFloat(callDriverButton, "alpha",
                            (noShow ? AppConstants.zeroScale : AppConstants.unitScale).floatValue(),
                            (noShow ? AppConstants.unitScale : AppConstants.zeroScale).floatValue()),
                    ObjectAnimator.ofFloat(passengersIcon, "alpha",
                            (noShow ? AppConstants.unitScale : AppConstants.zeroScale).floatValue(),
                            (noShow ? AppConstants.zeroScale : AppConstants.unitScale).floatValue()),
                    ObjectAnimator.ofFloat(changePassengersButton, "alpha",
                            (noShow ? AppConstants.unitScale : AppConstants.zeroScale).floatValue(),
                            (noShow ? AppConstants.zeroScale : AppConstants.unitScale).floatValue()));

            animatorSet.setDuration(300);

            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Both sides are made visible first so that both fades can be seen.
                    callDriverButton.setVisibility(VISIBLE);
                    setPassengersIconVisibility(VISIBLE);
                }

                @Override public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Sets the final visibilities whether the animation ends or is cancelled.
                    updateCallDriverVisibility(noShow);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    updateCallDriverVisibility(noShow);
                }
            });

            animatorSet.start();
        }
    }

    /**
     * The change button follows the given visibility only when changes are allowed. The icon sits
     * above that button when changes are allowed and is otherwise pinned to the parent bottom.
     */
    private void setPassengersIconVisibility(int visibility){
        passengersIcon.setVisibility(visibility);
        changePassengersButton.setVisibility(passengerChangeAllowed ? visibility : INVISIBLE);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) passengersIcon.getLayoutParams();
        params.bottomToTop = passengerChangeAllowed ? R.id.btnGoToChangePassengers : ConstraintLayout.LayoutParams.UNSET;
        params.bottomToBottom = passengerChangeAllowed ? ConstraintLayout.LayoutParams.UNSET : ConstraintLayout.LayoutParams.PARENT_ID;

        passengersIcon.setLayoutParams(params);
    }

    public void setPickupAddress(@NonNull String text){
        pickupAddressText.setText(text);
    }

    /**
     * Both titles get the same text, so the cross-fade between them keeps the wording.
     */
    public void setTitle(String title){
        topTitleText.setText(title);
        noShowTitleText.setText(title);
    }

    public void setCallDriverClickListener(@Nullable OnClickListener listener){
        callDriverButton.setOnClickListener(listener);
    }

    public void setCanUpdatePassengersIcon(boolean update){
        canUpdatePassengersIcon = update;
    }

    /**
     * Applies the finished no-show look without animation: white content on the primary colour,
     * the call-driver button at half the margin, and the no-show title in place. A true setDriver
     * shows the button and hides the passenger icon.
     */
    public void setNoShowState(boolean setDriver){
        state = ViewState.NO_SHOW;
        updatePassengersVisibility(setDriver);

        callDriverButton.setX(getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style) / 2);

        logger.debug("CHECK_NO_SHOW, x_driver_2 = " + callDriverButton.getX());

        verticalDivider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        ImageViewCompat.setImageTintList(passengersIcon, ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white)));
        defaultStateLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        pickupAddressText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        callDriverButton.setVisibility(setDriver ? VISIBLE : INVISIBLE);


        noShowTitleText.setAlpha(AppConstants.unitScale);
        noShowTitleText.setVisibility(VISIBLE);

        topTitleText.setAlpha(AppConstants.zeroScale);
        topTitleText.setVisibility(GONE);

    }

    public boolean hasViewState(ViewState viewState){
        // Enum constants are singletons, so == compares them directly.
        return viewState == state;
    }

    /**
     * Switches to the state at the given ordinal of {@link ViewState}.
     */
    public void setMode(int mode) {
        // An ordinal outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        setViewState(ViewState.values()[mode]);
    }

    /**
     * Redraws the passenger count and, in the no-show state, shows the call-driver button again.
     */
    public void refresh() {
        refreshPassengerUi();
        if (ViewState.NO_SHOW.equals(state)) {
            // updateNoShowState animates only if the call-driver button is not already visible.
            updateNoShowState(true);
        }
    }

    /**
     * Counts 1 to 4 each have their own drawable. Any other count, 0 or 5 and above included, gets
     * the "many" drawable. The ride supplier is not read.
     */
    @DrawableRes
    private int getPassengerIconResource(@NonNull RideSupplier rideSupplier, int passengersCount) {

        switch (passengersCount){
            case 1: return R.drawable.ic_pu_walking_man_1;
            case 2: return R.drawable.ic_pu_walking_man_2;
            case 3: return R.drawable.ic_pu_walking_man_3;
            case 4: return R.drawable.ic_pu_walking_man_4;
            default: return R.drawable.ic_pu_walking_man_many;
        }
    }
}
