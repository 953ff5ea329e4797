/*
 * Hosts the in-ride overlay: a personal fare meter with a spinning progress image, a sharing area,
 * location and support buttons, and a bottom sheet holding a TippingDrawer with tipping and
 * Taboola newsfeed sections. Two nullable flags record whether tipping and the newsfeed are
 * enabled. Each flag is written only while it is still null, and the sheet is built and shown once
 * both flags are known and at least one is true. Tip events from the drawer are relayed to an
 * outer TippingCallback, and bottom-sheet state and slide events drive analytics, fades and an
 * outer listener. resetToInitialState clears both flags so they can be set again.
 */
package via.rider.components.map;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mparticle.MParticle;

import dc.micro_transit.R;

import java.util.HashMap;
import java.util.List;

import via.rider.AppConstants;
import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.components.ClickListener;
import via.rider.components.CustomTextView;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.SharingOptionView;
import via.rider.components.TippingDrawer;
import via.rider.components.support.TripSupportButton;
import via.rider.eventbus.event.VisibilityEvent;
import via.rider.frontend.ride.model.DropoffInfo;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.frontend.ride.model.TipOption;
import via.rider.frontend.share.ShareContent2;
import via.rider.frontend.entity.support.SupportConfig;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.BottomSheetDefaults;
import via.rider.listeners.BottomSheetStateListener;
import via.rider.listeners.TippingCallback;
import via.rider.util.social.ShareOption;
import via.rider.util.social.ShareOptionFactory;

public class InRideView extends BaseAddressView implements TippingCallback, BottomSheetStateListener {

    private final static ViaLogger logger = ViaLogger.getLogger(InRideView.class);

    private GenericBottomSheetView bottomSheet;

    private TippingDrawer bottomSheetContent;

    private InRideLocationButton locationButton;

    private TripSupportButton supportButton;

    private View spreadLoveContainer;

    private View spreadLoveOptions;

    private CustomTextView enjoyJourneyText;

    private CustomTextView spreadLoveMessage;

    private ImageView supportCenterButton;

    /**
     * Screen size in pixels, captured once in bindViews and used as measure bounds by
     * getPersonalMeterHeight.
     */
    private int screenWidth;

    private int screenHeight;

    private View personalMeterView;

    private CustomTextView fareText;

    private View fareInfoButton;

    private CustomTextView currencyText;

    /**
     * Outer receiver of tip events: the drawer's tipping view reports to this view, which forwards
     * here only when this is non-null.
     */
    private TippingCallback tippingListener;

    private ImageView fareProgress;

    /**
     * Created anew by each startFareAnimation call and null before the first one.
     */
    private ObjectAnimator fareAnimator;

    /**
     * Tri-state: null means not yet configured, which keeps getBottomSheetPeekHeight at 0 and
     * stops updateBottomSheet from showing the sheet. Once set, a flag changes only through
     * resetToInitialState.
     */
    private Boolean tippingEnabled = null;
    private Boolean taboolaEnabled = null;

    /**
     * Receives state and slide events only while the newsfeed is enabled.
     */
    private BottomSheetStateListener bottomSheetStateListener;

    public InRideView(Context context) {
        super(context);
    }

    public InRideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InRideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public InRideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @IntRange(from = 0)
    private int getBottomSheetPeekHeight() {
        // Both flags must be decided, otherwise 0 is returned and updateBottomSheet treats that as
        // nothing to show. Example: a header of 40, an arrow of 12 and a tipping header of 80 with
        // the newsfeed off give 132.
        if (tippingEnabled != null && taboolaEnabled != null) {
            int peekHeight = bottomSheetContent.getDrawerHeaderHeight() + bottomSheetContent.getDrawerArrowImageHeight();
            if (tippingEnabled) {
                peekHeight += bottomSheetContent.getTippingHeaderHeight();
            }
            if (taboolaEnabled) {
                peekHeight += bottomSheetContent.getTaboolaHeaderHeight();
            }
            return peekHeight;
        } else {
            return 0;
        }
    }

