/*
 * Drives the ride-accepted map panel, made of a top view and a bottom sheet holding van details,
 * driver info, cancel and board buttons and a QR scan or manual-entry area. Bottom sheet state
 * changes run through a single callback that updates the arrow drawable, notifies an optional
 * listener and hides the scan area when the sheet collapses. The peek height is rebuilt from
 * measured child heights each time the scan area, scene or texts change. Showing the scan area
 * swaps the primary van scene for the secondary one, then fades the QR view in, and hiding
 * reverses this. Driver-specific setters write only to whichever driver info variant is current.
 */
package via.rider.components.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import dc.micro_transit.R;

import via.rider.AppConstants;
import via.rider.ViaRiderApplication;
import via.rider.bus.AppConfig;
import via.rider.components.CallDriverView;
import via.rider.components.CustomButton;
import via.rider.components.DriverInfoView;
import via.rider.components.QrEnterManuallyView;
import via.rider.components.QrScanView;
import via.rider.components.RoundedOutlineProvider;
import via.rider.components.UserLockBottomSheetBehavior;
import via.rider.components.scenes.VanInfoScenes;
import via.rider.eventbus.event.VisibilityFlag;
import via.rider.frontend.ride.model.RideSupplier;
import via.rider.infra.logging.ViaLogger;
import via.rider.listeners.BottomSheetStateListener;
import via.rider.callbacks.SuccessCallback;

public class AcceptedProposalView extends BaseAddressView {
    private static final ViaLogger logger = ViaLogger.getLogger(AcceptedProposalView.class);

    /**
     * The bottom sheet root; setupBottomSheet reads its BottomSheetBehavior, and every state
     * notification carries this view.
     */
    private LinearLayout bottomSheetContainer;
    private QrScanView qrScanView;
    private QrEnterManuallyView qrEnterManuallyView;
    private View bottomSheetStateButton;
    private AppCompatImageView bottomSheetArrow;
    /**
     * Must be a UserLockBottomSheetBehavior in the layout, since setupBottomSheet casts to it; it
     * supplies the user lock checked by the arrow button.
     */
    private UserLockBottomSheetBehavior bottomSheet;
    private DriverInfoView verticalDriverInfo;
    private DriverInfoView horizontalDriverInfo;
    /**
     * Points at verticalDriverInfo or horizontalDriverInfo as chosen by updateDriverInfoLayout;
     * every driver name, image, call button and margin change goes through this reference only, so
     * the other variant keeps whatever it last showed.
     */
    private DriverInfoView currentDriverInfo;
    private FrameLayout sceneLayout;
    /**
     * Both scenes share sceneLayout; the primary one is shown normally and the secondary one while
     * the QR scan area is open, so per-van setters update both to keep them in step.
     */
    private VanInfoScenes.PrimaryScene primaryVanScene;
    private VanInfoScenes.SecondaryScene secondaryVanScene;
    private CustomButton cancelRideButton;
    private CustomButton boardRideButton;
    private AcceptedProposalTopView topView;
    /**
     * Read by getDefaultVanIcon and setCallDriverBtnVisibility; until setRideSupplier is called it
     * is null, which selects the van icon and the plain call description.
     */
    private RideSupplier rideSupplier;
    private BottomSheetStateListener bottomSheetStateCallback;
    /**
     * Set when the driver state reveal has been started and cleared when the driver state is
     * hidden; it keeps setDriverStateAnimated from starting the reveal twice, and does not touch
     * the bottom sheet itself.
     */
    private boolean bottomSheetLocked = false;
    /**
     * Applied once, by the runnable posted in setupBottomSheet, so a value set with
     * setInitialBottomSheetState before that runnable runs replaces this default.
     */
    private int initialBottomSheetState = BottomSheetBehavior.STATE_EXPANDED;
    private ViewFlipper vanInfoFlipper;
    private View rideInfoContainer;
    private View driverStateContainer;
    /**
     * Lottie animation shown in the driver state child while a driver is being reassigned.
     */
    private LottieAnimationView reassigningAnimation;
    private ImageView reassigningPin;
    private TextView driverStateTitle;
    private TextView driverStateSubtitle;
    private FrameLayout scanLayout;
    private View boardingPass;
    private View divider;
    /**
     * Holds qrScanView and qrEnterManuallyView; its visibility marks whether the scan area is
     * open, and that is read by lockBottomSheet, isQrScanVisible and the peek height calculation.
     */
    private ViewFlipper qrFlipper;
    private View horizontalDivider;

    public AcceptedProposalView(Context context) {
        super(context);
    }

