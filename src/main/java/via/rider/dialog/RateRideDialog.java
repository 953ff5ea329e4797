/*
 * Drives a full-screen post-ride dialog that collects a star rating, optional labels, a free-text
 * comment and an optional tip, then hands them to a FeedbackListener. The first screen shows a
 * rating bar, and choosing a star runs confirmAndSubmit(false), which through submitFeedback
 * slides to the second screen. The second screen has a second rating bar, label chips and a
 * tell-more link, and the link opens a comment panel through toggleFeedbackInput. That method
 * chains two animator sets to swap the link group for the input group and shift the stars. Submit
 * reads the visible bar, records the tipping opt-out choice and sends everything through
 * sendFeedback unless the device is offline. The caller then restores the UI with setLoading or
 * enableSubmitButton.
 */
package via.rider.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.adapter.LabelsAdapter;
import via.rider.components.CustomButton;
import via.rider.components.CustomRatingBar;
import via.rider.components.CustomTextView;
import via.rider.components.FeedbackEditText;
import via.rider.components.tipping.TippingView;
import via.rider.frontend.ride.model.FreeTextSurvey;
import via.rider.frontend.ride.model.RideStatus;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.ride.model.SelectableItem;
import via.rider.frontend.ride.model.TipOption;
import via.rider.frontend.response.FeedbackParamsResponse;
import via.rider.infra.R;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.dialog.BaseDialog;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.listeners.FeedbackListener;
import via.rider.listeners.TipPickerListener;
import via.rider.repository.TippingOptOutRepository;
import via.rider.util.CurrencyUtils;
import via.rider.util.DialogUtils;
import via.rider.util.KeyboardVisibilityUtils;

import static via.rider.AppConstants.unitScale;
import static via.rider.AppConstants.zeroScale;

/**
 * Extends BaseDialog, whose mActivity and mDialogWidth fields are used throughout for resources,
 * keyboard handling and the horizontal offsets of the two screens. This class is itself the click
 * listener for the back icon, tell-more link and skip text, while the Submit and Skip buttons use
 * lambdas.
 */
