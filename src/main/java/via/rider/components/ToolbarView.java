/*
 * Runs the map toolbar. It has a normal face, made up of a menu button, logo, shadow, an auxiliary
 * view and a WAV toggle, and an in-ride face laid over it. bindViews finds all children, places
 * the logo according to ToolbarConfig and shows the logout button only in kiosk mode; the other
 * methods use the bound fields. As a bottom sheet callback, it fades the in-ride layout with the
 * sheet's slide offset and picks the status bar color from the sheet state. animateInRideMode
 * cross-fades the normal controls against the close button. Logo and shadow visibility are always
 * gated by the same ToolbarConfig checks, which force GONE when the config turns them off.
 */
package via.rider.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import dc.micro_transit.R;

import via.rider.AppConstants;
import via.rider.components.map.MapOverlayView;
import via.rider.config.MarkerIconType;
import via.rider.bus.AppConfig.KioskConfig;
import via.rider.bus.AppConfig.ToolbarConfig;
import via.rider.frontend.account.WavSettings;
import via.rider.infra.logging.ViaLogger;
import via.rider.listeners.BottomSheetCallback2;
import via.rider.listeners.BottomSheetDefaults;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.util.TypefaceUtils;

public class ToolbarView extends MapOverlayView implements BottomSheetCallback2 {

    private static final ViaLogger logger = ViaLogger.getLogger(ToolbarView.class);

    private View openMenuButton;
    private View badgeView;
    private View toolbarShadow;
    private ImageView logoView;
    private ImageView cancelProposalButton;
    private ImageView closeAddressSuggestionsButton;
    private KioskLogoutButton logoutButton;
    private View auxView;

    private ConstraintLayout inRideToolbarLayout;
    private View inRideMenuButton;
    private ImageView inRideMenuIcon;
    private CustomTextView inRideHeaderText;
    private CustomTextView inRideSubHeaderText;
    private View inRideDoIcon;

    private ImageView wavButton;
    /**
     * Last state passed to setWavButtonState and returned by isWavEnabled; it does not depend on
     * whether the button is shown.
     */
    private boolean wavEnabled;
    /**
     * Snapshots taken when entering ride mode and reused when leaving it, so these views return in
     * the state they had before the ride.
     */
    private boolean wavButtonVisible;
    private boolean auxViewVisible;

    public ToolbarView(Context context) {
        super(context);
    }

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ToolbarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Any requested visibility becomes GONE when the config does not place the logo next to the
     * menu button.
     */
    private void setLogoVisibility(int visibility) {
     if (ToolbarConfig.showLogoNearHamburger()) {
            logoView.setVisibility(visibility);
        } else {
        logoView.setVisibility(GONE);
     }
    }

    /**
     * Any requested visibility becomes GONE when the config turns the logo shadow off.
     */
    private void setToolbarShadowVisibility(int visibility){
     if (ToolbarConfig.showLogoShadow()) {
            toolbarShadow.setVisibility(visibility);
        } else {
            toolbarShadow.setVisibility(GONE);
        }
    }

    private void setWavButtonVisibility(int visibility) {
        wavButton.setVisibility(visibility);
    }

    public ImageView getCancelProposalButton() {
        return cancelProposalButton;
    }

    public ImageView getCloseAddressSuggestionsButton() {
        return closeAddressSuggestionsButton;
    }

    /**
     * Returns the auxiliary view's natural height plus half of the remaining toolbar height. For a
     * measured toolbar of 200 px and an auxiliary view of 40 px, the result is 40 + (200 - 40) / 2
     * = 120. The toolbar's own measured height is read as it stands, so the toolbar must already
     * have been measured.
     */
    public int getHeightForProposal() {
        auxView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int viewHeight = auxView.getMeasuredHeight();
        int proposalCardHeight = (getMeasuredHeight() - viewHeight) / 2;
        return viewHeight + proposalCardHeight;
    }

    public View getWavButton() {
        return wavButton;
    }

    @Override
    public void setInRideDoIconVisibility(int visibility) {
        inRideDoIcon.setVisibility(visibility);
    }

