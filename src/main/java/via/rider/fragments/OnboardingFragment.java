/*
 * Runs the welcome screen: a four-page pager plus login and sign-up buttons. Each swipe scrolls
 * two background layers at different speeds, turns the wheel images and fades the page indicators
 * and the info panel. onCreateView reads the optional startup templates, inflates the layout and
 * themes it through setupViews, wires the pager, and then calls onPageSelected by hand for the
 * first page. Page selection cancels running animations and swaps the texts; on the third page it
 * also plays the plane flight and the looping icon blinks. Button taps first check connectivity,
 * and refresh the configuration when none arrived this session, before opening login or sign-up.
 */
package via.rider.fragments;

import static via.rider.AppConstants.unitScale;
import static via.rider.AppConstants.zeroScale;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.transition.Fade;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;
import androidx.transition.TransitionSet;
import androidx.viewpager.widget.ViewPager;

import com.forter.mobile.fortersdk.ForterSDK;
import com.forter.mobile.fortersdk.models.ForterAccountIDType;

import com.mparticle.MParticle;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import dc.micro_transit.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.HomeActivity;
import via.rider.activities.SignUpActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.analytics.signup.LoginScreenImpressionEvent;
import via.rider.analytics.signup.WelcomeScreenImpressionEvent;
import via.rider.access.ExitSource;
import via.rider.bus.AppConfig;
import via.rider.components.CheckableImageView;
import via.rider.components.CustomTextView;
import via.rider.components.ResizableImageView;
import via.rider.config.StartupConfigs;
import via.rider.frontend.response.AppConfigResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.listeners.ConfigurationListener;
import via.rider.model.ProposalDeeplink;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.DialogUtils;
import via.rider.util.RtlUtils;
import via.rider.util.login.LoginNavigator;

/**
 * Welcome screen with the onboarding pages and the login / sign-up buttons.
 */
