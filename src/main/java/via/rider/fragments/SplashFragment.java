/*
 * Builds the configurable splash screen. onCreateView reads the startup templates, inflates their
 * layout (or a default one), wraps the service logo and extra logos in a pulse animation
 * controller, then calls configureLayout at once. configureLayout looks up the views into fields
 * and, when templates exist, restyles the backgrounds and rewires ConstraintLayout constraints in
 * place. addSharedElements later reuses those view fields to hand the splash elements to the next
 * screen's transition. The pulse methods start or stop the logo animation, and when none is
 * configured they fall back to an immediate end callback.
 */
package via.rider.fragments;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import dc.micro_transit.R;

import java.util.Arrays;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.activities.HomeActivity;
import via.rider.bus.AppConfig;
import via.rider.components.ResizableImageView;
import via.rider.config.StartupConfigs;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.CityRepository;
import via.rider.util.PulseAnimationController;

public class SplashFragment extends Fragment {
    protected static final ViaLogger logger = ViaLogger.getLogger(SplashFragment.class);
    /**
     * Created in onCreateView over the two logo views; both pulse methods check it for null, which
     * covers calls made before onCreateView.
     */
    protected PulseAnimationController pulseController;

    private View topBackground;
    private Guideline backgroundGuideline;
    private View bottomBackground;
    private ImageView customBackground;
    private ResizableImageView optionalTopImage;
    private ImageView logoOfService;
    private ImageView separator;
    private ImageView additionalLogos;
    private ImageView bottomOptionalImage;
    /**
     * Filled in onCreateView from AppConfig; null means no template, so configureLayout only looks
     * up views and both pulse methods skip the animation.
     */
    private StartupConfigs configs;