    @Override
    public void setInRideHeaderText(@NonNull String inRideHeaderText) {
        this.inRideHeaderText.setText(inRideHeaderText);
    }

    @Override
    public void setInRideHeaderTextColor(@ColorRes int colorRes) {
        inRideHeaderText.setTextColor(resolveColor(colorRes));
    }

    /**
     * font is a string resource naming the typeface, which TypefaceUtils resolves for this
     * context.
     */
    @Override
    public void setInRideHeaderTextFont(@StringRes int font) {
        Typeface typeface = TypefaceUtils.getTypeface(getContext(), font);
        inRideHeaderText.setTypeface(typeface);
    }

    @Override
    public void setInRideMenuIconColor(@ColorRes int colorPrimary) {
        ImageViewCompat.setImageTintList(inRideMenuIcon, ColorStateList.valueOf(resolveColor(colorPrimary)));
    }

    @Override
    public void setInRideSubHeaderText(@NonNull String inRideSubHeaderText) {
        this.inRideSubHeaderText.setText(inRideSubHeaderText);
    }

    @Override
    public void setInRideSubHeaderTextColor(@ColorRes int colorRes) {
        inRideSubHeaderText.setTextColor(resolveColor(colorRes));
    }

    @Override
    public void setInRideSubHeaderTextFont(@StringRes int font) {
        Typeface typeface = TypefaceUtils.getTypeface(getContext(), font);
        inRideSubHeaderText.setTypeface(typeface);
    }

    @Override
    public void setInRideViewBackgroundColor(@ColorRes int colorRes) {
        inRideToolbarLayout.setBackgroundColor(resolveColor(colorRes));
    }

    /**
     * One listener serves the normal menu button, the logo and the in-ride menu button, so a tap
     * on any of them runs the same action.
     */
    public void setOpenMenuClickListener(OnClickListener listener) {
        openMenuButton.setOnClickListener(listener);
        logoView.setOnClickListener(listener);
        inRideMenuButton.setOnClickListener(listener);
    }

    /**
     * The context must be an Activity, or the cast fails. The window is written only when the
     * resolved color differs from the current status bar color.
     */
    public void setStatusBarColor(@ColorRes int colorRes) {
        Window window = ((Activity) getContext()).getWindow();
        int color = resolveColor(colorRes);
        if (window.getStatusBarColor() != color) {
            window.setStatusBarColor(color);
        }
    }

    public void setToolbarBadgeVisibility(int visibility) {
        badgeView.setVisibility(visibility);
    }

    /**
     * Picks the enabled or disabled icon and records the state for isWavEnabled; visibility is not
     * changed here.
     */
    public void setWavButtonState(boolean isEnabled) {
        if (isEnabled) {
            wavButton.setImageResource(R.drawable.ic_wav_toggle_enabled);
        } else {
            wavButton.setImageResource(R.drawable.ic_wav_toggle_disabled);
        }
        wavEnabled = isEnabled;
    }

    /**
     * With settings present, the button is shown with the icon chosen by isWav; with null settings
     * it is hidden. Nothing happens if the button was not found in the layout.
     */
    public void setWavInfo(WavSettings wavSettings) {
        if (wavButton != null) {
            if (wavSettings != null) {
                setWavButtonShown(true);
                setWavButtonState(wavSettings.isWav());
            } else {
                setWavButtonVisibility(GONE);
            }
        }
    }

    @ColorInt
    private int resolveColor(@ColorRes int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }

    /**
     * Cross-fades the normal toolbar controls against the close button. When entering ride mode,
     * the controls fade from unitScale to zeroScale and then the close button fades in; when
     * leaving, the close button fades out first and then the controls fade back in. Each fade
     * lasts 150 ms, because an AnimatorSet's duration applies to every child, so one run takes 300
     * ms.
     */
    public void animateInRideMode(boolean isInRideMode) {
        // On entering, the current visibility of the WAV button and the auxiliary view is saved.
        // On leaving, the saved values are kept, because the previous run has set those views GONE
        // by then.
        wavButtonVisible = isInRideMode ? wavButton.getVisibility() == VISIBLE : wavButtonVisible;
        auxViewVisible = isInRideMode ? auxView.getVisibility() == VISIBLE : auxViewVisible;

        // visibleAlpha is the start alpha of the controls and hiddenAlpha their end alpha; the
        // close button uses the two the other way round.
        float visibleAlpha = isInRideMode ? AppConstants.unitScale : AppConstants.zeroScale;
        float hiddenAlpha = isInRideMode ? AppConstants.zeroScale : AppConstants.unitScale;

        ObjectAnimator logoAnim = ObjectAnimator.ofFloat(logoView, "alpha", visibleAlpha, hiddenAlpha);
        ObjectAnimator openMenuAnim = ObjectAnimator.ofFloat(openMenuButton, "alpha", visibleAlpha, hiddenAlpha);
        ObjectAnimator auxViewAnim = ObjectAnimator.ofFloat(auxView, "alpha", visibleAlpha, hiddenAlpha);
        ObjectAnimator wavButtonAnim = ObjectAnimator.ofFloat(wavButton, "alpha", visibleAlpha, hiddenAlpha);
        ObjectAnimator shadowAnim = ObjectAnimator.ofFloat(toolbarShadow, "alpha", visibleAlpha, hiddenAlpha);
        ObjectAnimator closeAnim = ObjectAnimator.ofFloat(closeAddressSuggestionsButton, "alpha", hiddenAlpha, visibleAlpha);

        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet auxiliarySet = new AnimatorSet();

        // The auxiliary view joins the fade only if it was visible; otherwise onAnimationStart
        // leaves it GONE and it is not animated.
        if (auxViewVisible) {
            auxiliarySet.playTogether(logoAnim, openMenuAnim, auxViewAnim,shadowAnim, wavButtonAnim);
        } else {
            auxiliarySet.playTogether(logoAnim, openMenuAnim,shadowAnim, wavButtonAnim);
        }

        // The outgoing group always fades before the incoming one, so the close button and the
        // controls never fade at the same time.
        if (!isInRideMode) {
            animatorSet.playSequentially(closeAnim, auxiliarySet);
        } else {
            animatorSet.playSequentially(auxiliarySet, closeAnim);
        }

        // onAnimationStart sets the start alphas and makes every view visible, so the fades can be
        // seen. End and cancel both reset all alphas to unitScale and apply the same final
        // visibility, so a cancelled run leaves the same layout as a finished one.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                logoView.setAlpha(visibleAlpha);
                openMenuButton.setAlpha(visibleAlpha);
                auxView.setAlpha(visibleAlpha);
                wavButton.setAlpha(visibleAlpha);
                toolbarShadow.setAlpha(visibleAlpha);
                closeAddressSuggestionsButton.setAlpha(hiddenAlpha);
                setLogoVisibility(VISIBLE);
                openMenuButton.setVisibility(VISIBLE);
                auxView.setVisibility(auxViewVisible ? VISIBLE : GONE);
                setWavButtonVisibility(wavButtonVisible ? VISIBLE : GONE);
                if (ToolbarConfig.showLogoShadow()) {
                    toolbarShadow.setVisibility(VISIBLE);
                } else {
                    toolbarShadow.setVisibility(GONE);
                }
                closeAddressSuggestionsButton.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                logoView.setAlpha(AppConstants.unitScale);
                openMenuButton.setAlpha(AppConstants.unitScale);
                auxView.setAlpha(AppConstants.unitScale);
                wavButton.setAlpha(AppConstants.unitScale);
                toolbarShadow.setAlpha(AppConstants.unitScale);
                closeAddressSuggestionsButton.setAlpha(AppConstants.unitScale);

                setLogoVisibility(isInRideMode ? GONE : VISIBLE);
                openMenuButton.setVisibility(isInRideMode ? GONE : VISIBLE);
                auxView.setVisibility(!isInRideMode && auxViewVisible ? VISIBLE : GONE);
                setWavButtonVisibility(!isInRideMode && wavButtonVisible ? VISIBLE : GONE);
                if (ToolbarConfig.showLogoShadow()) {
                    toolbarShadow.setVisibility(isInRideMode ? GONE : VISIBLE);
                } else {
                    toolbarShadow.setVisibility(GONE);
                }
                // After leaving ride mode the close button is INVISIBLE rather than GONE, so it
                // keeps its space in the layout.
                closeAddressSuggestionsButton.setVisibility(isInRideMode ? VISIBLE : INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                logoView.setAlpha(AppConstants.unitScale);
                openMenuButton.setAlpha(AppConstants.unitScale);
                auxView.setAlpha(AppConstants.unitScale);
                wavButton.setAlpha(AppConstants.unitScale);
                toolbarShadow.setAlpha(AppConstants.unitScale);
                closeAddressSuggestionsButton.setAlpha(AppConstants.unitScale);

                setLogoVisibility(isInRideMode ? GONE : VISIBLE);
                openMenuButton.setVisibility(isInRideMode ? GONE : VISIBLE);
                auxView.setVisibility(!isInRideMode && auxViewVisible ? VISIBLE : GONE);
                setWavButtonVisibility(!isInRideMode && wavButtonVisible ? VISIBLE : GONE);
                if (ToolbarConfig.showLogoShadow()) {
                    toolbarShadow.setVisibility(isInRideMode ? GONE : VISIBLE);
                } else {
                    toolbarShadow.setVisibility(GONE);
                }
                closeAddressSuggestionsButton.setVisibility(isInRideMode ? VISIBLE : INVISIBLE);
            }
        });
        animatorSet.setDuration(150);
        animatorSet.start();
    }

    /**
     * Handles the normal case first: the shadow, logo and menu button hide while the
     * cancel-proposal or close-suggestions button is visible, and show otherwise. Kiosk mode then
     * overrides this: no shadow and no menu button, and the logo is requested visible, still
     * subject to the config check in setLogoVisibility.
     */
    public void updateLogoLayout(boolean isInKioskMode) {
        if (cancelProposalButton.getVisibility() == VISIBLE || closeAddressSuggestionsButton.getVisibility() == VISIBLE) {
            setToolbarShadowVisibility(GONE);
            setLogoVisibility(GONE);
            openMenuButton.setVisibility(GONE);
        } else {
            setToolbarShadowVisibility(VISIBLE);
            setLogoVisibility(VISIBLE);
            openMenuButton.setVisibility(VISIBLE);
        }
        if (isInKioskMode) {
            setToolbarShadowVisibility(GONE);
            openMenuButton.setVisibility(GONE);
            setLogoVisibility(VISIBLE);
        }

        // setMargins writes all four sides. Outside kiosk mode every margin the logo had is
        // cleared to zero; in kiosk mode only the left margin is set, from
        // kiosk_toolbar_logo_margin.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
        params.setMargins(isInKioskMode ? getResources().getDimensionPixelOffset(R.dimen.kiosk_toolbar_logo_margin) : 0, 0, 0, 0);
        logoView.setLayoutParams(params);
    }

    /**
     * The null check covers a layout without the button; only visibility changes, and the icon
     * state stays as it was.
     */
    public void setWavButtonShown(boolean isShown) {
        if (wavButton != null) {
            setWavButtonVisibility(isShown ? VISIBLE : GONE);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.toolbar;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        openMenuButton = findViewById(R.id.rlDrawerMenuButton);
        badgeView = findViewById(R.id.menuDrawerBadge);
        toolbarShadow = findViewById(R.id.toolbarShadow);
        logoView = findViewById(R.id.ivLogo);
        // logoView and toolbarShadow are bound before the placement below, because the visibility
        // helpers it calls use them.
        logoView.setImageDrawable(SeasonalConfigRepository.getInstance().getIcon(MarkerIconType.APP_LOGO));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
     // When the config puts the logo beside the menu button, the horizontal centering rule is
     // replaced by RIGHT_OF the menu button. Otherwise the logo and shadow are both hidden.
     if (ToolbarConfig.showLogoNearHamburger()) {
            setToolbarShadowVisibility(VISIBLE);
            params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.RIGHT_OF,R.id.rlDrawerMenuButton);
            logoView.setLayoutParams(params);
            }else {
            setToolbarShadowVisibility(GONE);
            setLogoVisibility(GONE);
        }
        cancelProposalButton = findViewById(R.id.ivCancelProposal);
        closeAddressSuggestionsButton = findViewById(R.id.ivCloseAddressSuggestions);

        logoutButton = findViewById(R.id.btnLogout);
        // The logout button is shown only when kiosk mode is enabled.
        logoutButton.setVisibility(KioskConfig.isKioskModeEnabled() ? VISIBLE : GONE);

        inRideToolbarLayout = findViewById(R.id.rlInRideToolbarView);
        inRideMenuButton = findViewById(R.id.rlDrawerInRideMenuButton);
        inRideMenuIcon = findViewById(R.id.ivActionInRideMenuDrawer);
        inRideHeaderText = findViewById(R.id.tvToolbarInRideHeader);
        inRideSubHeaderText = findViewById(R.id.tvToolbarInRideSubHeader);
        inRideDoIcon = findViewById(R.id.rlDrawerInRideDoIcon);
        wavButton = findViewById(R.id.btnWav);
        auxView = findViewById(R.id.toolbarAuxView);
    }

    @Override
    public void onSlide(@NonNull View v, float slideOffset) {
        // The in-ride layout's alpha follows the sheet's slide offset, so an offset of 0.3 gives
        // alpha 0.3; at an offset of 0 or below the layout becomes GONE. Visibility is written
        // only when it differs from the current value, because this runs on every slide step.
        inRideToolbarLayout.setAlpha(slideOffset);
        int viewState = slideOffset > 0 ? VISIBLE : GONE;
        if (inRideToolbarLayout.getVisibility() != viewState) {
            inRideToolbarLayout.setVisibility(viewState);
        }
    }

    @Override
    public void onStateChanged(@NonNull View v, int newState) {
        // A collapsed sheet uses status_bar_color; every other state, including expanded and
        // dragging, uses colorPrimary.
        setStatusBarColor(newState == BottomSheetBehavior.STATE_COLLAPSED ? R.color.status_bar_color : R.color.colorPrimary);
    }

    @Override
    public int getStateToPerformCloseAction() {
        return BottomSheetDefaults.getStateToPerformCloseAction(this);
    }

    public boolean isWavEnabled() {
        return wavEnabled;
    }

    @Override
    public void onInRideClosed() {
        // Hides the in-ride layout at zeroScale alpha and restores its default background, icon,
        // colors and fonts, so the next in-ride session starts from the same look.
        inRideToolbarLayout.setVisibility(GONE);
        inRideToolbarLayout.setAlpha(AppConstants.zeroScale);
        setInRideViewBackgroundColor(R.color.white);
        setInRideDoIconVisibility(VISIBLE);
        setInRideMenuIconColor(R.color.colorPrimary);
        setInRideHeaderTextColor(R.color.colorAccent);
        setInRideHeaderTextFont(R.string.typeface_medium);
        setInRideSubHeaderTextColor(R.color.main_dark_color);
        setInRideSubHeaderTextFont(R.string.typeface_light);
        setStatusBarColor(R.color.status_bar_color);
    }

    /**
     * setWavInfo runs first and may show or hide the button based on the settings;
     * setWavButtonShown then overrides the visibility with the flag. So the flag decides whether
     * the button is shown, and the settings decide only the icon. With null settings and a true
     * flag, the button is shown with its previous icon. The parameter is not stored in the field
     * of the same name.
     */
    public void setWavInfoAndVisibility(boolean wavEnabled, WavSettings wavSettings) {
        setWavInfo(wavSettings);
        setWavButtonShown(wavEnabled);
    }
}