public class OnboardingFragment extends Fragment implements View.OnClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(OnboardingFragment.class);

    private View bottomGradientTop;
    private Guideline bottomBackgroundGuideline;
    private View bottomGradientBottom;
    private ImageView additionalLogos;
    private ImageView fakeLogoForAnimation;
    private ImageView serviceLogo;
    private CustomTextView header;
    private CustomTextView subheader;
    private View topBackground;
    private Guideline backgroundGuideline;
    private View bottomBackground;
    private ImageView customBackgroundImage;
    private Guideline topPartGuideline;
    private ResizableImageView optionalTopImage;
    private ImageView optionalBottomImage;
    private ImageView separatorImage;
    private ResizableImageView skylineImage;
    private ImageView carImage;

    private int requestCode = 801;

    private LinearLayout pageIndicators;
    private ViewPager pager;
    private HorizontalScrollView backScroll;
    private HorizontalScrollView frontScroll;
    private ImageView planeContainer;
    private RelativeLayout infoPanel;
    private ImageView plane;
    private ImageView iconOne;
    private ImageView iconTwo;
    private ImageView iconThree;
    private ImageView iconFour;
    private ImageView iconFive;
    // Both wheels are rotated with the same matrix
    private ImageView rotatingLeft;
    private ImageView rotatingRight;

    private View loginButton;
    private View signUpButton;

    /**
     * Both are set to the display width in pixels in onCreateView. All scroll and rotation maths
     * divides by pageWidth, so a swipe of one whole page equals pageWidth offset pixels.
     */
    private int pageWidth;
    private int screenWidth;
    /**
     * Fixed width taken from the layout params of the front scroll view's child. It bounds the
     * front layer's scroll and is the far end that right-to-left layouts mirror against.
     */
    private int scrollContentWidth;

    /**
     * Plane flight. onPageSelected cancels it, and animatePlane will not start a new one while it
     * is running.
     */
    private AnimatorSet logoAnimatorSet;
    /**
     * The icon set that may keep restarting. Its end listener compares the set against this field,
     * so replacing or clearing the field stops the old loop.
     */
    private AnimatorSet iconAnimatorSet;
    /**
     * Fade-in of the page indicators, created by animateBackgroundFade.
     */
    private ObjectAnimator backgroundAnimator;
    /**
     * True while the indicator fade-in runs, so updateBackgroundAlpha does not fight the animator
     * over the same alpha.
     */
    private boolean isBackgroundFading;
    /**
     * True while the fade-in from showInfoPanel runs; while it is set, updateIndicatorAlpha leaves
     * the info panel's alpha alone.
     */
    private boolean isTextFading;

    private View loginStatusView;

    private FeatureToggleRepository featureToggleRepository;

    private CheckableImageView indicatorOne;
    private CheckableImageView indicatorTwo;
    private CheckableImageView indicatorThree;
    private CheckableImageView indicatorFour;

    /**
     * Null when no templates are available. Then the default layout is inflated and setupViews
     * only looks up views, without theming them.
     */
    private StartupConfigs configs;

    /**
     * The on page change listener for the pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionConstant, int positionOffsetPixels) {
            // Called on every scroll frame. The same page index and pixel offset go to each
            // update, so all layers move in step.
            updateBackgroundAlpha(position, positionOffsetPixels);
            updateIndicatorAlpha(position, positionOffsetPixels);
            scrollBackByOffset(position, positionOffsetPixels);
            scrollFrontByOffset(position, positionOffsetPixels);
            // Only the pixel offset feeds the wheels, so their angle repeats on every page rather
            // than growing from page to page.
            rotateWheels(positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            logger.info("Page selected: " + (position + 1));

            // Ignore page changes while the activity is finishing.
            if (getActivity().isFinishing()) {
                return;
            }

            trackPageImpression(position + 1);
            // The indicators go fully transparent here and fadeInBackground brings them back.
            // While their alpha is zero, updateBackgroundAlpha skips them.
            pageIndicators.setAlpha(zeroScale);

            // Running fades and the plane flight from the previous page are stopped, so none of
            // them keeps animating over the new page.
            if (backgroundAnimator != null && backgroundAnimator.isRunning()) {
                backgroundAnimator.cancel();
            }
            if (logoAnimatorSet != null && logoAnimatorSet.isRunning()) {
                logoAnimatorSet.cancel();
            }
            // Hiding the panel also ends the icon loop, because the loop's end listener restarts
            // the set only while the panel is visible.
            infoPanel.setVisibility(View.INVISIBLE);
            position = position > OnboardingPage.values().length ? 0 : position;
            // Maps the pager position to the page enum. The enum's order decides which texts and
            // which indicator go with each position.
            OnboardingPage page = OnboardingPage.values()[position];
            updatePageIndicators(page);

            String headerMessage = null;
            String subheaderMessage = null;

            // Only the third page uses the info panel. It resets the plane to its start, makes the
            // panel visible, fades it in (the fade's end starts the plane flight) and starts the
            // blinking icons.
            switch (page) {
                case PAGE_ONE:
                    headerMessage = getResources().getString(R.string.home_first_page_title);
                    subheaderMessage = getResources().getString(R.string.home_first_page_description);
                    break;
                case PAGE_TWO:
                    headerMessage = getResources().getString(R.string.home_second_page_title);
                    subheaderMessage = getResources().getString(R.string.home_second_page_description);
                    break;
                case PAGE_THREE:
                    headerMessage = getResources().getString(R.string.home_third_page_title);
                    subheaderMessage = getResources().getString(R.string.home_third_page_description);
                    positionPlane();
                    infoPanel.setVisibility(View.VISIBLE);
                    showInfoPanel();
                    animateIcons();
                    break;
                case PAGE_FOUR:
                    headerMessage = getResources().getString(R.string.home_fourth_page_title);
                    subheaderMessage = getResources().getString(R.string.home_fourth_page_description);
                    break;
            }
            // The texts are replaced, and the indicators faded back in, only when both strings are
            // non-empty. Otherwise the indicators stay at zero alpha.
            if (!TextUtils.isEmpty(headerMessage) && !TextUtils.isEmpty(subheaderMessage)) {
                header.setText(headerMessage);
                subheader.setText(subheaderMessage);
                fadeInBackground();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Do nothing.
        }
    };

    @Override
    public void onClick(View view) {
        // Connectivity is checked before either button does anything. A tap while offline only
        // shows the connection dialog.
        if (!ConnectivityUtils.isConnected(getActivity())) {
            DialogUtils.showConnectionDialog(getActivity(), (DialogInterface.OnClickListener) null);
            return;
        }
        switch (view.getId()) {
            case R.id.btnLogin:
                // When no configuration response has arrived this session, the configuration is
                // refreshed first and the flow opens from the success callback. If the refresh
                // fails, the flow never opens.
                if (!RiderConfigurationRepository.getInstance(getActivity()).wasResponseReceivedInCurrentSession()) {
                    runAfterSignIn(callback -> openLogin());
                } else {
                    openLogin();
                }
                break;
            case R.id.btnSignUp:
                if (!RiderConfigurationRepository.getInstance(getActivity()).wasResponseReceivedInCurrentSession()) {
                    runAfterSignIn(callback -> openSignUp());
                } else {
                    openSignUp();
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created each time the view is created; the kiosk checks in openLogin and openSignUp use
        // it.
        featureToggleRepository = new FeatureToggleRepository(getActivity());

        configs = AppConfig.getTemplates2();
        // Uses the template's layout when startup configs exist, and the default onboarding layout
        // otherwise.
        ViewGroup layout = (ViewGroup) inflater.inflate(configs != null
                ? configs.getOnboardingConfigs().getLayoutId()
                : R.layout.onboarding_template_layout, container, false);

        // The header and subheader have to be found before setupViews, which changes the header's
        // visibility and top margin.
        header = (CustomTextView) layout.findViewById(R.id.tvHeader);
        subheader = (CustomTextView) layout.findViewById(R.id.tvSubheader);

        loginButton = layout.findViewById(R.id.btnLogin);
        signUpButton = layout.findViewById(R.id.btnSignUp);

        loginButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);

        loginStatusView = layout.findViewById(R.id.login_status);
        ForterSDK.getInstance().setAccountUID(ForterAccountIDType.MERCHANT_ACCOUNT_ID, "");

        // configs was set above. setupViews reads it to theme the backgrounds, logos and
        // guidelines.
        setupViews(layout);

        pageIndicators = layout.findViewById(R.id.pageIndicators);
        indicatorOne = layout.findViewById(R.id.indicatorOne);
        indicatorTwo = layout.findViewById(R.id.indicatorTwo);
        indicatorThree = layout.findViewById(R.id.indicatorThree);
        indicatorFour = layout.findViewById(R.id.indicatorFour);
        infoPanel = layout.findViewById(R.id.infoPanel);
        planeContainer = layout.findViewById(R.id.ivPlaneContainer);
        plane = layout.findViewById(R.id.ivPlane);
        iconOne = layout.findViewById(R.id.ivIconOne);
        iconTwo = layout.findViewById(R.id.ivIconTwo);
        iconThree = layout.findViewById(R.id.ivIconThree);
        iconFour = layout.findViewById(R.id.ivIconFour);
        iconFive = layout.findViewById(R.id.ivIconFive);
        backScroll = layout.findViewById(R.id.backScroll);
        frontScroll = layout.findViewById(R.id.frontScroll);
        rotatingLeft = layout.findViewById(R.id.ivWheelLeft);
        rotatingRight = layout.findViewById(R.id.ivWheelRight);
        // The pager spans the screen's width; the front layer scrolls over its content's width.
        screenWidth = pageWidth = getResources().getDisplayMetrics().widthPixels;
        // Read from layout params rather than a measured width, since no layout pass has run yet.
        // The value is a real pixel width only when the layout gives this child a fixed size.
        scrollContentWidth = frontScroll.getChildAt(0).getLayoutParams().width;
        pager = layout.findViewById(R.id.pager);
        pager.setAdapter(new OnboardingPagerAdapter());
        pager.addOnPageChangeListener(pageChangeListener);
        // The first page gets its indicator and impression as a swipe to it would give them.
        pageChangeListener.onPageSelected(pager.getCurrentItem());

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared before cancelling. Cancelling fires the set's end listener, which
        // then sees the set is no longer current and does not restart it.
        AnimatorSet icons = iconAnimatorSet;
        iconAnimatorSet = null;
        if (icons != null) icons.cancel();
    }

    @Override
    public void onStart() {
        super.onStart();
        // An impression is tracked on every start, including each return to this screen.
        RiderAnalytics.trackEvent(new WelcomeScreenImpressionEvent(ExitSource.detectOrigin(this)));

        ViaRiderApplication.getInstance().setAppVisible(false);
    }

    /**
     * Flies the plane from the spot set by positionPlane. Over the first second it moves right and
     * turns 90 degrees, then it climbs during the next second. A call made while a flight is
     * running is ignored.
     */
    private void animatePlane() {
        if (logoAnimatorSet != null && logoAnimatorSet.isRunning()) {
            return;
        }

        // Target x puts the plane's centre at 27.8% of the container width. For example, a 1000 px
        // container and a 100 px plane give 278 - 50 = 228.
        float desiredPositionX = planeContainer.getMeasuredWidth() * 0.278f - plane.getMeasuredWidth() / 2;
        ObjectAnimator translateForward = ObjectAnimator.ofFloat(plane, "x", plane.getX(), desiredPositionX).setDuration(1000);

        ObjectAnimator rotate = ObjectAnimator.ofFloat(plane, "rotation", 0f, 90f).setDuration(1000);

        float desiredPositionY = planeContainer.getMeasuredHeight() * 0.449f;
        // Target y is 44.9% of the container height minus the plane's measured width. This move
        // waits 1000 ms, so it starts as the forward move ends and the whole set lasts 2000 ms.
        ObjectAnimator translateUpwards = ObjectAnimator.ofFloat(plane,"y",plane.getY(), desiredPositionY - plane.getMeasuredWidth()).setDuration(1000);
        translateUpwards.setStartDelay(1000);

        // The turn starts 300 ms in and ends at 1300 ms, overlapping both moves.
        rotate.setStartDelay(300);

        logoAnimatorSet = new AnimatorSet();
        logoAnimatorSet.playTogether(translateForward, rotate, translateUpwards);
        logoAnimatorSet.start();
    }

    private void showInfoPanel() {
        // Fades the info panel in over 500 ms. The plane flight starts only once this fade has
        // ended.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(infoPanel,"alpha", zeroScale, unitScale).setDuration(500);
        fadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancelled fade clears the flag without starting the plane, leaving the panel
                // at whatever alpha it had reached.
                isTextFading = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Alpha is set to exactly 1, so later scroll updates start from a fully shown
                // panel.
                infoPanel.setAlpha(1);
                isTextFading = false;
                animatePlane();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                isTextFading = false;
            }

            @Override
            public void onAnimationStart(Animator animator) {
                isTextFading = true;
            }
        });
        fadeIn.start();
    }

    /**
     * Builds five blink animators with random delays and plays them together as a loop. Each
     * restart reuses the same animators, so their delays stay as drawn here until animateIcons
     * runs again.
     */
    private void animateIcons() {
        Animator iconOneViewAnimator = createIconAnimator(iconOne, 1);
        Animator iconTwoViewAnimator = createIconAnimator(iconTwo, 2);
        Animator iconThreeViewAnimator = createIconAnimator(iconThree, 3);
        Animator iconFourViewAnimator = createIconAnimator(iconFour, 4);
        Animator iconFiveViewAnimator = createIconAnimator(iconFive, 5);
        final AnimatorSet set = new AnimatorSet();
        AnimatorSet previous = iconAnimatorSet;
        // The new set becomes current before the old one is cancelled. The old set's end listener
        // then finds it is no longer current and stops looping.
        iconAnimatorSet = set;
        if (previous != null) previous.cancel();
        set.playTogether(iconOneViewAnimator, iconThreeViewAnimator, iconFourViewAnimator, iconFiveViewAnimator, iconTwoViewAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The set starts itself again each time it ends. This goes on for as long as it
                // is the current icon set and the info panel is visible.
                if(set == iconAnimatorSet && infoPanel.getVisibility() == View.VISIBLE) {
                    set.start();
                }
            }
        });
        set.start();
    }

    private void openLogin() {
        // Opens login only when the host is HomeActivity. In kiosk mode without kiosk booking it
        // shows the support error instead and logs no click.
        if (getActivity() instanceof HomeActivity) {
            if (AppConfig.KioskConfig.isKioskModeEnabled() && !featureToggleRepository.allowKioskBooking()) {
                showKioskUnavailableError();
            } else {
                EventsLogger.logCustomEvent("login_button_click");
                LoginNavigator.openLoginPage((ViaRiderActivity) getActivity(), loginStatusView,
                        LoginScreenImpressionEvent.LoginSource.WelcomeScreen);
            }
        }
    }

    private void openSignUp() {
        // Checked again because this can run later, from the runAfterSignIn callback, once the
        // configuration refresh has finished.
        if (!ConnectivityUtils.isConnected(getActivity())) {
            DialogUtils.showConnectionDialog(getActivity(), (DialogInterface.OnClickListener) null);
            return;
        }
        if (getActivity() instanceof HomeActivity) {
            // The click is logged before the kiosk check, so it is recorded even when the error
            // dialog follows. The source value is either kiosk or the literal text NULL.
            EventsLogger.logCustomProperty("signup_button_click", MParticle.EventType.Other, new HashMap<String, String>() {
                {
                    put("source", AppConfig.KioskConfig.isKioskModeEnabled() ? "kiosk" : "NULL");
                }
            });
            if (AppConfig.KioskConfig.isKioskModeEnabled() && !featureToggleRepository.allowKioskBooking()) {
                showKioskUnavailableError();
            } else {
                Intent intent = new Intent(getActivity(), SignUpActivity.class);
                // This extra is always false when sign-up starts from this screen.
                intent.putExtra("is_idm_login_extra", false);
                // A proposal deep link that reached the hosting activity is copied onto the
                // sign-up intent.
                if (null != getActivity().getIntent() && getActivity().getIntent().hasExtra("proposal_deeplink_extra")) {
                    intent.putExtra("proposal_deeplink_extra", (ProposalDeeplink) getActivity().getIntent().getParcelableExtra("proposal_deeplink_extra"));
                }
                ((HomeActivity) getActivity()).launchActivity(intent);
            }
        }
    }

    /**
     * Puts the plane back at its starting spot before the third page's flight, unrotated and with
     * freshly measured sizes.
     */
    private void positionPlane(){
        // Reset the rotation and measure the views before positioning the plane
        plane.setRotation(0);
        // A measure spec of 0 means an unspecified size, so each view reports the size it wants
        // even before layout. animatePlane later reads these measured sizes.
        plane.measure(0, 0);
        planeContainer.measure(0, 0);

        // Starting point of the plane as fractions of the container size
        int yPositionForPlane = (int) (planeContainer.getMeasuredHeight() * 0.187 - plane.getMeasuredHeight() / 2);
        int xPositionForPlane = (int) (planeContainer.getMeasuredWidth() * 0.160);
        plane.setX(xPositionForPlane);
        plane.setY(yPositionForPlane);
        plane.requestLayout();
    }

    private void showKioskUnavailableError() {
        // The message is filled with the support e-mail string from the resources.
        DialogUtils.showAlert(getActivity(), getString(R.string.kiosk_mode_service_not_available, getString(R.string.string_support_email)));
    }

    /**
     * Moves the front layer by a third of the pager's total scroll distance, so it drifts slower
     * than the pages.
     */
    private void scrollFrontByOffset(final int position, final int positionOffsetPixels) {
        // A small fixed lead-in of 3.27% of the screen width, for example 35 px on a 1080 px
        // screen.
        final int startValue = (int) (screenWidth * 0.0327);
        int targetScroll =  RtlUtils.chooseByDirection(
                getContext(),
                new RtlUtils.RtlChoice<Integer>() {

                    @Override
                    public Integer onRtl() {
                        // Right-to-left mirrors the left-to-right position from the far end of the
                        // content, minus the width of the scroll view's parent.
                        return scrollContentWidth - onLtr() - ((View) frontScroll.getParent()).getWidth();
                    }

                    @Override
                    public Integer onLtr() {
                        // For example, screen 1080, page 1 with a 540 px offset: 35 + (1080 + 540)
                        // / 3 = 35 + 540 = 575.
                        return startValue + (int) ((position * pageWidth + positionOffsetPixels) / 3.);

                    }
                });
        // Clamped to one pixel below the content width, so the scroll never passes the end of the
        // layer.
        if (targetScroll < scrollContentWidth) {
            frontScroll.scrollTo(targetScroll, 0);
        } else {
            frontScroll.scrollTo(scrollContentWidth - 1, 0);
        }
    }

    /**
     * Moves the back layer across the screen width in four legs, one per page. Each leg covers a
     * fixed fraction of screenWidth and advances linearly with the swipe offset.
     */
    private void scrollBackByOffset(final int position, final int positionOffsetPixels) {
        double startValue = 0.0;
        double offset = 0;
        // The legs meet at 3.27%, 29%, 51.9%, 74.5% and 100% of the width. For example, width
        // 1080, page 1, offset 540: start 313.2, span 247.32, offset 540 * 247.32 / 1080 = 123.66,
        // target 436.
        if (position == 0) {
            startValue = screenWidth * 0.0327;
            double endValue = screenWidth * 0.29;
            offset = positionOffsetPixels * (endValue - startValue) / pageWidth;
        } else if (position == 1) {
            startValue = screenWidth * 0.29;
            double endValue = screenWidth * 0.519;
            offset = positionOffsetPixels * (endValue - startValue) / pageWidth;
        } else if (position == 2) {
            startValue = screenWidth * 0.519;
            double endValue = screenWidth * 0.745;
            offset = positionOffsetPixels * (endValue - startValue) / pageWidth;
        } else if (position == 3) {
            startValue = screenWidth * 0.745;
            double endValue = screenWidth;
            offset = positionOffsetPixels * (endValue - startValue) / pageWidth;
        }

        // Any position outside 0 to 3 leaves both values at zero, so the layer scrolls to its
        // origin, or to the mirrored origin in right-to-left layouts.
        final double value = startValue;
        final double finOffset = offset;

        int targetScroll =  RtlUtils.chooseByDirection(
                getContext(),
                new RtlUtils.RtlChoice<Integer>() {

                    @Override
                    public Integer onRtl() {
                        // Mirrored against screenWidth rather than a content width, unlike the
                        // front layer.
                        return screenWidth - onLtr() - ((View) backScroll.getParent()).getWidth();
                    }

                    @Override
                    public Integer onLtr() {
                        return (int) (value + finOffset);
                    }
                });

        // Clamped to one pixel below screenWidth.
        if (targetScroll < screenWidth) {
            backScroll.scrollTo(targetScroll, 0);
        } else {
            backScroll.scrollTo(screenWidth - 1, 0);
        }
    }

    /**
     * Logs one impression per page shown, with a 1-based page number. new_user=yes is added only
     * when the credentials mark a new user and no previous login e-mail is stored; otherwise the
     * key is absent.
     */
    public void trackPageImpression(int number){
        Map<String, String> parameters = new HashMap<>();
        if(new CredentialsRepository(getActivity()).isNewUser() && TextUtils.isEmpty(new LoginEmailRepository(getActivity()).getLastLoginEmail())){
            parameters.put("new_user", "yes");
        }
        parameters.put("egw_page_number", String.valueOf(number));
        EventsLogger.logCustomProperty("educational_gateway_impression", MParticle.EventType.Navigation, parameters);
    }

    /**
     * Applies the startup template to the static parts of the screen. Without configs it only
     * fills the view references and hides the custom background.
     */
    public void setupViews(ViewGroup layout){
        topBackground = layout.findViewById(R.id.bgTop);
        backgroundGuideline = layout.findViewById(R.id.guidelineBG);
        bottomBackground = layout.findViewById(R.id.bgBottom);
        customBackgroundImage = layout.findViewById(R.id.ivCustomBackground);
        serviceLogo = layout.findViewById(R.id.ivLogoOfService);
        topPartGuideline = layout.findViewById(R.id.guidelineForTopPart);
        optionalTopImage = layout.findViewById(R.id.ivTopOptional);
        optionalBottomImage = layout.findViewById(R.id.ivBottomOptional);
        separatorImage = layout.findViewById(R.id.ivSeparator);
        additionalLogos = layout.findViewById(R.id.ivAdditionalLogos);
        fakeLogoForAnimation = layout.findViewById(R.id.ivFakeLogoForAnimation);
        skylineImage = layout.findViewById(R.id.ivSkyline);
        carImage = layout.findViewById(R.id.ivCar);
        bottomGradientTop = layout.findViewById(R.id.bottomGradientTop);
        bottomBackgroundGuideline = layout.findViewById(R.id.guidelineBottomBG);
        bottomGradientBottom = layout.findViewById(R.id.bottomGradientBottom);
        // Hidden by default; only the IMAGE background type shows it.
        customBackgroundImage.setVisibility(View.GONE);

        if(configs != null){
            // When the onboarding template asks for its own background, the guideline, colours and
            // background type come from the onboarding configs; otherwise they come from the
            // shared common configs.
            boolean custom = configs.getOnboardingConfigs().showCustomBackground();

            // Guideline percentages and percent heights are written back through setLayoutParams,
            // so the constraint layout applies them on its next layout.
            ConstraintLayout.LayoutParams guidelineParams = ((ConstraintLayout.LayoutParams) backgroundGuideline.getLayoutParams());
            guidelineParams.guidePercent = custom ? configs.getOnboardingConfigs().getBackgroundGuidelinePercent() : configs.getCommonConfigs().getBackgroundGuidelinePercent();
            backgroundGuideline.setLayoutParams(guidelineParams);

            String color1 = custom ? configs.getOnboardingConfigs().getBackgroundStartColor() : configs.getCommonConfigs().getBackgroundStartColor();
            String color2 = custom ? configs.getOnboardingConfigs().getBackgroundEndColor() : configs.getCommonConfigs().getBackgroundEndColor();
            switch (custom ? configs.getOnboardingConfigs().getBackgroundType() : configs.getCommonConfigs().getBackgroundType()){
                case IMAGE:
                    String drawableName = configs.getOnboardingConfigs().showCustomBackground() ? "ic_onboarding_background" : "ic_splash_background";
                    // getIdentifier returns 0 for a missing drawable, so the image is set only
                    // when it is found. The view is made visible either way.
                    int drawableId = getResources().getIdentifier(drawableName, "drawable", ViaRiderApplication.getInstance().getPackageName());
                    if(drawableId > 0){
                        customBackgroundImage.setImageResource(drawableId);
                    }
                    customBackgroundImage.setVisibility(View.VISIBLE);
                    break;
                case TWO_SOLID_COLORS:
                case SOLID_COLOR:
                    // Both solid types set each half on its own and skip a half whose colour
                    // string is empty. Color.parseColor throws on a malformed colour string.
                    if(!TextUtils.isEmpty(color1)) topBackground.setBackgroundColor(Color.parseColor(color1));
                    if(!TextUtils.isEmpty(color2)) bottomBackground.setBackgroundColor(Color.parseColor(color2));
                    break;
                case GRADIENT:
                    // A gradient needs both colours. The top half runs from start to end, and the
                    // bottom half takes the end colour, continuing the gradient's last colour.
                    if(!TextUtils.isEmpty(color1) && !TextUtils.isEmpty(color2)){
                        int[] colors = new int[] {Color.parseColor(color1), Color.parseColor(color2)};
                        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                        topBackground.setBackground(gradient);
                        bottomBackground.setBackgroundColor(Color.parseColor(color2));
                    }
                default: break;
            }
            // Each optional image is shown according to the config and gets its drawable only if
            // one with the fixed name exists.
            optionalTopImage.setVisibility(configs.getCommonConfigs().showOptionalTopImage() ? View.VISIBLE : View.GONE);
            int optionalDrawableId = getResources().getIdentifier("ic_optional_top_image", "drawable", ViaRiderApplication.getInstance().getPackageName());
            if(optionalDrawableId > 0){
                optionalTopImage.setImageResource(optionalDrawableId);
            }
            optionalBottomImage.setVisibility(configs.getCommonConfigs().showOptionalBottomImage() ? View.VISIBLE : View.GONE);
            optionalDrawableId = getResources().getIdentifier("ic_optional_bottom_image", "drawable", ViaRiderApplication.getInstance().getPackageName());
            if(optionalDrawableId > 0){
                optionalBottomImage.setImageResource(optionalDrawableId);
            }
            ConstraintLayout.LayoutParams topPartGuidelineParams = ((ConstraintLayout.LayoutParams) topPartGuideline.getLayoutParams());
            topPartGuidelineParams.guidePercent = configs.getOnboardingConfigs().getTopSectionPercent();
            topPartGuideline.setLayoutParams(topPartGuidelineParams);

            ConstraintLayout.LayoutParams logoOfServiceParams = ((ConstraintLayout.LayoutParams) serviceLogo.getLayoutParams());
            logoOfServiceParams.matchConstraintPercentHeight = configs.getCommonConfigs().getLogoOfServiceHeightPercent();
            serviceLogo.setLayoutParams(logoOfServiceParams);

            separatorImage.setVisibility(configs.getOnboardingConfigs().showOptionalSeparator() ? View.VISIBLE : View.GONE);
            String separatorDrawable = "ic_splash_separator";
            int separatorImageId = getResources().getIdentifier(separatorDrawable, "drawable", ViaRiderApplication.getInstance().getPackageName());
            separatorImage.setVisibility(configs.getOnboardingConfigs().showOptionalSeparator() ? View.VISIBLE : View.GONE);
            if(separatorImageId > 0){
                separatorImage.setImageResource(separatorImageId);
            }

            ConstraintLayout.LayoutParams separatorParams = ((ConstraintLayout.LayoutParams) separatorImage.getLayoutParams());
            separatorParams.matchConstraintPercentHeight = configs.getCommonConfigs().getSeparatorHeightPercent();
            separatorImage.setLayoutParams(separatorParams);

            ConstraintLayout.LayoutParams headerParams = ((ConstraintLayout.LayoutParams) header.getLayoutParams());
            int defaultMarginTop = getResources().getDimensionPixelOffset(R.dimen.onboarding_header_margin_top_default);
            // With the separator hidden, the header gets the default margin plus an extra margin.
            // With the separator shown, the margin set here is zero.
            defaultMarginTop = !configs.getOnboardingConfigs().showOptionalSeparator() ? defaultMarginTop + getResources().getDimensionPixelOffset(R.dimen.dimenHeaderExtraMarginTop) : 0;
            headerParams.setMargins(0, defaultMarginTop, 0, 0);
            header.setLayoutParams(headerParams);

            // The bottom logos and the copy that setupTransitions fades out are shown together,
            // and both are hidden if the drawable is missing.
            if(configs.getCommonConfigs().showAdditionalLogos()){
                additionalLogos.setVisibility(View.VISIBLE);
                fakeLogoForAnimation.setVisibility(View.VISIBLE);
                String bottomLogosName = "ic_splash_logos_bottom";
                int bottomLogosId = getResources().getIdentifier(bottomLogosName, "drawable", ViaRiderApplication.getInstance().getPackageName());
                if(bottomLogosId > 0){
                    additionalLogos.setImageResource(bottomLogosId);
                    fakeLogoForAnimation.setImageResource(bottomLogosId);
                } else{
                    additionalLogos.setVisibility(View.GONE);
                    fakeLogoForAnimation.setVisibility(View.GONE);
                }
            } else{
                additionalLogos.setVisibility(View.GONE);
                fakeLogoForAnimation.setVisibility(View.GONE);
            }
            // Tint and alpha apply only to the real logos, not to the copy used for the animation.
            if (!TextUtils.isEmpty(configs.getOnboardingConfigs().getBottomLogoTintColor())) {
                ImageViewCompat.setImageTintList(additionalLogos, ColorStateList.valueOf(Color.parseColor(configs.getOnboardingConfigs().getBottomLogoTintColor())));
            }
            if (configs.getOnboardingConfigs().getBottomLogoAlpha() != null) {
                additionalLogos.setAlpha(configs.getOnboardingConfigs().getBottomLogoAlpha());
            }
            ConstraintLayout.LayoutParams additionalLogosParams = ((ConstraintLayout.LayoutParams) additionalLogos.getLayoutParams());
            additionalLogosParams.matchConstraintPercentHeight = configs.getCommonConfigs().getAdditionalLogosHeightPercent();
            additionalLogos.setLayoutParams(additionalLogosParams);

            ConstraintLayout.LayoutParams fakeLogoParams = ((ConstraintLayout.LayoutParams) fakeLogoForAnimation.getLayoutParams());
            fakeLogoParams.matchConstraintPercentHeight = configs.getCommonConfigs().getAdditionalLogosHeightPercent();
            fakeLogoForAnimation.setLayoutParams(fakeLogoParams);

            ConstraintLayout.LayoutParams skylineParams = ((ConstraintLayout.LayoutParams) skylineImage.getLayoutParams());
            // The chain becomes spread-inside only when the bottom logos move and their bias is
            // exactly 1. Any other case keeps a spread chain.
            if(configs.getCommonConfigs().moveAdditionalBottomLogos() && configs.getCommonConfigs().getAdditionalBottomLogosBias() == 1f){
                skylineParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE;
            }
            else{
                skylineParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD;
            }
            skylineImage.setLayoutParams(skylineParams);

            String start = configs.getOnboardingConfigs().getBackgroundBottomStartColor();
            String end = configs.getOnboardingConfigs().getBackgroundBottomEndColor();
            // The bottom gradient and its guideline percent are applied only when both bottom
            // colours are set.
            if(!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)){
                int[] colors = new int[] {Color.parseColor(start), Color.parseColor(end)};
                GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                bottomGradientTop.setBackground(gradient);
                bottomGradientBottom.setBackgroundColor(Color.parseColor(end));

                ConstraintLayout.LayoutParams params = ((ConstraintLayout.LayoutParams) bottomBackgroundGuideline.getLayoutParams());
                params.guidePercent = configs.getOnboardingConfigs().getBottomBackgroundGuidelinePercent();
                bottomBackgroundGuideline.setLayoutParams(params);
            }

            int urbanId = getResources().getIdentifier("car_in_frame", "drawable", ViaRiderApplication.getInstance().getPackageName());
            int skyLineId = getResources().getIdentifier("city_scap", "drawable", ViaRiderApplication.getInstance().getPackageName());
            // Both drawables must exist. The car is then scaled by the same factor that fits the
            // skyline to the screen width.
            if(urbanId > 0 && skyLineId > 0){
                carImage.setImageResource(urbanId);
                skylineImage.setImageResource(skyLineId);
                Drawable skyline = loadDrawable(skyLineId);
                Drawable car = loadDrawable(urbanId);
                double skylineHeight = skyline.getIntrinsicHeight();
                double skylineWidth = skyline.getIntrinsicWidth();
                double carHeight = car.getIntrinsicHeight();
                double carWidth = car.getIntrinsicWidth();
                double screenWidth = getResources().getDisplayMetrics().widthPixels;
                // For example, skyline 2000 x 500, car 400 x 200, screen 1080: the factor is 0.54,
                // so the car is 216 wide and 200 * 270 / 500 = 108 high. This local screenWidth
                // shadows the field but reads the same display width.
                carImage.getLayoutParams().width = (int) (carWidth * screenWidth / skylineWidth);
                carImage.getLayoutParams().height = (int) ((carHeight * (screenWidth * skylineHeight / skylineWidth)) / skylineHeight);
            }

            header.setVisibility(configs.getOnboardingConfigs().showHeader() ? View.VISIBLE : View.GONE);
            subheader.setVisibility(configs.getOnboardingConfigs().showSubheader() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Turns both wheel images by the swipe offset: one full turn per page width, reversed in
     * right-to-left layouts.
     */
    private void rotateWheels(final int position) {
        // A fresh matrix on each call makes the angle absolute for the current offset rather than
        // added to the last angle.
        Matrix matrix = new Matrix();
        rotatingLeft.setScaleType(ImageView.ScaleType.MATRIX);
        rotatingRight.setScaleType(ImageView.ScaleType.MATRIX);
        rotatingLeft.measure(0, 0);
        float degree = RtlUtils.chooseByDirection(
                getContext(),
                new RtlUtils.RtlChoice<Float>() {

                    @Override
                    public Float onRtl() {
                        return onLtr() * -1f;
                    }

                    @Override
                    public Float onLtr() {
                        // For example, an offset of 270 on a 1080 px page gives 90 degrees.
                        return position * 360f / pageWidth;

                    }
                }
        );

        // At offset zero the matrices are not touched, so the last angle stays on screen.
        if(degree == 0f) return;
        // The pivot is the left wheel's centre from an unconstrained measure, and the right wheel
        // is turned about that same point.
        matrix.postRotate(degree, rotatingLeft.getMeasuredWidth() / 2, rotatingLeft.getMeasuredHeight() / 2);
        rotatingLeft.setImageMatrix(matrix);
        rotatingRight.setImageMatrix(matrix);
    }

    /**
     * Updates the alpha of the page indicators according to the scroll offset of the pager.
     */
    private void updateBackgroundAlpha(int position, int positionOffsetPixels) {
        // Skipped while the indicators are fully hidden after a page change or are fading in, so
        // only a settled row of indicators reacts to swipes.
        if (pageIndicators.getAlpha() != zeroScale && !isBackgroundFading) {
            float alpha = pageIndicators.getAlpha();
            // Swiping toward the next page, alpha is 50 / offset: it stays 1 for the first 50 px
            // and is 0.5 at 100 px. Swiping back, with the current page ahead of position, it uses
            // the distance still to go, 50 / (pageWidth - offset). Any other case keeps the
            // current alpha.
            if (pager.getCurrentItem() == position) {
                if (positionOffsetPixels == 0) {
                    alpha = unitScale;
                } else{
                    alpha = (unitScale * 50) / positionOffsetPixels;
                }
            }
            else if (pager.getCurrentItem() > position) {
                if (positionOffsetPixels == 0) {
                    alpha = zeroScale;
                } else{
                    alpha = (unitScale * 50) / (pageWidth - positionOffsetPixels);
                }
            }
            // Clamped to 0 to 1, since the ratios exceed 1 when the distance is small.
            if (alpha > unitScale) {
                alpha = unitScale;
            } else if (alpha < zeroScale) {
                alpha = zeroScale;
            }
            pageIndicators.setAlpha(alpha);
        }
    }

    private void animateBackgroundFade(int duration) {
        // A fade that is already running is left alone, not restarted.
        if(backgroundAnimator != null && backgroundAnimator.isRunning()) return;
        // Always fades from 0 to 1, whatever the current alpha is.
        backgroundAnimator = ObjectAnimator.ofFloat(pageIndicators, "alpha", zeroScale, unitScale).setDuration(duration);
        backgroundAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isBackgroundFading = true;
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                isBackgroundFading = false;
            }
            @Override
            public void onAnimationCancel(Animator animator) {
                isBackgroundFading = false;
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
                isBackgroundFading = false;
            }
        });
        backgroundAnimator.start();
    }

    /**
     * Fades in the page indicators.
     */
    public void fadeInBackground() {
        animateBackgroundFade(500);
    }

    public void setupTransitions() {
        // Sets up the entry animation. Shared elements move for 1000 ms with a fade. After a 1000
        // ms delay, the texts, buttons, skyline, gradients and logos fade in while the car slides
        // in from the start edge. Fragment transitions take effect only if they are set before the
        // fragment is shown.
        TransitionSet set = new TransitionSet();
        Transition autoTransition = TransitionInflater.from(ViaRiderApplication.getInstance()).inflateTransition(android.R.transition.move);
        autoTransition.setDuration(1000);
        set.addTransition(autoTransition);
        set.addTransition(new Fade());
        setSharedElementEnterTransition(set);
        TransitionSet transitionSet = new TransitionSet();
        Fade fade = new Fade(Fade.IN);
        fade.setDuration(1000);
        fade.addTarget(R.id.buttons);
        fade.addTarget(R.id.tvHeader);
        fade.addTarget(R.id.tvSubheader);
        fade.addTarget(R.id.ivSkyline);
        fade.addTarget(R.id.bottomGradientTop);
        fade.addTarget(R.id.bottomGradientBottom);
        fade.addTarget(R.id.ivAdditionalLogos);
        transitionSet.addTransition(fade);
        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.START);
        slide.setDuration(1000);
        slide.addTarget(R.id.ivCar);
        transitionSet.addTransition(slide);
        transitionSet.setStartDelay(1000);
        setEnterTransition(transitionSet);
        // The lambda reads fakeLogoForAnimation when it runs, 1000 ms later, so that view must
        // exist by then.
        ActivityUtil.scheduleOnMainThread(() -> ObjectAnimator.ofFloat(fakeLogoForAnimation, "alpha", unitScale, zeroScale).setDuration(1000).start(), 1000);
    }

    /**
     * Load drawable according to the given resource id.
     * @param resId The resource Id.
     * @return Drawable object.
     */
    public Drawable loadDrawable(int resId)  {
        // Uses the application's resources with no theme, so theme attributes inside the drawable
        // are not resolved.
        return ResourcesCompat.getDrawable(ViaRiderApplication.getInstance().getResources(), resId, null);
    }

    private void runAfterSignIn(ActionCallback callback) {
        // Shows the progress view, refreshes the configuration and runs callback with a null
        // argument on success. On error it hides the progress view and shows a generic alert, and
        // callback never runs.
        setLoginStatusVisible(true);
        ((ViaRiderActivity)getActivity()).refreshConfiguration(new ConfigurationListener() {
            @Override
            public void onConfigurationReceived(AppConfigResponse appConfigResponse) {
                setLoginStatusVisible(false);
                callback.call(null);
            }

            @Override
            public void onConfigurationError(APIError apiError) {
                setLoginStatusVisible(false);
                DialogUtils.showAlert(getActivity(), getString(R.string.gpay_regular_error));
            }
        }, false);
    }

    private void setLoginStatusVisible(boolean visible) {
        loginStatusView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updatePageIndicators(OnboardingPage page) {
        // Animates every indicator over 300 ms from its current alpha to 1 for the selected page
        // and 0.5 for the others.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(indicatorOne, "alpha", indicatorOne.getAlpha(), page == OnboardingPage.PAGE_ONE ? 1f : 0.5f).setDuration(300),
                ObjectAnimator.ofFloat(indicatorTwo, "alpha", indicatorTwo.getAlpha(), page == OnboardingPage.PAGE_TWO ? 1f : 0.5f).setDuration(300),
                ObjectAnimator.ofFloat(indicatorThree, "alpha", indicatorThree.getAlpha(), page == OnboardingPage.PAGE_THREE ? 1f : 0.5f).setDuration(300),
                ObjectAnimator.ofFloat(indicatorFour, "alpha", indicatorFour.getAlpha(), page == OnboardingPage.PAGE_FOUR ? 1f : 0.5f).setDuration(300)
        );
        set.start();
        // The checked states change at once while the alphas animate; only the selected page's
        // indicator is checked.
        indicatorOne.setChecked(OnboardingPage.PAGE_ONE.equals(page));
        indicatorTwo.setChecked(OnboardingPage.PAGE_TWO.equals(page));
        indicatorThree.setChecked(OnboardingPage.PAGE_THREE.equals(page));
        indicatorFour.setChecked(OnboardingPage.PAGE_FOUR.equals(page));
    }

    private void updateIndicatorAlpha(int position, int positionOffsetPixels) {
        // Same fade rule as updateBackgroundAlpha, but for the info panel with a 20 px threshold;
        // for example, a 40 px offset gives 0.5. It applies only on the third page, while the
        // panel is not fully transparent and not fading in.
        if (pager.getCurrentItem() == OnboardingPage.PAGE_THREE.ordinal() && infoPanel.getAlpha() != 0 && !isTextFading) {
            float alpha = infoPanel.getAlpha();
            if (pager.getCurrentItem() == position) {
                if (positionOffsetPixels == 0) {
                    alpha = unitScale;
                } else {
                    alpha = (unitScale * 20) / positionOffsetPixels;
                }
            }
            else if (pager.getCurrentItem() > position) {
                if (positionOffsetPixels == 0) {
                    alpha = zeroScale;
                } else {
                    alpha = (unitScale * 20) / (pageWidth - positionOffsetPixels);
                }
            }
            if (alpha > unitScale) {
                alpha = unitScale;
            } else if (alpha < zeroScale) {
                alpha = zeroScale;
            }
            infoPanel.setAlpha(alpha);
        }
    }

    private Animator createIconAnimator(ImageView view, int dimensions) {
        // One icon's blink: REVERSE with one repeat plays 0 to 1 and then 1 to 0, 1000 ms in all,
        // so each icon ends hidden.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", zeroScale, unitScale).setDuration(500);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(1);
        // The delay is a random whole multiple, from 0 to dimensions - 1, of a random step of 250
        // to 749 ms. The first icon therefore always starts at once, and the fifth can wait up to
        // 4 x 749 = 2996 ms.
        int start = new SecureRandom().nextInt(dimensions) * (new SecureRandom().nextInt(500) + 250);
        animator.setStartDelay(start);
        return animator;
    }
}