    /**
     * Must run after inflation because it finds every view on rootView; the lookups happen even
     * without templates, so addSharedElements can still use them. Every later edit mutates the
     * LayoutParams object returned by getLayoutParams, so several locals below point at the same
     * object and later assignments override earlier ones.
     */
    public void configureLayout(ViewGroup rootView) {
        topBackground = rootView.findViewById(R.id.bgTop);
        backgroundGuideline = rootView.findViewById(R.id.guidelineBG);
        bottomBackground = rootView.findViewById(R.id.bgBottom);
        customBackground = rootView.findViewById(R.id.ivCustomBackground);
        optionalTopImage = rootView.findViewById(R.id.ivTopOptional);
        logoOfService = rootView.findViewById(R.id.ivLogoOfService);
        separator = rootView.findViewById(R.id.ivSeparator);
        additionalLogos = rootView.findViewById(R.id.ivAdditionalLogos);
        bottomOptionalImage = rootView.findViewById(R.id.ivBottomOptional);

        // Without templates the inflated layout stays exactly as declared in XML.
        if(configs != null) {
            // Align background guideline
            ConstraintLayout.LayoutParams backgroundParams = (ConstraintLayout.LayoutParams) backgroundGuideline.getLayoutParams();
            // guidePercent is a fraction of the parent's size, so 0.6 puts the split between the
            // top and bottom background views 60% of the way along.
            backgroundParams.guidePercent = configs.getCommonConfigs().getBackgroundGuidelinePercent();
            backgroundGuideline.setLayoutParams(backgroundParams);

            // Background
            String colorStart = configs.getCommonConfigs().getBackgroundStartColor();
            String colorEnd = configs.getCommonConfigs().getBackgroundEndColor();

            ConstraintLayout.LayoutParams layoutParams;
            layoutParams = (ConstraintLayout.LayoutParams) logoOfService.getLayoutParams();
            // Default arrangement for every background type: the logo chain is packed and the
            // separator sits chained between the logo and the additional logos; only
            // TWO_SOLID_COLORS below replaces this.
            layoutParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;

            ConstraintLayout.LayoutParams separatorParams = (ConstraintLayout.LayoutParams) separator.getLayoutParams();
            separatorParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
            separatorParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            separatorParams.topToBottom = logoOfService.getId();
            separatorParams.bottomToTop = additionalLogos.getId();

            ConstraintLayout.LayoutParams extraLogosLayoutParams;
            extraLogosLayoutParams = (ConstraintLayout.LayoutParams) additionalLogos.getLayoutParams();
            extraLogosLayoutParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;

            // Hidden up front so that only the IMAGE case shows it.
            customBackground.setVisibility(View.GONE);

            switch (configs.getCommonConfigs().getBackgroundType()) {
                case IMAGE:
                    // getIdentifier returns 0 when no drawable of that name exists in the app
                    // package; the view then keeps the layout's image but is still made visible.
                    int backgroundRes = getResources().getIdentifier("ic_splash_background",
                            "drawable", ViaRiderApplication.getInstance().getPackageName());
                    if(backgroundRes > 0) {
                        customBackground.setImageResource(backgroundRes);
                    }
                    customBackground.setVisibility(View.VISIBLE);
                    break;
                case SOLID_COLOR:
                    // An empty color string leaves that half's layout color in place; a non-empty
                    // string that Color.parseColor can't read throws IllegalArgumentException.
                    if(!TextUtils.isEmpty(colorStart)) {
                        topBackground.setBackgroundColor(Color.parseColor(colorStart));
                    }
                    if(!TextUtils.isEmpty(colorEnd)) {
                        bottomBackground.setBackgroundColor(Color.parseColor(colorEnd));
                    }
                break;
                case TWO_SOLID_COLORS:
                    if(!TextUtils.isEmpty(colorStart)) {
                        topBackground.setBackgroundColor(Color.parseColor(colorStart));
                    }

                    if(!TextUtils.isEmpty(colorEnd)) {
                        bottomBackground.setBackgroundColor(Color.parseColor(colorEnd));
                    }

                    // Here the chains spread and the separator is pinned top and bottom to the
                    // guideline, so it sits centered on the seam between the two colors instead of
                    // between the logos.
                    layoutParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD;
                    separatorParams.topToTop = backgroundGuideline.getId();
                    separatorParams.bottomToBottom = backgroundGuideline.getId();
                    separatorParams.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                    separatorParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;

                    extraLogosLayoutParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD;

                    break;
                case GRADIENT:
                    // Needs both colors, and changes nothing if either is empty. The top view gets
                    // a top-to-bottom gradient and the bottom view is filled with the end color,
                    // so the gradient's last shade matches the solid bottom.
                    if(!TextUtils.isEmpty(colorStart) && !TextUtils.isEmpty(colorEnd)) {
                        int backgroundColors[] = new int[2];
                        backgroundColors[0] = Color.parseColor(colorStart);
                        backgroundColors[1] = Color.parseColor(colorEnd);

                        GradientDrawable backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, backgroundColors);
                        topBackground.setBackground(backgroundDrawable);
                        bottomBackground.setBackgroundColor(Color.parseColor(colorEnd));
                    }
                break;
            }

            // Applied with setLayoutParams so that the chain style chosen above and this height
            // fraction take effect together.
            layoutParams.matchConstraintPercentHeight = configs.getCommonConfigs().getLogoOfServiceHeightPercent();
            logoOfService.setLayoutParams(layoutParams);

            ConstraintLayout.LayoutParams extraLogosParams;
            // Same object as extraLogosLayoutParams, so the chain style set in the switch is kept.
            extraLogosParams = (ConstraintLayout.LayoutParams) additionalLogos.getLayoutParams();

            ConstraintLayout.LayoutParams separatorLayoutParams = (ConstraintLayout.LayoutParams) separator.getLayoutParams();
            // This block always overwrites the separator's bottom constraint set earlier, while
            // any top constraint from the switch stays. When true, the separator's bottom goes to
            // the parent and the extra logos hang below R.id.barrier, placed in the remaining
            // space by the configured vertical bias (0 top, 1 bottom).
            if(configs.getCommonConfigs().moveAdditionalBottomLogos()) {
                separatorLayoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                separatorLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                extraLogosParams.topToBottom = R.id.barrier;
                extraLogosParams.verticalBias = configs.getCommonConfigs().getAdditionalBottomLogosBias();
            } else {
                separatorLayoutParams.bottomToTop = additionalLogos.getId();
                separatorLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;

                // A bias of 0 keeps the extra logos directly under the separator.
                extraLogosParams.verticalBias = 0;
                extraLogosParams.topToBottom = separator.getId();
            }

            extraLogosParams.matchConstraintPercentHeight = configs.getCommonConfigs().getAdditionalLogosHeightPercent();
            additionalLogos.setLayoutParams(extraLogosParams);
            // The separator section below sets it again after adding its height fraction; both
            // calls pass the same params object.
            separator.setLayoutParams(separatorLayoutParams);

            // Visibility comes from config, but the ic_optional_top_image drawable is assigned
            // whenever one exists, even while the view is hidden.
            optionalTopImage.setVisibility(configs.getCommonConfigs().showOptionalTopImage() ? View.VISIBLE : View.GONE);
            int topOptionalImageId = getResources().getIdentifier("ic_optional_top_image", "drawable",
                    ViaRiderApplication.getInstance().getPackageName());
            if (topOptionalImageId > 0) {
                optionalTopImage.setImageResource(topOptionalImageId);
            }

            // Separator
            int separatorRes = getResources().getIdentifier("ic_splash_separator", "drawable",
                    ViaRiderApplication.getInstance().getPackageName());

            // Unlike the other flags, this one is read from the splash configs rather than the
            // common configs.
            separator.setVisibility(configs.getSplashConfigs().showOptionalSeparator() ? View.VISIBLE : View.GONE);

            if (separatorRes > 0) {
                separator.setImageResource(separatorRes);
            }
            separatorLayoutParams.matchConstraintPercentHeight = configs.getCommonConfigs().getSeparatorHeightPercent();
            separator.setLayoutParams(separatorLayoutParams);

            // Additional logos
            if (configs.getCommonConfigs().showAdditionalLogos()) {
                additionalLogos.setVisibility(View.VISIBLE);
                int extraLogosId = getResources().getIdentifier("ic_splash_logos_bottom", "drawable",
                        ViaRiderApplication.getInstance().getPackageName());
                if (extraLogosId > 0) {
                    additionalLogos.setImageResource(extraLogosId);
                }
            } else {
                additionalLogos.setVisibility(View.GONE);
            }
        }
    }

    public void stopPulseAnimation() {
        // Returns without stopping anything when templates are absent, pulsing is turned off, or
        // the controller wasn't built, mirroring the checks in startPulseAnimation.
        if (configs == null || !configs.getSplashConfigs().hasPulsingAnimation() || pulseController == null) {
            return;
        }
        pulseController.stop();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        configs = AppConfig.getTemplates2();
        // A null template falls back to R.layout.splash_template_layout, and configureLayout then
        // skips all restyling.
        ViewGroup view = (ViewGroup) inflater.inflate(configs != null ? configs.getSplashConfigs().getLayoutId() : R.layout.splash_template_layout, container, false);
        new CityRepository(getActivity());
        // Built before configureLayout runs, from its own lookups of the two logo views in the
        // inflated tree.
        pulseController = new PulseAnimationController(collectLogoViews(view));

        // UiRunner invokes the callback at once, so the layout is configured before the view is
        // returned.
        UiRunner.runCallback(new UiRunner.Callback() {
            @Override
            public void run() {
                configureLayout(view);
            }
        });
        return view;
    }

    /**
     * The service logo and the additional logos are the pulsing views; Arrays.asList gives a
     * fixed-size list, so nothing can be added to or removed from it.
     */
    private List<View> collectLogoViews(ViewGroup view) {
        return Arrays.asList(
                view.findViewById(R.id.ivLogoOfService),
                view.findViewById(R.id.ivAdditionalLogos));
    }

    /**
     * Calls update(null, null) on the host activity only while the fragment is attached;
     * getActivity() returns null once detached, and the call is then skipped.
     */
    public void notifyHomeActivity(boolean snap) {
        UiRunner.runCallback(new UiRunner.Callback() {
            @Override
            public void run() {
                if(getHomeActivity() != null) {
                    getHomeActivity().update(null, null);
                }
            }
        });
    }

    /**
     * Adds the six splash views with transition names from string resources only after
     * configureLayout has filled every field; otherwise the transaction comes back unchanged, so
     * callers can chain it either way.
     */
    public FragmentTransaction addSharedElements(FragmentTransaction transaction) {
        if(logoOfService != null && additionalLogos != null && separator != null && topBackground != null &&
                bottomBackground != null && customBackground != null) {
            transaction
                    .addSharedElement(logoOfService, getResources().getString(R.string.shared_element_logo_of_service))
                    .addSharedElement(additionalLogos, getResources().getString(R.string.shared_element_additional_logos))
                    .addSharedElement(separator, getResources().getString(R.string.shared_element_line))
                    .addSharedElement(topBackground, getResources().getString(R.string.shared_element_background_top))
                    .addSharedElement(bottomBackground, getResources().getString(R.string.shared_element_background_bottom))
                    .addSharedElement(customBackground, getResources().getString(R.string.shared_element_background_custom));
        }

        return transaction;
    }

    public void startPulseAnimation(@NonNull Animator.AnimatorListener listener) {
        // When no pulse is configured, onAnimationEnd is called at once with a null Animator so
        // that code waiting for the end still runs; listeners must accept that null.
        if (configs == null || !configs.getSplashConfigs().hasPulsingAnimation() || pulseController == null) {
            if(listener != null) {
                listener.onAnimationEnd(null);
            }
            return;
        }
        pulseController.start(listener);
    }

    /**
     * The cast throws ClassCastException if another activity type hosts the fragment, and the
     * result is null when detached.
     */
    HomeActivity getHomeActivity() { return (HomeActivity) getActivity(); }
}