public class RateRideDialog extends BaseDialog implements View.OnClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(RateRideDialog.class);

    /**
     * Used only as the ride_id value in analytics events; until setRideId is called it stays null
     * and String.valueOf logs the text "null".
     */
    private Long rideId;
    private CustomRatingBar ratingBar;
    protected FeedbackEditText commentsEditText;
    private CustomButton submitButton;
    private CustomButton skipButton;
    /**
     * Server-provided content that may be null. In that case the texts keep their layout defaults,
     * tipping stays hidden, the supplier defaults to VIA and the currency to USD.
     */
    private FeedbackParamsResponse feedbackParams;
    /**
     * Receives submit and skip; when it is null, both sendFeedback and skipFeedback do nothing.
     */
    private FeedbackListener listener;
    private FrameLayout progressContainer;
    private TextView skipView;
    private ImageView backIcon;
    /**
     * Written and read only through setFeedbackInputShown and getFeedbackInputShown; the toggle
     * animations in this class do not change it.
     */
    private boolean feedbackInputShown;
    private ImageView rideImage;
    private CustomTextView titleText;
    private CustomTextView subTitleText;
    private CustomTextView bodyText;
    private NestedScrollView scrollView;
    private View topGradient;
    private View tippingSeparator;
    private TippingView tippingView;
    /**
     * Comment text captured when the back icon closes the input panel.
     */
    private String feedbackText;
    private CustomTextView tellMoreLink;
    private CustomTextView tellMoreHeader;
    private CustomTextView secondHeader;
    private LinearLayout firstView;
    private RelativeLayout secondView;
    private CustomRatingBar secondRatingBar;
    private RecyclerView labelsList;
    private LabelsAdapter labelsAdapter;
    /**
     * Natural width of the second rating bar, measured once in initSecondScreen and used to
     * compute the star row's sideways shift in toggleFeedbackInput.
     */
    private int secondScreenWidth;

    /**
     * Only stores the arguments. Views are looked up in onCreate, so public methods that touch
     * views, such as setLoading or enableSubmitButton, need the dialog to have been created first.
     */
    public RateRideDialog(Activity activity, FeedbackParamsResponse feedbackParamsResponse,
                          FeedbackListener feedbackListener) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.listener = feedbackListener;
        this.feedbackParams = feedbackParamsResponse;
    }

    /**
     * Wires the second screen: label chips, headers tinted by ride supplier, the comment field,
     * and a second rating bar whose changes reload the survey texts. It runs after
     * initFirstScreen, whose rating listener relies on labelsList and secondRatingBar being
     * assigned here.
     */
    private void initSecondScreen() {
        labelsAdapter = new LabelsAdapter(getRideSupplier());

        labelsList = findViewById(dc.micro_transit.R.id.rvRateLabels);
        labelsList.setLayoutManager(createLabelsLayoutManager());
        labelsList.setAdapter(labelsAdapter);

        secondView = (RelativeLayout) findViewById(dc.micro_transit.R.id.llRateRideSecondView);
        secondHeader = (CustomTextView) findViewById(dc.micro_transit.R.id.tvSecondRateScreenHeader);
        secondHeader.setTextColor(ContextCompat.getColor(mActivity, getTextColorRes(getRideSupplier())));

        commentsEditText = (FeedbackEditText) findViewById(dc.micro_transit.R.id.ride_comments);
        secondRatingBar = (CustomRatingBar) findViewById(dc.micro_transit.R.id.ride_rating_second_screen);
        secondRatingBar.setRideSupplier(getRideSupplier());

        // Measures with UNSPECIFIED specs so the bar reports its natural width before the dialog
        // has been laid out.
        secondRatingBar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        secondScreenWidth = secondRatingBar.getMeasuredWidth();

        tellMoreHeader = (CustomTextView) findViewById(dc.micro_transit.R.id.tvTellMoreHeader);
        tellMoreHeader.setTextColor(ContextCompat.getColor(mActivity, getTextColorRes(getRideSupplier())));

        tellMoreLink = (CustomTextView) findViewById(dc.micro_transit.R.id.tvRateTellMore);
        // ORs in the underline flag so the existing paint flags are kept.
        tellMoreLink.setPaintFlags(tellMoreLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tellMoreLink.setOnClickListener(this);

        secondRatingBar.setOnRatingChangeListener(new CustomRatingBar.RatingChangeListener() {

            @Override
            public void onRatingChanged(int rating) {
                // Labels only apply to a chosen star, so a rating of 0 hides them.
                labelsList.setVisibility(rating > 0 ? View.VISIBLE : View.GONE);

                ObjectAnimator objectAnimator = ObjectAnimator
                        .ofFloat(labelsList, "alpha",
                                zeroScale, unitScale);
                objectAnimator.reverse();
                objectAnimator.setDuration(400);
                objectAnimator.start();

                // getStarDetails returns null for 0, or when the server list has fewer entries
                // than the rating; in that case the previous texts stay in place.
                FreeTextSurvey freeTextSurvey = getStarDetails(rating);
                if (freeTextSurvey != null) {
                    labelsAdapter.setLabels(freeTextSurvey.getLabels());
                    // A comment the rider has already typed takes the link's place, so the prompt
                    // only shows while the field is empty.
                    tellMoreLink.setText(TextUtils.isEmpty(commentsEditText.getText().toString()) ?
                            freeTextSurvey.getFreeTextPrompt() : commentsEditText.getText().toString());
                    commentsEditText.setHint(freeTextSurvey.getFreeTextPlaceholder());
                    tellMoreHeader.setText(freeTextSurvey.getFreeTextTitle());
                    secondHeader.setText(freeTextSurvey.getTitle());
                }
            }
        });
    }

    /**
     * Reads the stored opt-out flag from a new repository on each call, so a choice saved by
     * submitFeedback is seen by later checks.
     */
    private boolean isTippingOptedOut() {
        TippingOptOutRepository tippingOptOutRepository = new TippingOptOutRepository(getContext());
        return tippingOptOutRepository.isTippingOptedOut();
    }

    /**
     * Snaps both screens to the final second-step layout: the second screen at x 0, the first
     * pushed one dialog width to the left, and the first rating bar swapped for the second. It is
     * called on animation end and also on cancel, so the screens never stay half-moved.
     */
    private void showSecondScreen() {
        secondView.setX(0);
        firstView.setX(- mDialogWidth);
        secondView.setVisibility(View.VISIBLE);
        firstView.setVisibility(View.INVISIBLE);
        ratingBar.setVisibility(View.INVISIBLE);
        secondRatingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the first screen out to the left and the second in from the right over the same 300
     * ms. Meanwhile the first rating bar moves vertically to where the second bar sits, so the
     * stars appear to travel between the screens.
     */
    private void animateToSecondScreen() {
        ObjectAnimator firstViewAnimator = ObjectAnimator.ofFloat(firstView, "x", 0,
                -mDialogWidth);
        ObjectAnimator secondViewAnimator = ObjectAnimator.ofFloat(secondView, "x", mDialogWidth,
                0);

        // Both y values are read before the animation starts. The second bar still holds its
        // layout position while INVISIBLE, which gives the target.
        float fromRating = ratingBar.getY();
        float toRating = secondRatingBar.getY();

        ObjectAnimator box3Translation = ObjectAnimator
                .ofFloat(ratingBar, "y", fromRating, toRating);

        box3Translation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Places the second screen off to the right before making it visible, so it does
                // not appear at its layout position before the slide moves it.
                secondView.setX(mDialogWidth);
                secondView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showSecondScreen();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                showSecondScreen();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        AnimatorSet animChangeState = new AnimatorSet();
        animChangeState.playTogether(firstViewAnimator, secondViewAnimator, box3Translation);
        animChangeState.setDuration(300);
        animChangeState.start();
    }

    /**
     * Collects the rating, comment, labels and tip data. On the first screen, a rating of 0 sends
     * feedback right away with a null rating, while a nonzero rating only advances to the second
     * screen. On the second screen, the rating is read from the second bar and sent.
     */
    private void submitFeedback() {
        TippingOptOutRepository tippingOptOutRepository = new TippingOptOutRepository(getContext());
        Boolean tippingOptOut = null;
        // The opt-out choice is captured only when the tipping view offers it and the rider has
        // not already opted out; otherwise null is passed on. The choice is stored before the
        // screen check, so it is also saved when this call only advances to the second screen.
        if (tippingView.isOptOutEnabled() && !tippingOptOutRepository.isTippingOptedOut()) {
            tippingOptOut = tippingView.isOptOutChecked();
            tippingOptOutRepository.setTippingOptOut(tippingOptOut);
        }
        Integer currentRating = toRatingValue(ratingBar);
        String comment = commentsEditText.getText().toString();
        List<SelectableItem> selectedSelectableItems = labelsAdapter != null ? labelsAdapter.getSelectedItems() :
                null;
        // A negative position means no tip option is selected, and it becomes null.
        Integer selectedIndex = tippingView.getSelectedItemPosition() >= 0 ?
                tippingView.getSelectedItemPosition() : null;
        String selectedTipping = tippingView.getSelectedTippingText();
        Integer tipSum = tippingView.getCustomTipCents();
        String tipText = tippingView.getTipAmount();
        // The first view is INVISIBLE after showSecondScreen, which is how a second Submit reaches
        // the else branch.
        if (firstView.getVisibility() == View.VISIBLE) {
            if (currentRating == null) {
                sendFeedback(currentRating, comment, selectedSelectableItems, selectedIndex,
                        tipSum, selectedTipping, tipText, tippingOptOut);
            } else {
                // Reached from the first-screen rating listener too, so any nonzero star tap moves
                // straight to the second screen.
                applyStep(Step.SECOND);
            }
        } else {
            currentRating = toRatingValue(secondRatingBar);

            sendFeedback(currentRating, comment, selectedSelectableItems, selectedIndex,
                    tipSum, selectedTipping, tipText, tippingOptOut);
        }
    }

    /**
     * For window-state-change events, replaces the spoken text with one string. It holds the
     * title, subtitle and body when each is non-empty, then the Submit and Close labels, each
     * followed by the divider string. Returning true marks the event as populated; other event
     * types go to the superclass.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(@NonNull AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            String generatedText = "";
            String talkbackDivider = mActivity.getResources().getString(dc.micro_transit.R.string.talkback_divider);
            if (!TextUtils.isEmpty(titleText.getText())) {
                generatedText += titleText.getText();
                generatedText += talkbackDivider;
            }
            if (!TextUtils.isEmpty(subTitleText.getText())) {
                generatedText += subTitleText.getText();
                generatedText += talkbackDivider;
            }
            if (!TextUtils.isEmpty(bodyText.getText())) {
                generatedText += bodyText.getText();
                generatedText += talkbackDivider;
            }
            generatedText += mActivity.getResources().getString(dc.micro_transit.R.string.submit);
            generatedText += talkbackDivider;
            generatedText += mActivity.getResources().getString(dc.micro_transit.R.string.button_close);
            generatedText += talkbackDivider;
            event.getText().add(generatedText);
            return true;
        }
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    /**
     * Back does not close the dialog itself; it asks for confirmation, and Yes finishes the whole
     * host activity. The No button is given a null listener.
     */
    @Override
    public void onBackPressed() {
        if (mActivity != null) {
            final OnClickListener onClickYes = (dialog, which) -> mActivity.finish();
            final OnClickListener onClickNo = null;
            DialogUtils.showAlert(mActivity, mActivity.getString(dc.micro_transit.R.string.wish_to_exit_review),
                    mActivity.getString(R.string.yes), onClickYes,
                    mActivity.getString(R.string.no), onClickNo, true);
        }
    }

    /**
     * Handles the three views registered with this listener; any other id falls through the switch
     * and does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case dc.micro_transit.R.id.ivBackIcon:
                // Closing the input panel hides the keyboard first, then collapses the panel. The
                // link then shows the typed comment, or else the survey prompt for the second
                // bar's rating, or else the default link string when no survey entry exists.
                KeyboardUtils.hideKeyboard(mActivity, commentsEditText);
                toggleFeedbackInput(false);
                String freeTextPrompt = ViaRiderApplication.getInstance().getString(dc.micro_transit.R.string.rate_ride_tell_more_link);
                if (secondRatingBar != null) {
                    FreeTextSurvey freeTextSurvey = getStarDetails(secondRatingBar.getRating());
                    if (freeTextSurvey != null) {
                        freeTextPrompt = freeTextSurvey.getFreeTextPrompt();
                    }
                }
                feedbackText = commentsEditText.getText().toString();
                tellMoreLink.setText(!TextUtils.isEmpty(feedbackText) ?
                        feedbackText : freeTextPrompt);
                break;
            case dc.micro_transit.R.id.tvRateTellMore:

                toggleFeedbackInput(true);

                // For an empty field the keyboard opens right away instead of after the
                // animations; applyInputState focuses the field again when they end.
                if (TextUtils.isEmpty(commentsEditText.getText())) {
                    commentsEditText.requestFocus();
                    KeyboardUtils.forceShowKeyboard(commentsEditText, mActivity);
                }

                break;
            case dc.micro_transit.R.id.tvSkip:
                skipFeedback();
                break;
        }
    }

    /**
     * Builds the dialog: inflates the layout, makes it non-cancelable, initialises both screens
     * and the tipping view, wires the buttons and the scroll and keyboard listeners, and finally
     * resets to the first step. tippingView is assigned after the two init calls, so the rating
     * listeners that use it depend on firing only on later user input.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("RateYourRideAndTippingDialog:onCreate");
        setContentView(getLayoutRes());

        // The status bar color can only be set from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(
                    ContextCompat.getColor(mActivity, dc.micro_transit.R.color.colorPrimary));
        }
        // With both flags off, outside taps and back-key cancellation are blocked, and
        // onBackPressed is overridden as well. The cancel listener turns any programmatic cancel()
        // into a skip.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                skipFeedback();
            }
        });
        topGradient = findViewById(dc.micro_transit.R.id.topWhiteGradient);
        scrollView = findViewById(dc.micro_transit.R.id.svContent);
        rideImage = findViewById(dc.micro_transit.R.id.ivRate);
        rideImage.setImageResource(getHeaderDrawableRes(getRideSupplier()));

        initFirstScreen();
        initSecondScreen();

        tippingSeparator = findViewById(dc.micro_transit.R.id.tippingTopSeparator);
        tippingView = findViewById(dc.micro_transit.R.id.feedbackTippingView);
        tippingView.setParentActivity(mActivity);

        submitButton = (CustomButton) findViewById(dc.micro_transit.R.id.btnSubmitFeedback);
        submitButton.setBackgroundResource(getSubmitButtonRes(getRideSupplier()));
        // Submit goes through tip confirmation, unlike the first-screen rating path, which passes
        // false.
        submitButton.setOnClickListener(view -> confirmAndSubmit(true));

        skipButton = (CustomButton) findViewById(dc.micro_transit.R.id.btnSkipFeedback);
        skipButton.setOnClickListener(view -> skipFeedback());

        // The separate Skip button appears only when the rider has not opted out, a tip is
        // optional and the no-tip choice is preselected; otherwise it keeps its layout visibility.
        if (!new TippingOptOutRepository(getContext()).isTippingOptedOut() &&
                tippingView.isTipOptional() && tippingView.isNoTipPreselected()) {
            skipButton.setVisibility(View.VISIBLE);
        }

        // Tipping is shown only when the rider hasn't opted out and the server sent tipping params
        // with a non-null options list. setupTipping depends on all of these being non-null.
        if (!isTippingOptedOut() && (feedbackParams != null) &&
                (feedbackParams.getTippingParams() != null) &&
                (feedbackParams.getTippingParams().getTippingObjects() != null)) {
            logger.debug("onCreate: showing tipping view");
            setupTipping();
            tippingSeparator.setVisibility(View.VISIBLE);
            setTippingVisibility(View.VISIBLE);
        } else {
            // Logs which of the three tipping preconditions held when tipping is hidden.
            logger.debug(String.format(
                    "onCreate: mFeedbackParamsResponse != null = %1$s, " +
                            "mFeedbackParamsResponse.getTippingParams() != null = %2$s," +
                            "mFeedbackParamsResponse.getTippingParams().getTippingObjects() != null = %3$s",
                            feedbackParams != null,
                    ObjectUtils.resolveOrElse(() -> feedbackParams.getTippingParams() != null,
                            false),
                    ObjectUtils.resolveOrElse(() -> (feedbackParams.getTippingParams()
                            .getTippingObjects() != null), false)));
            tippingSeparator.setVisibility(View.GONE);
            setTippingVisibility(View.GONE);
        }

        progressContainer = (FrameLayout) findViewById(dc.micro_transit.R.id.flProgressContainer);
        // The empty click handler makes the progress layer consume taps, so nothing beneath it can
        // be clicked while it is visible.
        progressContainer.setOnClickListener(v -> {

            // do nothing - just to avoid clicking through progress layer
        });

        // The Submit label comes from the first server button when the whole chain is present and
        // the list is non-empty; otherwise the layout's text remains.
        if (feedbackParams != null && feedbackParams.getFeedbackParams() != null
                && feedbackParams.getFeedbackParams().getFeedbackInfo() != null
                && feedbackParams.getFeedbackParams().getFeedbackInfo().getButtons() != null
                && !feedbackParams.getFeedbackParams().getFeedbackInfo().getButtons().isEmpty()) {
            submitButton.setText(feedbackParams.getFeedbackParams()
                    .getFeedbackInfo().getButtons().get(0).getLabel());
        }

        skipView = (TextView) findViewById(dc.micro_transit.R.id.tvSkip);
        skipView.setOnClickListener(this);

        backIcon = findViewById(dc.micro_transit.R.id.ivBackIcon);
        backIcon.setOnClickListener(this);

        // Makes the dialog window fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Starts on the first screen, with the second screen parked one dialog width to the right.
        applyStep(Step.FIRST);

        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)
                (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    // The top gradient shows only while the content is scrolled away from the top.
                    topGradient.setVisibility(scrollY == 0 ? View.GONE : View.VISIBLE);
        });

        // On each keyboard visibility change, schedules a scroll to the bottom of the content 300
        // ms later on the main thread.
        KeyboardVisibilityUtils.addKeyboardVisibilityListener(mActivity,
                (visible, height) -> ActivityUtil.scheduleOnMainThread(() -> scrollView.fullScroll
                        (View.FOCUS_DOWN), 300L));
    }

    /**
     * Hides the progress layer before notifying the listener, and does nothing at all when no
     * listener is set.
     */
    private void skipFeedback() {
        if (listener != null) {
            progressContainer.setVisibility(View.GONE);
            listener.onSkip();
        }
    }

    /**
     * Builds the chip-flow layout manager for the label list through the library's builder, with
     * scrolling enabled.
     */
    private ChipsLayoutManager createLabelsLayoutManager() {
        final ChipsLayoutManager.Builder builder = ChipsLayoutManager.newBuilder(getContext());
        builder.setOrientation(1);
        builder.setScrollingEnabled(true);
        final ChipsLayoutManager.StrategyBuilder stepBuilder = builder.setRowStrategy(6);
        stepBuilder.withLastRow(true);
        return stepBuilder.build();
    }

    /**
     * Falls back to USD when there are no tipping params; otherwise the server's currency string
     * goes through CurrencyUtils.
     */
    private String getCurrency() {
        if (feedbackParams == null || feedbackParams.getTippingParams() == null) {
            return "USD";
        }
        return CurrencyUtils.getCurrencyCode(feedbackParams.getTippingParams().getCurrency());
    }

    /**
     * Wires the first screen: a supplier-tinted title, the server texts and the main rating bar.
     */
    private void initFirstScreen() {
        firstView = (LinearLayout) findViewById(dc.micro_transit.R.id.llRateRideFirstView);
        titleText = (CustomTextView) findViewById(dc.micro_transit.R.id.tvRateRideTitle);
        titleText.setTextColor(ContextCompat.getColor(mActivity, getTextColorRes(getRideSupplier())));
        subTitleText = (CustomTextView) findViewById(dc.micro_transit.R.id.tvRateRideSubTitle);
        bodyText = (CustomTextView) findViewById(dc.micro_transit.R.id.tvRateRideBody);
        ratingBar = (CustomRatingBar) findViewById(dc.micro_transit.R.id.ride_rating);
        ratingBar.setRideSupplier(getRideSupplier());
        if (feedbackParams != null) {
            titleText.setText(feedbackParams.getFeedbackParams().getFeedbackInfo().getTitle());
            subTitleText.setText(feedbackParams.getFeedbackParams().getFeedbackInfo().getSubTitle());
            bodyText.setText(feedbackParams.getFeedbackParams().getFeedbackInfo().getBody());
        }

        // Any nonzero star choice copies the rating to the second bar and switches the tipping
        // header to its supplier-specific style. It then calls confirmAndSubmit(false), which
        // skips tip confirmation and advances to the second screen. A rating of 0 only hides the
        // labels.
        ratingBar.setOnRatingChangeListener(rating -> {
            logger.debug("CHECK_ANIMATION, setOnRatingChangeListener");

            // Uses labelsList, secondRatingBar and tippingView, which are assigned after this
            // listener is registered, so it must not fire before onCreate finishes.
            labelsList.setVisibility(rating > 0 ? View.VISIBLE : View.GONE);

            if (rating > 0) {
                secondRatingBar.setRate(rating);
                tippingView.setExpandIcon(getExpandIconRes(getRideSupplier()));
                tippingView.setHeaderTextColor(getHeaderColorRes(getRideSupplier()));
                confirmAndSubmit(false);
                submitButton.setEnabled(true);
            }
        });
    }

    /**
     * Each supplier getter below returns the shared-taxi variant only for SHARED_TAXI; null or any
     * other supplier gets the default resource.
     */
    @DrawableRes
    protected int getExpandIconRes(RideSupplier rideSupplier) {
        return rideSupplier != null && rideSupplier.equals(RideSupplier.SHARED_TAXI) ?
                dc.micro_transit.R.drawable.ic_expand_tipping_st : dc.micro_transit.R.drawable.ic_expand_tipping;
    }

    protected int getHeaderColorRes(RideSupplier rideSupplier) {
        return rideSupplier != null && rideSupplier.equals(RideSupplier.SHARED_TAXI) ?
                dc.micro_transit.R.color.tipping_header_color_st : dc.micro_transit.R.color.tipping_header_color;
    }

    public int getHeaderDrawableRes(RideSupplier rideSupplier) {
        return rideSupplier != null && rideSupplier.equals(RideSupplier.SHARED_TAXI) ?
                dc.micro_transit.R.drawable.ic_rate_ride_header_st : dc.micro_transit.R.drawable.ic_rate_ride_header;
    }

    protected int getTextColorRes(RideSupplier rideSupplier) {
        return rideSupplier != null && rideSupplier.equals(RideSupplier.SHARED_TAXI) ?
                dc.micro_transit.R.color.shared_taxi_yellow : dc.micro_transit.R.color.colorPrimary;
    }

    public boolean getFeedbackInputShown() {
        return feedbackInputShown;
    }

    /**
     * Swaps the second screen between its label view and its comment-input view. The input group
     * (tell-more header, comment field, back icon, and the labels when any are selected) fades in
     * when showing, while the link group (link, second header, labels) fades out. The star row
     * also changes read-only mode and shifts sideways. When showing, the link group and the stars
     * animate first and the input group follows; when hiding, the input group and the stars go
     * first and the link group follows. Each part takes 300 ms.
     */
    private void toggleFeedbackInput(boolean toShow) {
        // Labels join the input panel only when at least one is selected. Otherwise they stay with
        // the link group and end GONE when the input is shown.
        boolean hasLabelItems = labelsAdapter != null && labelsAdapter.getSelectedItems() != null &&
                !labelsAdapter.getSelectedItems().isEmpty();

        ObjectAnimator headerAnim = createReverseAlphaAnimator(tellMoreHeader, toShow);
        ObjectAnimator commentsAnim = createReverseAlphaAnimator(commentsEditText, toShow);
        ObjectAnimator backIconAnim = createReverseAlphaAnimator(backIcon, toShow);
        ObjectAnimator labelsAnim = createReverseAlphaAnimator(labelsList, toShow);

        ObjectAnimator linkAnim = createAlphaAnimator(tellMoreLink, toShow);
        ObjectAnimator secondHeaderAnim = createAlphaAnimator(secondHeader, toShow);
        ObjectAnimator labelsAnim2 = createAlphaAnimator(labelsList, toShow);

        AnimatorSet animChangeState = new AnimatorSet();
        if (hasLabelItems) {
            animChangeState.playTogether(headerAnim, commentsAnim, backIconAnim, labelsAnim);
        } else {
            animChangeState.playTogether(headerAnim, commentsAnim, backIconAnim);
        }
        boolean finalHasLabelItems = hasLabelItems;
        animChangeState.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                logger.debug("CHECK_ANIMATION, I_START, showFeedbackInput = " + toShow);
                logger.debug("CHECK_ANIMATION, I_START, labels_alpha = " + labelsList.getAlpha());

                // Re-anchors the selected labels under the tell-more header and the comment field
                // under the labels, so the chosen chips sit above the text box.
                if (toShow && finalHasLabelItems) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) labelsList.getLayoutParams();
                    params.addRule(RelativeLayout.BELOW, dc.micro_transit.R.id.tvTellMoreHeader);
                    labelsList.setLayoutParams(params);

                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) commentsEditText.getLayoutParams();
                    params2.addRule(RelativeLayout.BELOW, dc.micro_transit.R.id.rvRateLabels);
                    commentsEditText.setLayoutParams(params2);
                }

                // Start values are set explicitly, and the views made visible, because the
                // previous end state may have left them INVISIBLE with a different alpha.
                tellMoreHeader.setAlpha(toShow ? zeroScale : unitScale);
                commentsEditText.setAlpha(toShow ? zeroScale : unitScale);
                backIcon.setAlpha(toShow ? zeroScale : unitScale);
                tellMoreHeader.setVisibility(View.VISIBLE);
                commentsEditText.setVisibility(View.VISIBLE);
                backIcon.setVisibility(View.VISIBLE);

                if (finalHasLabelItems) {
                    labelsList.setAlpha(toShow ? zeroScale : unitScale);
                    labelsList.setVisibility(View.VISIBLE);
                }

                // The adapter enters input mode here, at the start of the input group. It leaves
                // input mode at the start of the link group when hiding.
                if (labelsAdapter != null && toShow) {
                    labelsAdapter.setFeedbackInputMode(toShow);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                applyInputState(toShow, finalHasLabelItems);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                applyInputState(toShow, finalHasLabelItems);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        AnimatorSet animChangeState2 = new AnimatorSet();
        animChangeState2.playTogether(linkAnim, secondHeaderAnim, labelsAnim2);
        animChangeState2.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                logger.debug("CHECK_ANIMATION, L_START, showFeedbackInput = " + toShow);
                logger.debug("CHECK_ANIMATION, L_START, labels_alpha = " + labelsList.getAlpha());

                // When hiding, restores the default anchors: labels under the second header and
                // the comment field under the tell-more header.
                if (!toShow) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) labelsList.getLayoutParams();
                    params.addRule(RelativeLayout.BELOW, dc.micro_transit.R.id.tvSecondRateScreenHeader);
                    labelsList.setLayoutParams(params);

                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) commentsEditText.getLayoutParams();
                    params2.addRule(RelativeLayout.BELOW, dc.micro_transit.R.id.tvTellMoreHeader);
                    commentsEditText.setLayoutParams(params2);
                }
                tellMoreLink.setAlpha(toShow ? unitScale : zeroScale);
                secondHeader.setAlpha(toShow ? unitScale : zeroScale);
                tellMoreLink.setVisibility(View.VISIBLE);
                secondHeader.setVisibility(View.VISIBLE);

                // labelsList is animated in both sets. When showing with selected labels, this set
                // fades it out first and the input set then fades it back in under its new anchor.
                labelsList.setAlpha(toShow ? unitScale : zeroScale);
                labelsList.setVisibility(View.VISIBLE);

                if (labelsAdapter != null && !toShow) {
                    labelsAdapter.setFeedbackInputMode(toShow);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                applyLabelsState(toShow);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                applyLabelsState(toShow);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animChangeState.setDuration(300);
        animChangeState2.setDuration(300);

        // setReadOnly returns its own AnimatorSet for the change to or from read-only, which is
        // played alongside the sideways shift.
        AnimatorSet animRatingStarsMerger = secondRatingBar.setReadOnly(toShow);

        // Shifts the bar by half the width difference between the full row and the part covering
        // the rated stars. For example, width 250 and rating 3 give 250 / 5 * 3 = 150, so showing
        // moves x by (250 - 150) / 2 = +50 and hiding by -50. Integer division rounds down first,
        // so width 252 also gives 150.
        int toWidth = !toShow ? secondScreenWidth / 5 * secondRatingBar.getRating() : secondScreenWidth;
        int fromWidth = toShow ? secondScreenWidth / 5 * secondRatingBar.getRating() : secondScreenWidth;
        ObjectAnimator widthAnimator = ObjectAnimator
                .ofFloat(secondRatingBar, "x",
                        secondRatingBar.getX(), secondRatingBar.getX() + (toWidth - fromWidth) / 2f);

        AnimatorSet animRatingStars = new AnimatorSet();
        animRatingStars.playTogether(animRatingStarsMerger, widthAnimator);
        animRatingStars.setDuration(300);

        // Nesting playTogether inside playSequentially keeps the star animation in step with
        // whichever group leaves first.
        if (toShow) {
            AnimatorSet sequence = new AnimatorSet();
            sequence.playTogether(animChangeState2, animRatingStars);

            AnimatorSet sequence2 = new AnimatorSet();
            sequence2.playSequentially(sequence, animChangeState);

            sequence2.start();
        } else {
            AnimatorSet sequence = new AnimatorSet();
            sequence.playTogether(animChangeState, animRatingStars);

            AnimatorSet sequence2 = new AnimatorSet();
            sequence2.playSequentially(sequence, animChangeState2);

            sequence2.start();
        }
    }

    /**
     * With checkForConfirm true and a tip that needs confirming, submission waits for the view's
     * callback and runs only on an explicit TRUE; a null or false answer drops it. With false, the
     * method submits directly.
     */
    private void confirmAndSubmit(boolean checkForConfirm) {
        if (tippingView.shouldConfirmTip() && checkForConfirm) {
            tippingView.confirmTip(confirmed -> {
                if (confirmed != null && confirmed) {
                    submitFeedback();
                }
            });
        } else {
            submitFeedback();
        }
    }

    /**
     * Fills the tipping view from the server params. onCreate calls it only after checking that
     * feedbackParams, its tipping params and the options list are non-null.
     */
    protected void setupTipping() {
        // An empty currency falls back to the default currency string resource.
        tippingView.setTippingCurrency(TextUtils.isEmpty(feedbackParams.getTippingParams().getCurrency()) ?
                getContext().getResources().getString(dc.micro_transit.R.string.custom_tip_default_currency) :
                feedbackParams.getTippingParams().getCurrency());
        tippingView.setHeaderText(feedbackParams.getTippingParams().getTitle());
        List<TipOption> objects = feedbackParams.getTippingParams().getTippingObjects();
        // The manual tip option, when present, is appended after the server options in the list
        // passed to the view.
        if (feedbackParams.getTippingParams().getManualTippingObject() != null) {
            objects.add(feedbackParams.getTippingParams().getManualTippingObject());
        }
        tippingView.setTippingOptions(objects);
        tippingView.setTippingListener(new TipPickerListener() {
            @Override
            public void onTipChanged(@Nullable Integer position, @Nullable Integer cents, @Nullable TipOption selectedTip) {
                // Each tip change scrolls to the bottom, updates the subheader from the chosen
                // option, logs an analytics tap and enables Submit.
                scrollView.fullScroll(View.FOCUS_DOWN);
                // setup the tip's subtitle
                tippingView.setSubHeaderText(selectedTip.getSubtext());

                // send an analytics event
                EventsLogger.logCustomProperty("tipping_view_option_tap", MParticle.EventType.Other, new HashMap<String,
                        String>() {{
                    put("ride_id", String.valueOf(rideId));
                    put("selected_index", String.valueOf(position));
                    put("value", selectedTip.getTitle());
                    // ride_status carries the ordinal number of FINISHED, not its name.
                    put("ride_status", String.valueOf(RideStatus.FINISHED.ordinal()));
                }
                });

                submitButton.setEnabled(true);
            }

            @Override
            public void onTippingExpanded(boolean expanded) {
                EventsLogger.logCustomProperty(expanded ? "tipping_view_expand" : "tipping_view_collapse", MParticle.EventType.Other, new HashMap<String, String>() {{
                    put("ride_id", String.valueOf(rideId));
                }});
            }
        });


        // With an optional tip and no tip preselected, the server's preselected index is ignored
        // and the selection is cleared.
        boolean anonymous = tippingView.isNoTipPreselected() && tippingView.isTipOptional();
        if (feedbackParams.getTippingParams().isPreSelected() && !anonymous) {
            tippingView.setSelectedItemPosition(feedbackParams.getTippingParams().getChosenIndex());
        } else {
            tippingView.clearSelection();
        }

        // The impression event lists the option titles only when the options list is non-empty,
        // and records expanded as the strings True or False.
        EventsLogger.logCustomProperty("tipping_view_impression", MParticle.EventType.Other, new HashMap<String,
                String>() {{
            put("ride_status", String.valueOf(RideStatus.FINISHED.ordinal()));
            put("expanded", tippingView.isExpanded() ? "True" : "False");
            put("ride_id", String.valueOf(rideId));
            put("ride_phase", "feedback_screen");
            put("default_tip_index", String.valueOf(feedbackParams.getTippingParams().getChosenIndex()));
            if (!feedbackParams.getTippingParams().getTippingObjects().isEmpty()) {
                List<String> titles = new ArrayList<>();
                for (TipOption option : feedbackParams.getTippingParams().getTippingObjects()) {
                    titles.add(option.getTitle());
                }
                put("displayed_options", String.valueOf(titles));
            }
        }
        });

        // The driver photo is loaded and shown only when a URL is present.
        if (!TextUtils.isEmpty(feedbackParams.getTippingParams().getDriverPhotoUrl())) {
            tippingView.loadDriverImage(feedbackParams.getTippingParams().getDriverPhotoUrl());
            tippingView.setDriverImageVisibility(View.VISIBLE);
        } else {
            tippingView.setDriverImageVisibility(View.GONE);
        }

        // Starts the tipping header in its disabled style; the first-screen rating listener
        // switches it to the supplier style once a star is chosen.
        tippingView.setExpandIcon(dc.micro_transit.R.drawable.ic_expand_tipping_disabled);
        tippingView.setHeaderTextColor(dc.micro_transit.R.color.rate_ride_subinfo_text_color);
    }

    protected int getSubmitButtonRes(RideSupplier rideSupplier) {
        return rideSupplier != null && rideSupplier.equals(RideSupplier.SHARED_TAXI) ?
                dc.micro_transit.R.drawable.btn_submit_rate_st : dc.micro_transit.R.drawable.btn_submit_rate;
    }

    /**
     * Maps a 1-based star count to the 0-based survey list. With five entries, 3 returns index 2,
     * while 0, 6, or a null or empty list return null.
     */
    private FreeTextSurvey getStarDetails(int numOfStars) {
        if (numOfStars > 0 && feedbackParams != null && feedbackParams.getFeedbackParams() != null
                && feedbackParams.getFeedbackParams().getFeedbackStarsDetailsList() != null
                && !feedbackParams.getFeedbackParams().getFeedbackStarsDetailsList().isEmpty() &&
                (feedbackParams.getFeedbackParams().getFeedbackStarsDetailsList().size() >=numOfStars)) {
            return feedbackParams.getFeedbackParams().getFeedbackStarsDetailsList().get(numOfStars - 1);
        }
        return null;
    }

    public void setRideId(Long rideId) {
        this.rideId = rideId;
    }

    /**
     * Undoes the loading state set by sendFeedback by hiding progress and making Submit clickable
     * again.
     */
    public void enableSubmitButton() {
        progressContainer.setVisibility(View.GONE);
        submitButton.setClickable(true);
    }

    /**
     * Shows the progress layer over the dialog and blocks Submit while a request runs.
     */
    public void setLoading(boolean loading) {
        // Toggles clickable rather than enabled, as sendFeedback does, so the enabled state set by
        // a rating or tip choice is untouched.
        progressContainer.setVisibility(loading ? View.VISIBLE : View.GONE);
        submitButton.setClickable(!loading);
    }

    /**
     * Defaults to VIA when the params or the feedback params are missing.
     */
    protected RideSupplier getRideSupplier() {
        return feedbackParams != null && feedbackParams.getFeedbackParams() != null ?
                feedbackParams.getFeedbackParams().getRideSupplier() : RideSupplier.VIA;
    }

    /**
     * Turns the bar's 0, meaning nothing chosen, into null, so the listener receives null for no
     * rating.
     */
    private Integer toRatingValue(CustomRatingBar ratingBar) {
        int currentRating = ratingBar.getRating();
        return currentRating == 0 ? null : currentRating;
    }

    /**
     * When showing, fades the view from 1 to 0, and when hiding, from 0 to 1. It is used for the
     * link group, which leaves as the input opens.
     */
    private ObjectAnimator createAlphaAnimator(View firstViewAnimator, boolean toShow) {
        return ObjectAnimator.ofFloat(firstViewAnimator, "alpha",
                toShow ? unitScale : zeroScale,
                toShow ? zeroScale : unitScale);
    }

    /**
     * Makes Submit unclickable before the connectivity check to block repeat taps. Offline, a
     * connection dialog is shown whose button makes Submit clickable again, and nothing is sent.
     * Online, the progress layer appears and the listener gets all values plus the resolved
     * currency. Restoring the UI afterwards is left to setLoading or enableSubmitButton.
     */
    private void sendFeedback(Integer currentRating, String comment,
                              List<SelectableItem> selectedSelectableItems,
                              Integer selectedIndex, Integer cents, String selectedTipping,
                              String tipText, Boolean isTippingOptOut) {
        if (listener != null) {
            submitButton.setClickable(false);

            if (!ConnectivityUtils.isConnected(mActivity)) {
                DialogUtils.showConnectionDialog(mActivity, (dialog, which) -> submitButton.setClickable(true));
                return;
            }

            progressContainer.setVisibility(View.VISIBLE);

            listener.onSubmit(currentRating, comment, selectedSelectableItems, selectedIndex,
                    cents, selectedTipping, tipText, getCurrency(), isTippingOptOut);
        }
    }

    /**
     * Final state of the link group, applied when its animation ends or is cancelled. It is hidden
     * (INVISIBLE, with labels GONE) when the input is shown, and fully visible otherwise.
     */
    private void applyLabelsState(boolean toShow) {
        tellMoreLink.setAlpha(toShow ? zeroScale : unitScale);
        secondHeader.setAlpha(toShow ? zeroScale : unitScale);
        tellMoreLink.setVisibility(toShow ? View.INVISIBLE : View.VISIBLE);
        secondHeader.setVisibility(toShow ? View.INVISIBLE : View.VISIBLE);

        logger.debug("CHECK_ANIMATION, L_FINISHED, showFeedbackInput = " + toShow);
        logger.debug("CHECK_ANIMATION, L_FINISHED, labels_alpha = " + labelsList.getAlpha());

        labelsList.setAlpha(toShow ? zeroScale : unitScale);
        labelsList.setVisibility(toShow ? View.GONE : View.VISIBLE);
    }

    public void setFeedbackInputShown(boolean feedbackInputShown) {
        this.feedbackInputShown = feedbackInputShown;
    }

    /**
     * FIRST resets the positions at once, without animation. SECOND copies the first bar's rating
     * to the second bar before animating, so both show the same stars during the slide.
     */
    private void applyStep(Step step) {
        switch (step) {
            case FIRST:
                backIcon.setVisibility(View.GONE);

                ratingBar.setVisibility(View.VISIBLE);
                secondRatingBar.setVisibility(View.INVISIBLE);

                secondView.setX(mDialogWidth);
                firstView.setX(0);
                firstView.setVisibility(View.VISIBLE);
                secondView.setVisibility(View.INVISIBLE);
                break;
            case SECOND:
                secondRatingBar.setRate(ratingBar.getRating());

                backIcon.setVisibility(View.GONE);
                animateToSecondScreen();
                break;
        }
    }

    /**
     * Mirror of createAlphaAnimator: fades in from 0 to 1 when showing and out when hiding. It is
     * used for the input group.
     */
    private ObjectAnimator createReverseAlphaAnimator(View tellMoreHeader2, boolean toShow) {
        return ObjectAnimator.ofFloat(tellMoreHeader2, "alpha",
                toShow ? zeroScale : unitScale,
                toShow ? unitScale : zeroScale);
    }

    /**
     * Final state of the input group, applied on end or cancel. Hidden views become INVISIBLE so
     * they keep their space, while the labels become GONE. On show, the comment field gets focus,
     * and the keyboard is forced open only when the field is empty.
     */
    private void applyInputState(boolean toShow, boolean hasLabelItems) {
        tellMoreHeader.setAlpha(toShow ? unitScale : zeroScale);
        backIcon.setAlpha(toShow ? unitScale : zeroScale);
        commentsEditText.setAlpha(toShow ? unitScale : zeroScale);
        tellMoreHeader.setVisibility(toShow ? View.VISIBLE : View.INVISIBLE);
        commentsEditText.setVisibility(toShow ? View.VISIBLE : View.INVISIBLE);
        backIcon.setVisibility(toShow ? View.VISIBLE : View.INVISIBLE);

        if (hasLabelItems) {
            logger.debug("CHECK_ANIMATION, I_FINISHED, showFeedbackInput = " + toShow);
            logger.debug("CHECK_ANIMATION, I_FINISHED, labels_alpha = " + labelsList.getAlpha());

            labelsList.setAlpha(toShow ? unitScale : zeroScale);
            labelsList.setVisibility(toShow ? View.VISIBLE : View.GONE);
        }
        if (toShow) {
            if (TextUtils.isEmpty(commentsEditText.getText())) {
                commentsEditText.requestFocus();
                KeyboardUtils.forceShowKeyboard(commentsEditText, mActivity);
            } else {
                commentsEditText.requestFocus();
            }
        }
    }

    /**
     * Overridable hook for showing or hiding the whole tipping view.
     */
    protected void setTippingVisibility(int visible) {
        tippingView.setVisibility(visible);
    }

    /**
     * Dismisses only while the host activity exists, is not finishing and the dialog is showing;
     * otherwise it does nothing.
     */
    public void dismissSafely() {
        if ((mActivity != null) && !mActivity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    /**
     * Public so subclasses can supply another layout, which must still contain every view id that
     * onCreate and the init methods look up and dereference.
     */
    public int getLayoutRes() {
        return dc.micro_transit.R.layout.rate_your_ride_layout;
    }

    /**
     * Screens of the dialog: FIRST holds the main rating bar, and SECOND holds the labels, the
     * comment panel and the second bar.
     */
    private enum Step {
        FIRST,
        SECOND
    }
}