    private boolean isTippingEnabled() {
        // Null counts as disabled.
        return tippingEnabled != null && tippingEnabled;
    }

    private void updateBottomSheet() {
        logger.debug("InRideView: showBottomSheet, mIsTippingEnabled = " + tippingEnabled + "; mIsTaboolaEnabled = " + taboolaEnabled);

        // The sheet is built only while it is not already visible, so repeated calls from
        // setTippingVisible and setTaboolaVisible do not rebuild it until resetToInitialState
        // hides it again.
        if (tippingEnabled != null
                && taboolaEnabled != null
                && (tippingEnabled || taboolaEnabled)
                && bottomSheet.getVisibility() != View.VISIBLE) {

            int peekHeight = getBottomSheetPeekHeight();
            if (peekHeight > 0) {
                logger.debug("InRideView: showBottomSheet, peekHeight = " + peekHeight);
                bottomSheetContent.setTippingVisible(tippingEnabled);
                bottomSheetContent.setTaboolaVisible(taboolaEnabled);
                // With the newsfeed on, the sheet gets a white background and full-screen mode;
                // with tipping only, it stays transparent. This view registers itself for the
                // sheet's state callbacks, and the sheet opens collapsed at the computed peek
                // height.
                bottomSheet.setHideable(false)
                        .setBackgroundColorRes(taboolaEnabled ? R.color.white : R.color.transparent)
                        .setDraggable(false)
                        .setShowShadow(false)
                        .setFullScreen(taboolaEnabled)
                        .setStateListener(this)
                        .setCancelOnOutsideTouch(false)
                        .build()
                        .show(
                                bottomSheetContent,
                                null,
                                peekHeight,
                                false,
                                BottomSheetBehavior.STATE_COLLAPSED,
                                BottomSheetBehavior.STATE_COLLAPSED,
                                true
                        );
            }
        }
    }

    @DrawableRes
    protected int getExpandIconRes(RideSupplier supplier) {
        // Any supplier other than shared taxi, including null, gets the default expand icon.
        return supplier != null && supplier.equals(RideSupplier.SHARED_TAXI) ? R.drawable.ic_expand_tipping_st : R.drawable.ic_expand_tipping;
    }

    @Override
    public int getStateToPerformCloseAction() {
        return BottomSheetDefaults.getStateToPerformCloseAction(this);
    }

    @Override
    public void onTipChanged(@Nullable Integer differenceFromFare, @Nullable Integer differenceFromOldTip, @Nullable TipOption tipOption) {
        // With no outer listener set, the event is dropped.
        if (tippingListener != null) {
            tippingListener.onTipChanged(differenceFromFare, differenceFromOldTip, tipOption);
        }
    }