    public AcceptedProposalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AcceptedProposalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AcceptedProposalView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.accepted_proposal_layout;
    }

    @Override
    protected void initViews() {
        // The base class inflates getLayoutResourceId first, so every findViewById below finds a
        // view of that layout.
        super.initViews();
        sceneLayout = findViewById(R.id.flDriverSceneLayout);
        primaryVanScene =new VanInfoScenes.PrimaryScene(sceneLayout);
        secondaryVanScene = new VanInfoScenes.SecondaryScene(sceneLayout);
        // Entering the primary scene first fills sceneLayout, so its scene views exist and the
        // later peek height measurement of sceneLayout is not zero.
        primaryVanScene.getScene().enter();

        topView = findViewById(R.id.topView);
        bottomSheetContainer = findViewById(R.id.llAcceptedProposalBottomSheet);
        bottomSheetStateButton = findViewById(R.id.flBottomSheetStateButton);
        bottomSheetArrow = findViewById(R.id.ivBottomSheetStateArrow);
        verticalDriverInfo = findViewById(R.id.verticalDriverInfo);
        horizontalDriverInfo = findViewById(R.id.horizontalDriverInfo);
        cancelRideButton = findViewById(R.id.btnCancelRide);
        boardRideButton = findViewById(R.id.btnBoardRide);
        vanInfoFlipper = findViewById(R.id.vfVanInfo);
        rideInfoContainer = findViewById(R.id.clRideInfoContainer);
        driverStateContainer = findViewById(R.id.rlDriverStateContainer);
        driverStateTitle = findViewById(R.id.tvDriverStateTitle);
        driverStateSubtitle = findViewById(R.id.tvDriverStateSubTitle);
        reassigningPin = findViewById(R.id.ivReassigningAnimationPin);
        scanLayout = findViewById(R.id.flScanLayout);
        horizontalDivider = findViewById(R.id.horizontalDivider);
        reassigningAnimation = findViewById(R.id.reassigningAnimationView);
        boardingPass = findViewById(R.id.ivBoardingPass);
        divider = findViewById(R.id.divider);
        qrFlipper = findViewById(R.id.vfQRScanOrEnterManually);
        qrScanView = findViewById(R.id.qrScanView);
        qrEnterManuallyView = findViewById(R.id.qrEnterManuallyView);

        // Defaults to the vertical variant until updateDriverInfoLayout chooses otherwise.
        currentDriverInfo = verticalDriverInfo;

        // Rounds only the top corners and clips children to that outline, so content under the
        // sheet's top edge follows the rounded shape.
        bottomSheetContainer.setOutlineProvider(new RoundedOutlineProvider(RoundedOutlineProvider.OutlineCorner.TOP));
        bottomSheetContainer.setClipToOutline(true);
        // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelRideButton.setLetterSpacing(0.04f);
            boardRideButton.setLetterSpacing(0.04f);
        }

        // Starts on the ride info child with a transparent background; the color is left unchanged
        // if that child is already displayed.
        showFlipperChildWithColor(vanInfoFlipper, rideInfoContainer, R.color.transparent);

        // Runs last because it measures views found above and reads the outline and flipper
        // fields.
        setupBottomSheet();
    }

    public void setBottomSheetStateCallback(@Nullable BottomSheetStateListener bottomSheetStateCallback) {
        this.bottomSheetStateCallback = bottomSheetStateCallback;
    }

    private void setupBottomSheet() {
        // Throws ClassCastException if the layout gives the container any other behavior type.
        bottomSheet = (UserLockBottomSheetBehavior) BottomSheetBehavior.from(bottomSheetContainer);
        // Sets the first peek height before the sheet is laid out; later changes to the scene or
        // scan area call this again.
        updatePeekHeight();

        // Same handling as the bottomSheetCallback field; waitForBottomSheetState later replaces
        // this instance with that field once its target state is reached.
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                logger.debug("WFR_BottomSheet: new state = " + newState);

                setBottomSheetArrowState(newState);
                notifyBottomSheetState(newState);

                // Collapsing closes the scan area, so a user dragging the sheet down also stops
                // the QR view.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    setShowScanPopup(false);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                logger.debug("WFR_BottomSheet: slideOffset = " + slideOffset);
            }
        });
        // Posted so the state and lock are applied after the container is attached and laid out,
        // and so initialBottomSheetState is read at that time rather than during construction.
        bottomSheetContainer.post(() -> setBottomSheetStateLocked(initialBottomSheetState, false));

        // The arrow button toggles only between expanded and collapsed; during dragging, settling
        // or any other state a tap does nothing, and a user lock blocks it entirely.
        bottomSheetStateButton.setOnClickListener(v -> {
            if (bottomSheet.isLockedByUser()) {
                return;
            }

            if (getBottomSheetState() == BottomSheetBehavior.STATE_EXPANDED) {
                setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (getBottomSheetState() == BottomSheetBehavior.STATE_COLLAPSED) {
                setBottomSheetState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }

    /**
     * Default state callback, installed again by waitForBottomSheetState after it reaches its
     * target; it keeps the arrow, the external listener and the scan area in step with the sheet.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            logger.debug("WFR_BottomSheet: new state = " + newState);

            setBottomSheetArrowState(newState);
            notifyBottomSheetState(newState);

            //reset QrScan view (if user brings bs down)
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                setShowScanPopup(false);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            logger.debug("WFR_BottomSheet: slideOffset = " + slideOffset);
        }
    };

    /**
     * Because the behavior holds one callback at a time, the default one is swapped for a wrapper
     * that forwards every change and slide to bottomSheetCallback, so the arrow and the state
     * listener keep working while waiting. When targetState arrives, listener is told first and
     * the default callback is put back. If the sheet is already in targetState, listener is called
     * at once with the container and no state change happens. Intermediate states such as settling
     * reach only the default callback, while every slide also reaches listener.
     */
    public void waitForBottomSheetState(final int targetState, @NonNull final BottomSheetStateListener listener) {
        if (bottomSheet.getState() != targetState) {
            bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (targetState == newState) {
                        listener.onStateChanged(bottomSheet, newState);
                        // From here on the default callback receives changes directly; the line
                        // below still forwards this final change to it.
                        AcceptedProposalView.this.bottomSheet.setBottomSheetCallback(bottomSheetCallback);
                    }

                    bottomSheetCallback.onStateChanged(bottomSheet, newState);
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    listener.onSlide(bottomSheet, slideOffset);
                    bottomSheetCallback.onSlide(bottomSheet, slideOffset);
                }
            });

            setBottomSheetState(targetState);
        } else {
            // Already in the target state, so this is a synchronous call made with the container
            // view instead of the view the behavior would pass.
            listener.onStateChanged(bottomSheetContainer, targetState);
        }
    }

    /**
     * Locking blocks user drags through UserLockBottomSheetBehavior and hides the arrow button;
     * unlocking shows it again.
     */
    public void lockBottomSheet(boolean locked) {
        logger.debug("WFR_BottomSheet: lock current bottom sheet state; lock = " + locked);
        bottomSheet.setLockedByUser(locked);

        // While the scan area is open, showScanView and hideScanView decide the arrow button
        // visibility, so the lock leaves it alone then.
        if (qrFlipper.getVisibility() == View.GONE) {
            bottomSheetStateButton.setVisibility(locked ? GONE : VISIBLE);
        }
    }

    public boolean isQrScanVisible() {
        // Null check lets callers ask before initViews has run.
        return qrFlipper != null && qrFlipper.getVisibility() == VISIBLE;
    }

    public void setScanLayoutVisible(boolean scanLayoutVisible) {
        // INVISIBLE rather than GONE keeps the scan area's space in the layout;
        // isScanLayoutVisible and the divider rule both treat INVISIBLE as hidden.
        scanLayout.setVisibility(scanLayoutVisible ? VISIBLE : INVISIBLE);
        updateDriverInfoVisibility();
    }

    public boolean isScanLayoutVisible() {
        return scanLayout.getVisibility() == VISIBLE;
    }

    public void setBoardingPassVisible(boolean boardingPassVisible) {
        boardingPass.setVisibility(boardingPassVisible ? VISIBLE : GONE);
        updateDriverInfoVisibility();
    }

    /**
     * The divider shows when the boarding pass or the scan area is visible; with both hidden it is
     * removed, for example GONE boarding pass plus INVISIBLE scan area gives GONE.
     */
    private void updateDriverInfoVisibility() {
        boolean isDriverDocumentsVisible = boardingPass.getVisibility() == VISIBLE;
        boolean isQrCodeVisible = scanLayout.getVisibility() == VISIBLE;
        divider.setVisibility(isDriverDocumentsVisible || isQrCodeVisible ? VISIBLE : GONE);
    }

    /**
     * Text is set as spannable so spans in fullText are kept; bodyText is only used in the spoken
     * description.
     */
    public void setViaNumberText(@NonNull String fullText, @NonNull String bodyText) {
            primaryVanScene.getViaNumberView().setText(fullText, TextView.BufferType.SPANNABLE);
            secondaryVanScene.getViaNumberView().setText(fullText, TextView.BufferType.SPANNABLE);

            primaryVanScene.getViaNumberView().setContentDescription(String.format(getResources().getString(R.string.talkback_wait_for_ride_via_number),
                    bodyText));
            secondaryVanScene.getViaNumberView().setContentDescription(String.format(getResources().getString(R.string.talkback_wait_for_ride_via_number),
                    bodyText));
            // Recomputed because the via number text can change the measured height of
            // sceneLayout, which is part of the peek height.
            updatePeekHeight();
    }

    public void setViaCleText(@Nullable String viaCleText) {
        primaryVanScene.getViaCleView().setText(viaCleText);
        secondaryVanScene.getViaCleView().setText(viaCleText);
    }

    public void setViaCleVisibility(int visibility) {
        primaryVanScene.getViaCleView().setVisibility(visibility);
        secondaryVanScene.getViaCleView().setVisibility(visibility);
    }

    public void setVanIdentifier(@Nullable String vanIdentifier) {
        primaryVanScene.getVanIdentifierView().setText(vanIdentifier);
        secondaryVanScene.getVanIdentifierView().setText(vanIdentifier);
    }

    public void setVanIdentifierVisibility(int visibility) {
        primaryVanScene.getVanIdentifierView().setVisibility(visibility);
        secondaryVanScene.getVanIdentifierView().setVisibility(visibility);
    }

    public void setVanIconContentDescription(String contentDescription) {
        primaryVanScene.getVanIconView().setContentDescription(contentDescription);
        secondaryVanScene.getVanIconView().setContentDescription(contentDescription);
    }

    public void setCanUpdatePassengersIcon(boolean canUpdatePassengersIcon) {
        topView.setCanUpdatePassengersIcon(canUpdatePassengersIcon);
    }

    public void setCancelButtonText(String cancelButtonText) {
        // Null or empty text keeps the button's current label.
        if (!TextUtils.isEmpty(cancelButtonText)) {
            cancelRideButton.setText(cancelButtonText);
        }
    }

    public void setBoardButtonTextOrHide(String boardButtonText) {
        // Null or empty text removes the board button and the divider; otherwise the button is
        // shown and the cancel text switches to the proposal distance color, which the hide branch
        // does not revert.
        if (TextUtils.isEmpty(boardButtonText)) {
            boardRideButton.setVisibility(View.GONE);
            findViewById(R.id.divider).setVisibility(View.GONE);
        } else {
            boardRideButton.setText(boardButtonText);
            boardRideButton.setVisibility(View.VISIBLE);
            cancelRideButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.proposal_distance_color, null));
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }
    }

    public void setDriverName(String driverName) {
        // A null or empty name hides the name view; the image's spoken description is only updated
        // when a name is given, so it keeps any earlier name otherwise.
        if (!TextUtils.isEmpty(driverName)) {
            currentDriverInfo.getDriverNameTextView().setVisibility(View.VISIBLE);
            currentDriverInfo.getDriverNameTextView().setText(driverName);

            currentDriverInfo.getDriverImageView().setContentDescription(String.format(getResources().getString(R.string.talkback_wait_for_ride_driver_name),
                    driverName));
        } else {
            currentDriverInfo.getDriverNameTextView().setVisibility(View.GONE);
        }
    }

    /**
     * The same listener serves the call button in the current driver info and the one in the top
     * view; after updateDriverInfoLayout switches variants, this must be called again for the new
     * variant.
     */
    public void setCallDriverClickListener(@Nullable View.OnClickListener callDriverClickListener) {
        currentDriverInfo.getCallDriverView().setOnClickListener(callDriverClickListener);
        topView.setCallDriverClickListener(callDriverClickListener);
    }

    public void setBoardingPassClickListener(@Nullable View.OnClickListener clickListener) {
        boardingPass.setOnClickListener(clickListener);
    }

    public void setScanClickListener(@Nullable View.OnClickListener scanClickListener) {
        scanLayout.setOnClickListener(scanClickListener);
    }

    public void setScanCloseClickListener(View.OnClickListener closeClickListener) {
        qrScanView.setOnCloseClickListener(closeClickListener);
    }

    public void setScanTryAgainClickListener(View.OnClickListener tryAgainClickListener) {
         qrScanView.setOnTryAgainClickListener(tryAgainClickListener);
    }

    public void setQRScanContactSupportClickListener(View.OnClickListener contactSupportClickListener) {
        qrScanView.setQRScanContactSupportClickListener(contactSupportClickListener);
    }

    public void setEnterQRCodeManuallyClickListener(View.OnClickListener enterQRCodeManuallyClickListener) {
        qrScanView.setEnterQRCodeManuallyClickListener(enterQRCodeManuallyClickListener);
    }

    public void setScanResultListener(QrScanView.ScanResultListener listener) {
        qrScanView.setQrScanResultListener(listener);
    }

    public void setManualQrResultListener(QrScanView.ScanResultListener listener) {
        qrEnterManuallyView.setQrScanResultListener(listener);
    }

    public void setRideSupplier(@NonNull RideSupplier rideSupplier) {
        this.rideSupplier = rideSupplier;
    }

    /**
     * Only takes effect if called before the runnable posted in setupBottomSheet runs; afterwards
     * use setBottomSheetState.
     */
    public void setInitialBottomSheetState(int state) {
        logger.debug("WFR_BottomSheet: setInitialBottomSheetState; state = " + state);
        this.initialBottomSheetState = state;
    }

    /**
     * The arrow is updated at once instead of waiting for the callback, so it shows the requested
     * state even while the sheet is still settling.
     */
    public void setBottomSheetState(int bottomSheetState) {
        logger.debug("WFR_BottomSheet: set bottom sheet state = " + bottomSheetState);
        bottomSheet.setState(bottomSheetState);
        setBottomSheetArrowState(bottomSheetState);
    }

    public void setBottomSheetStateLocked(int bottomSheetState, boolean locked) {
        logger.debug("WFR_BottomSheet: lock new bottom sheet; state = " + bottomSheetState + " lock = " + locked);
        setBottomSheetState(bottomSheetState);
        lockBottomSheet(locked);
    }

    /**
     * Each state sets one custom drawable state on and the other two off, with a minus sign
     * meaning off, merged into the arrow's own drawable state. Settling, hidden and any other
     * state leave the arrow as it was.
     */
    private void setBottomSheetArrowState(int bottomSheetState) {
        switch (bottomSheetState) {
            case BottomSheetBehavior.STATE_EXPANDED:
                bottomSheetArrow.setImageState(
                        new int[]{
                                -R.attr.state_collapsed,
                                -R.attr.state_dragging,
                                R.attr.state_expanded},
                        true);
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                bottomSheetArrow.setImageState(new int[]{
                                R.attr.state_collapsed,
                                -R.attr.state_dragging,
                                -R.attr.state_expanded},
                        true);
                break;
            case BottomSheetBehavior.STATE_DRAGGING:
                bottomSheetArrow.setImageState(new int[]{
                                -R.attr.state_collapsed,
                                R.attr.state_dragging,
                                -R.attr.state_expanded},
                        true);
                break;
            default:
        }
    }

    private void notifyBottomSheetState(int state) {
        if (bottomSheetStateCallback != null) {
            bottomSheetStateCallback.onStateChanged(bottomSheetContainer, state);
        }
    }

    /**
     * Returns the behavior's live state, which can be dragging or settling as well as expanded or
     * collapsed.
     */
    private int getBottomSheetState() {
        return bottomSheet.getState();
    }

    /**
     * Sums the measured heights of the scene layout and the arrow button, and while expanded also
     * the cancel button container plus horizontal driver info with its padding when that info is
     * visible and the driver state is not shown. For example scene 200, button 48, container 60
     * and driver info 100 plus padding 16 give 424 expanded, and 248 collapsed.
     */
    public int getBottomViewHeight() {
        int driverInfoContainerHeight = 0;

        if (horizontalDriverInfo.getVisibility() == View.VISIBLE && !isDriverStateShown()) {
            driverInfoContainerHeight = measureViewHeight(horizontalDriverInfo) + getResources().getDimensionPixelSize(R.dimen.proposal_driver_info_padding);
        }

        int cancelRideContainerHeight = 0;

        // the driver info only counts while the sheet is expanded
        if (getBottomSheetState() == BottomSheetBehavior.STATE_EXPANDED) {
            cancelRideContainerHeight = measureViewHeight(findViewById(R.id.cancelRideBtnContainer)) + driverInfoContainerHeight;
        }

        return measureViewHeight(sceneLayout) +
                measureViewHeight(bottomSheetStateButton) +
                cancelRideContainerHeight;
    }

    public void updateVanIcons() {
        // Uses the current rideSupplier, so call after setRideSupplier when the supplier changes.
        primaryVanScene.getVanIconView().setImageResource(getDefaultVanIcon(rideSupplier));
        secondaryVanScene.getVanIconView().setImageResource(getDefaultVanIcon(rideSupplier));
    }

    public void resetDriverImage() {
        currentDriverInfo.getDriverImageView().setImageResource(R.drawable.default_driver_icon);
    }

    /**
     * Loads into whichever driver info variant is current, using the default driver icon as
     * placeholder and on error.
     */
    public void loadDriverImage(@NonNull String url, RequestListener<String, GlideDrawable> loadListener) {
        loadImage(url, currentDriverInfo.getDriverImageView(), R.drawable.default_driver_icon, loadListener);
    }

    public void loadVanImage(@NonNull String url, RequestListener<String, GlideDrawable> loadListener) {
        // Loads the same url into both scenes so either shows the van image; loadListener is
        // therefore called once per scene.
        loadImage(url, primaryVanScene.getVanIconView(), getDefaultVanIcon(rideSupplier), loadListener);
        loadImage(url, secondaryVanScene.getVanIconView(), getDefaultVanIcon(rideSupplier), loadListener);
    }

    public void refreshTopView() {
        topView.refresh();
    }

    public boolean isExpanded() {
        return getBottomSheetState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public void setPassengerCount(int passengerCount) {
        topView.setPassengerCount(passengerCount);
    }

    /**
     * Hides the call-driver button of the top view again (animated).
     */
    public void collapseTopView() {
        topView.updateNoShowState(false);
    }

    /**
     * Passes the stored rideSupplier along with the mode, so setRideSupplier should run first.
     */
    public void updateTopView(int topViewMode, int loadPercentage, Boolean realtime) {
        topView.update(topViewMode, loadPercentage, rideSupplier, realtime);
    }

    public void lockTopViewExpand() {
        topView.lockExpand();
    }

    public boolean hasTopViewState(AcceptedProposalTopView.ViewState state){
      return  topView.hasViewState(state);
    }

    public void setTopViewMode(int accessibilityTopViewMode) {
        topView.setMode(accessibilityTopViewMode);
    }

    public void showQrScanResult(boolean state, SuccessCallback qrVerifiedCallback) {
        qrScanView.showScanResult(state, qrVerifiedCallback);
    }

    public void showScanResult(boolean qrScanSuccess, Activity activity, SuccessCallback clickListener) {
           qrEnterManuallyView.showScanResult(qrScanSuccess, activity, clickListener);
    }

    /**
     * Does nothing unless the top view allows a driver state change. Showing it the first time
     * runs the reveal animation when this view is visible, or jumps to the final no-show state
     * when it is not; later show calls only update the top view. Hiding it clears the flag, resets
     * the top view, restores the call button and sets the image margin to match whether a direct
     * call is offered.
     */
    public void setDriverStateAnimated(boolean showDriverState, boolean hasDirectCallToDriverAction) {
        if (topView.canChangeDriverState()) {
            if (showDriverState && !bottomSheetLocked) {
                bottomSheetLocked = true;

                if (getVisibility() == VISIBLE) {
                    animateDriverReveal(hasDirectCallToDriverAction, currentDriverInfo.getDriverImageView(), currentDriverInfo.getCallDriverView());
                } else {
                    setNoShowState(hasDirectCallToDriverAction);
                }
            } else if (!showDriverState) {
                bottomSheetLocked = false;
                topView.resetNoShowState();
                // INVISIBLE rather than GONE keeps the call button's space, so the driver image
                // does not shift when it is hidden.
                setCallDriverBtnVisibility(hasDirectCallToDriverAction? View.VISIBLE : View.INVISIBLE);

                if (hasDirectCallToDriverAction) {
                    setDriverImageMargin(currentDriverInfo.getDriverImageView());
                } else {
                    resetDriverImageMargin(currentDriverInfo.getDriverImageView());
                }
            } else {
                topView.updateNoShowState(hasDirectCallToDriverAction);
            }
        }
    }

    /**
     * Final layout of the no-show state: the call button is hidden, the driver image's translation
     * and end margin are cleared and the top view takes the no-show look.
     */
    private void setNoShowState(boolean hasDirectCallToDriverAction) {
        topView.setNoShowState(hasDirectCallToDriverAction);
        setCallDriverBtnVisibility(View.INVISIBLE);
        currentDriverInfo.getDriverImageView().setTranslationX(0);
        resetDriverImageMargin(currentDriverInfo.getDriverImageView());
    }

    /**
     * The top view set animates its no-show change plus background, description and divider colors
     * over 300 ms. With a direct call action, the driver info set follows it, with its own 300 ms
     * start delay, fading the call button out, sliding the driver image toward the end by the
     * image margin and moving the top view's call button. Without that action only the top view
     * set plays. Whether it ends or is cancelled, the image's X is put back and the no-show state
     * is applied, so both paths leave the same layout.
     */
    private void animateDriverReveal(final boolean hasDirectCallToDriverAction, final ImageView driverImageView, final CallDriverView callDriverBtn) {
        AnimatorSet topViewAnimation = topView.getNoShowAnimator(hasDirectCallToDriverAction);
        final float initialX = driverImageView.getX();
        // The start value is the view's X position used as a translation, and the end value is
        // that plus the margin dimension.
        ObjectAnimator translateDriverImage = ObjectAnimator.ofFloat(driverImageView, "translationX",
                initialX,
                initialX + getResources().getDimensionPixelSize(R.dimen.accept_proposal_driver_image_margin));
        ValueAnimator translateCallToDriver = topView.getCallDriverTranslationAnimator();
        ValueAnimator backgroundColor = topView.getBackgroundColorAnimator();
        ValueAnimator descriptionColor = topView.getDescriptionColorAnimator();
        ValueAnimator dividerColor = topView.getDividerColorAnimator();

        AnimatorSet topViewChanges = new AnimatorSet();
        topViewChanges.playTogether(topViewAnimation, backgroundColor, descriptionColor, dividerColor);
        topViewChanges.setDuration(300);

        AnimatorSet driverInfoChanges = new AnimatorSet();
        // Fades from the unit scale to the zero scale; setCallDriverBtnVisibility restores the
        // alpha later.
        ObjectAnimator callDriverVisibility = ObjectAnimator.ofFloat(callDriverBtn, "alpha", AppConstants.unitScale.floatValue(), AppConstants.zeroScale.floatValue());
        driverInfoChanges.playTogether(callDriverVisibility, translateDriverImage, translateCallToDriver);
        driverInfoChanges.setStartDelay(300);
        driverInfoChanges.setDuration(300);

        AnimatorSet animatorSet = new AnimatorSet();
        if (hasDirectCallToDriverAction) {
            animatorSet.playSequentially(topViewChanges, driverInfoChanges);
        } else {
            animatorSet.play(topViewChanges);
        }

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                driverImageView.setX(initialX);
                setNoShowState(hasDirectCallToDriverAction);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                driverImageView.setX(initialX);
                setNoShowState(hasDirectCallToDriverAction);
            }
        });
        animatorSet.start();
    }

    /**
     * Flips to the driver state child on a white background, shows the configured reassigning pin,
     * tints the Lottie layers matched by the key path with the primary color using SRC_ATOP,
     * starts the animation and sets the two texts.
     */
    @SuppressLint("RestrictedApi")
    public void showDriverState(String iconTitle, String a9yIconTitle) {
        showFlipperChildWithColor(vanInfoFlipper, driverStateContainer, R.color.white);

        reassigningPin.setImageResource(AppConfig.PickupDropoffConfig.getReassigningIconResId());

        reassigningAnimation.addValueCallback(new KeyPath("Clue Radar", "**"), LottieProperty.COLOR_FILTER,
                new LottieValueCallback<>(new PorterDuffColorFilter(
                                ContextCompat.getColor(getContext(), R.color.colorPrimary),
                                PorterDuff.Mode.SRC_ATOP)
                )
        );
        reassigningAnimation.playAnimation();
        driverStateTitle.setText(iconTitle);
        driverStateSubtitle.setText(a9yIconTitle);
    }

    public void stopReassigningAnimation() {
        // Cancels only a running animation, then returns to the ride info child on a white
        // background; if that child is already shown, the background is left as it is.
        if (reassigningAnimation.isAnimating()) {
            reassigningAnimation.cancelAnimation();
        }
        showFlipperChildWithColor(vanInfoFlipper, rideInfoContainer, R.color.white);
    }

    public boolean isDriverStateShown() {
        // Relies on driverStateContainer being the flipper's second child, the order
        // resetVanFlipper also rebuilds.
        return vanInfoFlipper.getDisplayedChild() == 1;
    }

    public int getTopViewHeight() {
        return measureViewHeight(topView);
    }

    /**
     *  if neither the scan layout nor the Boarding Pass is visible, then we use the "vertical" driver info,
     *  otherwise the "horizontal" one
     */
    public void updateDriverInfoLayout(boolean showHorizontalDriverInfo) {
        // Only the vertical branch reads the flag as the vertical view's visibility; in the other
        // branch it controls the horizontal view and its divider. The horizontal branch also
        // constrains the primary scene's via number view to end at the divider. Switching
        // currentDriverInfo means name, image and call listener setters must be applied again
        // afterwards.
        if (!isScanLayoutVisible() && boardingPass.getVisibility() != VISIBLE) {
            verticalDriverInfo.setVisibility(showHorizontalDriverInfo ? VISIBLE : GONE);
            horizontalDriverInfo.setVisibility(GONE);
            horizontalDivider.setVisibility(GONE);

            currentDriverInfo = verticalDriverInfo;
        } else {
            verticalDriverInfo.setVisibility(GONE);
            horizontalDriverInfo.setVisibility(showHorizontalDriverInfo ? VISIBLE : GONE);
            horizontalDivider.setVisibility(showHorizontalDriverInfo ? VISIBLE : INVISIBLE);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone((ConstraintLayout) findViewById(R.id.clDriverInfo));
            constraintSet.connect(primaryVanScene.getViaNumberView().getId(), ConstraintSet.END, divider.getId(), ConstraintSet.START, 0);
            constraintSet.applyTo((ConstraintLayout) findViewById(R.id.clDriverInfo));

            currentDriverInfo = horizontalDriverInfo;
        }
    }

    public void setQrScanActive(boolean active) {
        qrScanView.resetScan(active);
    }

    /**
     * Restores the default driver image and van icons, stops the reassigning animation and returns
     * the top view to its default state; the bottom sheet and scan area are not touched.
     */
    public void resetToDefault() {
        resetDriverImage();
        updateVanIcons();
        stopReassigningAnimation();
        topView.setViewState(AcceptedProposalTopView.ViewState.DEFAULT);
    }

    /**
     * Rebuilds the flipper with ride info at index 0 and driver state at index 1, the order
     * isDriverStateShown depends on, and shows index 0 without an entry animation.
     */
    public void resetVanFlipper() {
        vanInfoFlipper.stopFlipping();
        vanInfoFlipper.removeAllViews();
        vanInfoFlipper.addView(rideInfoContainer);
        vanInfoFlipper.addView(driverStateContainer);
        vanInfoFlipper.setAnimateFirstView(false);
        vanInfoFlipper.setDisplayedChild(0);
    }

    @DrawableRes
    protected int getDefaultVanIcon(@NonNull RideSupplier rideSupplier) {
        // Only SHARED_TAXI gives the taxi icon; any other supplier, including null, gives the van
        // icon.
        if (rideSupplier != null && rideSupplier.equals(RideSupplier.SHARED_TAXI)) {
            return R.drawable.default_taxi_icon;
        }
        return R.drawable.default_van_icon;
    }

    private void loadImage(
            @Nullable String logoAssetName,
            ImageView targetImage,
            @DrawableRes int defaultImage,
            RequestListener<String, GlideDrawable> loadListener) {
        // Loads only while hosted by an Activity that is not finishing; otherwise the request is
        // skipped and the target keeps its current image with the listener never called.
        if (getContext() instanceof Activity && !((Activity) getContext()).isFinishing()) {
            DrawableRequestBuilder request =
                    Glide.with(ViaRiderApplication.getInstance())
                            .load(logoAssetName);

            // RESULT caches the transformed image on disk, so repeated loads of the same url and
            // size skip the download and the decode.
            request.diskCacheStrategy(DiskCacheStrategy.RESULT);

            request.placeholder(defaultImage);
            request.centerCrop();
            request.dontAnimate();
            request.listener(loadListener);
            request.error(defaultImage);

            request.into(targetImage);
        }
    }

    public void setTitle(String string) {
        topView.setTitle(string);
    }

    public void setPickupAddress(@NonNull String pickupAddress) {
        topView.setPickupAddress(pickupAddress);
    }

    public void setScanViewTitle(String title) {
        qrScanView.setTitle(title);
    }

    public boolean isCallDriverAvailable() {
        // True when either the current driver info or the top view shows a call button.
        return currentDriverInfo.getCallDriverView().getVisibility() == VISIBLE || topView.isCallDriverShown();
    }

    public void setShowScanPopup(boolean showQrScan) {
        if (showQrScan) {
            showScanView();
        } else {
            hideScanView();
        }
    }

    private void updatePeekHeight() {
        updatePeekHeightForFraction(1.0f);
    }

    /**
     * Peek height is the scene layout height, plus the arrow button when visible, plus the QR
     * flipper height times the multiplier when the flipper is visible. For example scene 200,
     * button 48 and a hidden flipper give 248, while a visible 600 px flipper at 0.5 gives 200 +
     * 300, with the button hidden during scans.
     */
    private void updatePeekHeightForFraction(float heightMultiplier) {
        int qrCodeHeight = 0;
        if (qrFlipper.getVisibility() == VISIBLE) {
            qrCodeHeight = (int) (measureViewHeight(qrFlipper) * heightMultiplier);
        }
        int bottomSheetStateButtonHeight = 0;
        if(bottomSheetStateButton.getVisibility() == VISIBLE) {
            bottomSheetStateButtonHeight = measureViewHeight(bottomSheetStateButton);
        }
        final int result =
                measureViewHeight(sceneLayout) +
                bottomSheetStateButtonHeight +
                qrCodeHeight;
        bottomSheet.setPeekHeight(result);
    }

    private void showFlipperChild(ViewFlipper flipper, View child) {
        showFlipperChildWithColor(flipper, child, -1);
    }

    /**
     * Changes nothing when the child is not in the flipper, which gives index -1, or is already
     * displayed; in those cases the background is left too. A bgColor of -1 means switch without
     * recoloring, which is how showFlipperChild calls it.
     */
    private void showFlipperChildWithColor(ViewFlipper flipper, View child, int bgColor) {
        final int current = flipper.getDisplayedChild();
        final int target = flipper.indexOfChild(child);
        logger.debug("ProposalFlipper: current = " + current + "; target = " + target);
        if (target != current && target >= 0) {
            if (bgColor != -1) {
                flipper.setBackgroundColor(ContextCompat.getColor(getContext(), bgColor));
            }
            flipper.setDisplayedChild(target);
        }
    }

    /**
     * Measures against the display rather than the parent: width is exactly the display width
     * minus twice the side margin, for example 1080 - 2 * 16 = 1048, and height is at most the
     * display height. The result is the measured height, which works even for views not yet laid
     * out.
     */
    private int measureViewHeight(View v) {
        final Display display =
                ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        v.requestLayout();
        v.invalidate();
        v.measure(View.MeasureSpec.makeMeasureSpec(size.x - getResources().getDimensionPixelOffset(R.dimen.margin_left_ab_style) * 2, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size.y, View.MeasureSpec.AT_MOST));

        return v.getMeasuredHeight();
    }

    /**
     * Announces on the service bus that the scan area is visible, then moves to the secondary
     * scene with an auto transition. Only after that transition ends are the arrow button hidden,
     * the flipper and scan view shown with the camera disabled and the peek height recomputed, so
     * the QR height is counted. The scan view then slides to zero translation and full alpha over
     * 300 ms before its scan is reset without activating and the peek height is measured again.
     */
    private void showScanView() {
        ViaRiderApplication.getInstance()
                .getServiceComponent()
                .post(new VisibilityFlag(true));

        TransitionSet set = new AutoTransition();
        set.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                super.onTransitionEnd(transition);

                bottomSheetStateButton.setVisibility(View.GONE);
                qrFlipper.setVisibility(View.VISIBLE);
                showFlipperChild(qrFlipper, qrScanView);
                qrScanView.setVisibility(View.VISIBLE);
                qrScanView.setCameraEnabled(false);

                updatePeekHeight();

                qrScanView.animate().translationY(0)
                        .alpha(1f)
                        .setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                qrScanView.resetScan(false);
                                updatePeekHeight();
                            }
                        });
            }
        });

        TransitionManager.go(secondaryVanScene.getScene(), set);
    }

    private void hideScanView() {
        // Slide distance for the scan view: for example a 900 px scan view and a 600 px bottom
        // view height give a 300 px move down, computed before any visibility changes.
        final int top = qrScanView.getHeight() - getBottomViewHeight();

        // The flipper is still visible here, so the peek height keeps the QR height until the
        // animation ends.
        updatePeekHeight();

        qrScanView.setCameraEnabled(false);
        // After the 300 ms slide and fade, the flipper and scan view are removed, the arrow button
        // returns, the primary scene is restored, the peek height shrinks to exclude the QR area
        // and the bus is told the scan area is hidden.
        qrScanView.animate().translationY(top).alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                qrFlipper.setVisibility(View.GONE);
                qrScanView.setVisibility(View.GONE);
                bottomSheetStateButton.setVisibility(View.VISIBLE);

                SceneChangeTransition set = new SceneChangeTransition();
                TransitionManager.go(primaryVanScene.getScene(), set);

                updatePeekHeight();
                ViaRiderApplication.getInstance()
                        .getServiceComponent()
                        .post(new VisibilityFlag(false));
            }
        });
    }

    /**
     * Alpha is reset to the unit scale because the reveal animation fades this button to the zero
     * scale; the spoken description depends on whether the supplier is SHARED_TAXI.
     */
    public void setCallDriverBtnVisibility(int visibility) {
        this.currentDriverInfo.getCallDriverView().setContentDescription(getContext().getString(rideSupplier == RideSupplier.SHARED_TAXI ?
                R.string.talkback_wait_for_ride_ask_to_call : R.string.talkback_wait_for_ride_call));
        this.currentDriverInfo.getCallDriverView().setAlpha(AppConstants.unitScale);
        this.currentDriverInfo.getCallDriverView().setVisibility(visibility);
    }

    /**
     * The driver image must be inside a ConstraintLayout, or the cast throws ClassCastException.
     */
    private void resetDriverImageMargin(ImageView driverImg) {
        ConstraintLayout.LayoutParams btnLayoutParams = (ConstraintLayout.LayoutParams) driverImg.getLayoutParams();
        btnLayoutParams.setMarginEnd(0);
        driverImg.setLayoutParams(btnLayoutParams);
    }

    private void setDriverImageMargin(ImageView driverImg) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) driverImg.getLayoutParams();
        layoutParams.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.accept_proposal_driver_image_margin));
        driverImg.setLayoutParams(layoutParams);
    }

    /**
     * The manual entry view takes the scan view's measured height, so flipping between them keeps
     * the sheet and its peek height the same size. The back action flips to the scan view without
     * resizing anything.
     */
    public void showQrEnterManually(Integer code) {
        int qrScanViewHeight = measureViewHeight(qrScanView);
        ViewGroup.LayoutParams qrEnterManuallyParams = qrEnterManuallyView.getLayoutParams();
        qrEnterManuallyParams.height = qrScanViewHeight;
        qrEnterManuallyView.setLayoutParams(qrEnterManuallyParams);

        qrEnterManuallyView.setQRVerificationCode(code);
        showFlipperChild(qrFlipper, qrEnterManuallyView);
        qrEnterManuallyView.activate();
        qrEnterManuallyView.setOnBackClickListener(v -> showFlipperChild(qrFlipper, qrScanView));
    }

    public CustomButton getCancelRideButton() {
        return cancelRideButton;
    }

    public CustomButton getBoardRideButton() {
        return boardRideButton;
    }
}