    @Override
    public void onTippingExpanded(boolean expended) {
        if (tippingListener != null) {
            tippingListener.onTippingExpanded(expended);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.in_ride_view;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // The drawer is created in code rather than found in the layout. Its arrow listener reads
        // the bottomSheet field only when clicked, by which time the assignment below has run.
        bottomSheetContent = new TippingDrawer(getContext());
        bottomSheetContent.setArrowClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                bottomSheet.toggleState();
            }
        });
        bottomSheet = findViewById(R.id.bsInRideBottomSheet);
        spreadLoveContainer = findViewById(R.id.llSpreadLoveParent);
        spreadLoveOptions = findViewById(R.id.llSpreadLoveOptionsContainer);
        enjoyJourneyText = findViewById(R.id.tvEnjoyJourney);
        spreadLoveMessage = findViewById(R.id.tvSpreadLoveBoxMessage);
        setSpreadLoveVisibility(View.VISIBLE);
        locationButton = findViewById(R.id.ivInRideLocation);
        supportCenterButton = findViewById(R.id.ivInRideSupportCenterBtn);
        // The cast requires this view to be inflated with an Activity context; any other context
        // throws a ClassCastException here.
        bottomSheetContent.getTippingView().setParentActivity((Activity) getContext());
        bottomSheetContent.getTippingView().setProgressBarEnabled(true);
        bottomSheetContent.getTippingView().setTippingListener(this);

        // Screen size is read only here, so a later rotation or resize does not update these
        // fields.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;

        personalMeterView = findViewById(R.id.personalMeterView);
        fareText = findViewById(R.id.tvFare);
        fareInfoButton = findViewById(R.id.btnFareInfo);
        currencyText = findViewById(R.id.tvCurrency);
        fareProgress = findViewById(R.id.progressBarFare);
        supportButton = findViewById(R.id.inRideSupportCenterBtn);
    }

    public void hideTipping() {
        bottomSheetContent.getTippingView().hideTipping();
    }

    public void showTipping() {
        bottomSheetContent.getTippingView().showTipping();
    }

    public void hideTippingOptions() {
        bottomSheetContent.getTippingView().hideTippingOptions();
    }

    public void expandTipping() {
        bottomSheetContent.getTippingView().expandTipping();
    }

    public boolean isSpreadLoveVisible() {
        return spreadLoveContainer.getVisibility() == View.VISIBLE;
    }

    public void setSpreadLoveVisibility(int type) {
        spreadLoveContainer.setVisibility(type);
    }

    public void setSpreadLoveText(@NonNull String firstText, @NonNull String secondText) {
        enjoyJourneyText.setText(firstText);
        spreadLoveMessage.setText(secondText);
    }

    public void setInRideZoomModeButtonVisibility(int type) {
        locationButton.setVisibility(type);
    }

    public void setInRideSupportButtonClickListener(View.OnClickListener listener) {
        supportCenterButton.setOnClickListener(listener);
    }

    public void setInRideSupportButtonVisibility(int type) {
        supportCenterButton.setVisibility(type);
    }

    public void setTippingStyle(int currencyColor, boolean isProgressBarEnabled) {
        bottomSheetContent.getTippingView().setTippingStyle(currencyColor, isProgressBarEnabled);
    }

    public void showTippingError(@NonNull APIError error) {
        bottomSheetContent.getTippingView().showError(error);
    }

    public void selectTipOption(@NonNull Integer position) {
        bottomSheetContent.getTippingView().selectTipOption(position);
    }

    public void setTipAmount(@NonNull String amount) {
        bottomSheetContent.getTippingView().setTipAmount(amount);
    }

    public int getBottomSheetState() {
        // Reports STATE_HIDDEN whenever the sheet view is not VISIBLE, whatever state its behavior
        // holds.
        if (bottomSheet.getVisibility() == View.VISIBLE) {
            return bottomSheet.getState();
        } else {
            return BottomSheetBehavior.STATE_HIDDEN;
        }
    }

    public void setBottomSheetState(int state) {
        logger.debug("InRideView: setBottomSheetState : " + state);
        bottomSheet.setState(state);
    }

    /**
     * Stored for forwarding from onStateChanged and onSlide.
     */
    public void setBottomSheetStateLitener(@Nullable BottomSheetStateListener listener) {
        bottomSheetStateListener = listener;
    }

    public void setCurrency(@NonNull String currency) {
        currencyText.setText(currency);
    }

    public void setDriverPhotoVisibility(int visibility) {
        bottomSheetContent.getTippingView().setDriverImageVisibility(visibility);
    }

    public void loadDriverPhoto(String url) {
        bottomSheetContent.getTippingView().loadDriverImage(url);
    }

    public void setFareInfoButtonClickListener(@NonNull OnClickListener listener) {
        fareInfoButton.setOnClickListener(listener);
    }

    public void setPersonalMeter(@NonNull String price) {
        fareText.setText(price);
    }

    public void setRideSupplier(@NonNull RideSupplier rideSupplier) {
        bottomSheetContent.getTippingView().setRideSupplier(rideSupplier);
        bottomSheetContent.getTippingView().setExpandIcon(getExpandIconRes(rideSupplier));
    }

    public void setSharingOptions(List<ShareContent2> shareContentList) {
        LinearLayout llSharingItems = findViewById(R.id.llSharingItems);
        // Items are added only while the container is empty, so a second call with a new list is
        // ignored, and a null or empty list adds nothing.
        if (llSharingItems.getChildCount() == 0 && !ListUtils.isEmpty(shareContentList)) {
            for (ShareContent2 shareContent : shareContentList) {
                ShareOption shareOption = ShareOptionFactory.createShareOption(shareContent);
                if (shareOption != null) {
                    SharingOptionView sharingOptionView = new SharingOptionView(getContext());
                    // Each option gets weight 1 so all options share the row equally; shares the
                    // factory cannot build (null) are skipped, and binding requires a
                    // ViaRiderActivity context.
                    sharingOptionView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                    sharingOptionView.bind((ViaRiderActivity) getContext(), shareOption);
                    llSharingItems.addView(sharingOptionView);
                }
            }
        }
    }

    public boolean isTippingViewVisible() {
        return bottomSheetContent.getTippingView().getVisibility() == View.VISIBLE;
    }

    public void setTippingCurrency(String currency) {
        bottomSheetContent.getTippingView().setTippingCurrency(currency);
    }

    public void setTippingHeader(@NonNull String text) {
        bottomSheetContent.getTippingView().setHeaderText(text);
    }

    public void setTippingListener(TippingCallback listener) {
        // Re-registers this view with the tipping view so events pass through onTipChanged and
        // onTippingExpanded before reaching the given listener.
        this.bottomSheetContent.getTippingView().setTippingListener(this);
        tippingListener = listener;
    }

    public void setTippingOptions(List<TipOption> options) {
        bottomSheetContent.getTippingView().setTippingOptions(options);
    }

    public void setTippingSubHeader(@NonNull String header) {
        bottomSheetContent.getTippingView().setSubHeaderText(header);
    }

    public void setTippingVisible(boolean isEnabled) {
        // Only the first value after construction or resetToInitialState is kept; later calls only
        // retry showing the sheet.
        if (tippingEnabled == null) {
            this.tippingEnabled = isEnabled;
        }
        updateBottomSheet();
    }

    public boolean isPersonalMeterVisible() {
        return personalMeterView.getVisibility() == View.VISIBLE;
    }

    public void hidePersonalMeter() {
        personalMeterView.setVisibility(View.GONE);
    }

    public void showPersonalMeter() {
        personalMeterView.setVisibility(View.VISIBLE);
    }

    public void setTripSupportButtonClickListener(OnClickListener listener) {
        supportButton.setOnClickListener(listener);
    }

    public void setTripSupportButtonVisibility(int visibility) {
        supportButton.setVisibility(visibility);
    }

    public void stopFareAnimation() {
        fareProgress.setVisibility(View.GONE);
        // fareAnimator is created only in startFareAnimation, so that method must have been called
        // first.
        fareAnimator.cancel();
        currencyText.setTextColor(ContextCompat.getColor(getContext(), R.color.personal_meter_color));
        fareText.setTextColor(ContextCompat.getColor(getContext(), R.color.personal_meter_color));
    }

    public int getSupportButtonHeight() {
        return supportButton.getVisibleHeight(false);
    }

    public void startFareAnimation() {
        fareProgress.setVisibility(View.VISIBLE);
        // Rotates from 0 to -720 degrees, two counter-clockwise turns per 3000 ms cycle, repeating
        // forever at constant speed. The meter text stays dimmed until stopFareAnimation restores
        // its color.
        fareAnimator = ObjectAnimator.ofFloat(fareProgress, "rotation", 0, -720);
        fareAnimator.setDuration(3000);
        fareAnimator.setRepeatCount(ValueAnimator.INFINITE);
        fareAnimator.setRepeatMode(ValueAnimator.RESTART);
        fareAnimator.setInterpolator(new LinearInterpolator());
        fareAnimator.start();
        currencyText.setTextColor(ContextCompat.getColor(getContext(), R.color.personal_meter_disabled_color));
        fareText.setTextColor(ContextCompat.getColor(getContext(), R.color.personal_meter_disabled_color));
    }

    public int getPersonalMeterHeight() {
        int meterHeight = 0;
        // A hidden meter gives 0. A visible one is measured at exactly the screen width, with the
        // screen height as an upper bound, and the meter margin is then subtracted: a measured 120
        // px with a 16 px margin gives 104.
        if (personalMeterView.getVisibility() == View.VISIBLE) {
            personalMeterView.requestLayout();
            personalMeterView.invalidate();
            int bottomMargin = getResources().getDimensionPixelOffset(R.dimen.personal_meter_margin);
            final int widthSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY);
            final int heightSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
            personalMeterView.measure(widthSpec, heightSpec);
            meterHeight = personalMeterView.getMeasuredHeight() - bottomMargin;
        }
        return meterHeight;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // Only settled expanded or collapsed states count: a VisibilityEvent(false) is posted and
        // the drawer interaction is logged as opened or closed.
        if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED) {
            ViaRiderApplication.getInstance().getServiceComponent().post(new VisibilityEvent(false));
            EventsLogger.logCustomProperty(
                "in_ride_drawer_interaction",
                MParticle.EventType.Navigation,
                new HashMap<String, String>() {{
                    put("interaction_type", "swipe");
                    put("drawer_state", newState == BottomSheetBehavior.STATE_EXPANDED ? "opened" : "closed");
                }}
            );
        }
        // The rest runs only when the newsfeed is enabled. Sharing options are hidden while the
        // sheet is expanded, the outer listener is told, and expanding logs a newsfeed event that
        // includes the ride id when one is present.
        if (isTaboolaEnabled()) {
            spreadLoveOptions.setVisibility(BottomSheetBehavior.STATE_EXPANDED == newState ? View.GONE : View.VISIBLE);
            if (bottomSheetStateListener != null) {
                bottomSheetStateListener.onStateChanged(bottomSheet, newState);
            }
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                final Optional rideId = getRideRepository().getRideId();
                EventsLogger.logCustomProperty(
                    "open_newsfeed",
                    MParticle.EventType.Navigation,
                    new HashMap<String, String>() {{
                        put("ride_state", "in-ride");
                        put("feed_type", "taboola");
                        if (rideId.isPresent()) {
                            put("ride_id", String.valueOf(rideId.get()));
                        }
                    }}
                );
            }
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        if (isTaboolaEnabled()) {
            // The sharing area's alpha falls as slideOffset grows, while the tipping options'
            // alpha rises with it, cross-fading the two as the sheet opens.
            spreadLoveContainer.setAlpha(AppConstants.unitScale - slideOffset);

            if (isTippingEnabled()) {
                bottomSheetContent.getTippingView().setTippingOptionsAlpha(slideOffset);
            }

            if (bottomSheetStateListener != null) {
                bottomSheetStateListener.onSlide(bottomSheet, slideOffset);
            }
        }
    }

    public boolean isTippingOpen() {
        // The tipping view is null-checked before it is asked whether it is open.
        return (bottomSheetContent.getTippingView() != null) && bottomSheetContent.getTippingView().isOpen();
    }

    public boolean isTaboolaEnabled() {
        return taboolaEnabled != null && taboolaEnabled;
    }

    private void setBottomMargin(View view, int bottomMargin) {
        // The cast requires the view's parent to use RelativeLayout params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        view.setLayoutParams(layoutParams);
    }

    public int getTopViewHeight() {
        // measure(0, 0) passes UNSPECIFIED specs, so the container reports its natural height. A
        // negative Y is subtracted, so a height of 200 at Y -30 gives 170; a positive Y is
        // ignored.
        spreadLoveContainer.measure(0, 0);
        float spreadLoveY = 0f;
        if (spreadLoveContainer.getY() < 0) {
            spreadLoveY += spreadLoveContainer.getY();
        }
        return spreadLoveContainer.getMeasuredHeight() + (int) spreadLoveY;
    }

    public int getBottomViewHeight() {
        int bottomHeight;
        // The full tipping height is used only when the sheet is expanded, tipping is on and the
        // newsfeed is explicitly off. In every other case the peek height is used, which may be 0.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED && isTippingEnabled() && taboolaEnabled != null && !taboolaEnabled) {
            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            View tippingView = bottomSheetContent.getTippingView();
            tippingView.requestLayout();
            tippingView.invalidate();
            // The drawer width is the screen width minus the horizontal margin on each side, e.g.
            // 1080 - 2 * 48 = 984 px.
            int drawerWidth = screenSize.x - getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style) * 2;
            final int widthSpec = View.MeasureSpec.makeMeasureSpec(drawerWidth, View.MeasureSpec.EXACTLY);
            final int heightSpec = View.MeasureSpec.makeMeasureSpec(screenSize.y, View.MeasureSpec.AT_MOST);
            tippingView.measure(widthSpec, heightSpec);
            bottomHeight = tippingView.getMeasuredHeight();

            bottomHeight += bottomSheetContent.getDrawerHeaderHeight() + bottomSheetContent.getDrawerArrowImageHeight();
        } else {
            bottomHeight = getBottomSheetPeekHeight();
        }

        // As a side effect, the bottom margins of the location and support buttons are set to the
        // returned height.
        setBottomMargin(locationButton, bottomHeight);
        setBottomMargin(supportButton, bottomHeight);

        return bottomHeight;
    }

    public void resetToInitialState() {
        logger.debug("InRideView: resetToInitialState");
        // Clearing both flags lets the next setTippingVisible, setTaboolaVisible or
        // setTaboolaConfig call decide them again.
        tippingEnabled = null;
        taboolaEnabled = null;

        bottomSheetContent.setTippingVisible(false);
        bottomSheetContent.setTaboolaVisible(false);

        spreadLoveOptions.setVisibility(VISIBLE);
        // Hiding the sheet and removing its state listener lets updateBottomSheet build and show
        // it again later.
        bottomSheet.setVisibility(View.GONE);
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheet.setStateListener(null);
        hideTipping();
        showTipping();
        setTippingSubHeader("");

        setInRideZoomModeButtonVisibility(View.GONE);
        hideTippingOptions();
    }

    public void setTaboolaVisible(boolean isEnabled) {
        // Uses the same first-value-wins rule as setTippingVisible.
        if (taboolaEnabled == null) {
            this.taboolaEnabled = isEnabled;
        }
        updateBottomSheet();
    }

    public void setTaboolaConfig(@Nullable DropoffInfo dropoffInfo) {
        logger.debug("InRideView: setTaboolaConfig");
        // Ignored once the newsfeed flag is decided. The newsfeed is enabled only for non-null
        // dropoff info that has the newsfeed flag set and a publisher whose trimmed text is
        // non-empty, and the publisher is then passed on untrimmed. Every other case records the
        // newsfeed as disabled.
        if (taboolaEnabled == null) {
            if (dropoffInfo != null
                    && dropoffInfo.isShowTaboolaNewsfeed()
                    && !TextUtils.isEmpty(ObjectUtils.resolveOrNull(() -> dropoffInfo.getTaboolaPublisher().trim()))) {
                bottomSheetContent.setTaboolaPublisher(dropoffInfo.getTaboolaPublisher());
                bottomSheetContent.setCollapsedTaboolaViewTitle(dropoffInfo.getCallToAction());
                bottomSheetContent.setDrawerHeader(dropoffInfo.getDrawerHeader());
                setTaboolaVisible(true);
            } else {
                setTaboolaVisible(false);
            }
        }
    }

    public void setTripSupportButtonConfig(SupportConfig supportConfig) {
        supportButton.setButtonConfig(supportConfig);
    }

}
