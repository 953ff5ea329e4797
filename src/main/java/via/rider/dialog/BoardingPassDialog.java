/*
 * Shows a boarding pass: the pickup code, instructions and time come from a BoardingPass, and the
 * van model, plate, second description line and photo come from a VanInfo. setBoardingPassData
 * stores its data and also pushes it into whichever views exist. Before onCreate the views are
 * null, so onCreate applies the stored data again once the layout is inflated. When the window
 * shows, the expandable section grows from zero height to the space left by the driver info and
 * the cancel button. Closing reverses that animation and dismisses when it ends. The auto-popup
 * and displayed flags are only held for callers, and logImpression reports an analytics event
 * built from the stored data.
 */
package via.rider.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mparticle.MParticle;

import dc.micro_transit.R;

import java.util.HashMap;

import via.rider.ViaRiderApplication;
import via.rider.components.AutofitTextView;
import via.rider.components.CircleImageView;
import via.rider.components.CustomTextView;
import via.rider.components.SizeAdjustingTextView;
import via.rider.frontend.ride.model.BoardingPass;
import via.rider.frontend.ride.vehicle.VanInfo;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.dialog.BaseDialog;
import via.rider.infra.logging.ViaLogger;

public class BoardingPassDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnShowListener {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(BoardingPassDialog.class);
    /**
     * View references stay null until onCreate inflates the layout, which is why each setter
     * checks its view before writing to it.
     */
    private AutofitTextView vanIdText, timeText, instructionsText;
    private SizeAdjustingTextView pickupIdText, vanIdentifierText, plateNumberText;
    private CustomTextView viaCleText;
    /**
     * Holds whichever animator animateHeight started last; each call replaces it.
     */
    private ValueAnimator animator;
    private View expandableView, closeButton, separator, driverInfoContainer, cancelRideButton;
    private BoardingPass boardingPass;
    private VanInfo vanInfo;
    private CircleImageView vanPhoto;
    /**
     * Expanded height computed in onShow; collapseAndDismiss uses it as the starting height of the
     * collapse.
     */
    private int animationHeight;
    /**
     * Set by showBoardingPass and read back through isAutoPopup; nothing in this class acts on it.
     */
    private boolean autoPopup = false;
    private boolean displayed = false;

    public BoardingPassDialog(@NonNull Activity activity) {
        super(activity, R.style.BoardingPassDialogTheme);
    }

    /**
     * Before onCreate only the log line runs; the value stays in the stored vanInfo and is applied
     * when onCreate replays the data.
     */
    private void setVanId(@NonNull String vanId){
        LOGGER.debug("BoardingPass: set van id = " + vanId);
        if (vanIdText != null) {
            vanIdText.setText(vanId);
        }
    }

    /**
     * Null or empty hides the identifier line with GONE, so it takes no space; otherwise the line
     * is shown with the text.
     */
    private void setVanIdentifier(@Nullable String vanIdentifier){
        if(vanIdentifierText != null) {
            if(!TextUtils.isEmpty(vanIdentifier)) {
                vanIdentifierText.setText(vanIdentifier);
                vanIdentifierText.setVisibility(View.VISIBLE);
            } else {
                vanIdentifierText.setVisibility(View.GONE);
            }
        }
    }

    private void setPlateNumber(@Nullable String plateNumberStr){
        if(plateNumberText != null) {
            if(!TextUtils.isEmpty(plateNumberStr)) {
                plateNumberText.setText(plateNumberStr);
                plateNumberText.setVisibility(View.VISIBLE);
            } else {
                plateNumberText.setVisibility(View.GONE);
            }
        }
    }

    private void setViaCle(@Nullable String viaCle){
        if(viaCleText != null) {
            if(!TextUtils.isEmpty(viaCle)) {
                viaCleText.setText(viaCle);
                viaCleText.setVisibility(View.VISIBLE);
            } else {
                viaCleText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the close button is wired to this listener. It collapses the pass with the animation
     * instead of dismissing at once.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rlBoardingCloseBtn: {
                LOGGER.debug("BoardingPass: click on 'close'");
                collapseAndDismiss();
                break;
            }
        }
    }

    @Override
    protected boolean setDefaultDialogMargins() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_boarding_pass);

        expandableView = findViewById(R.id.llBoardingPassExpandableView);
        closeButton = findViewById(R.id.rlBoardingCloseBtn);
        closeButton.setOnClickListener(this);
        separator = findViewById(R.id.separator);
        vanIdText = findViewById(R.id.tvBoardingPassVanId);
        pickupIdText = findViewById(R.id.tvBoardingPassPickupId);
        vanPhoto = findViewById(R.id.ivBoardingPassVanPhoto);
        plateNumberText = findViewById(R.id.tvBoardingPassVanPlateNumber);
        viaCleText = findViewById(R.id.tvBoardingPassViaCle);
        vanIdentifierText = findViewById(R.id.tvBoardingPassVanIdentifier);
        instructionsText = findViewById(R.id.tvInstructions);
        timeText = findViewById(R.id.tvTime);
        // The size is set in pixels because getDimensionPixelSize has already converted the
        // dimension. Setting the minimum to the same value means the size-adjusting view starts at
        // its floor.
        plateNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.medium_small_text_size));
        plateNumberText.setMinTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.medium_small_text_size));
        vanIdentifierText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.extra_small_text_size));
        vanIdentifierText.setMinTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.extra_small_text_size));

        // Re-applies any data stored by an earlier setBoardingPassData call, now that the views
        // exist.
        setBoardingPassData(boardingPass, vanInfo);

        // No dimming and a transparent window background, so the screen behind stays visible
        // around the pass.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        driverInfoContainer = findViewById(R.id.llDriverInfoContainer);
        cancelRideButton = findViewById(R.id.btnCancelRide);

        // measure(0, 0) passes an UNSPECIFIED spec, which gives each view its natural height. This
        // lets onShow read getMeasuredHeight before a normal layout pass has sized these views.
        driverInfoContainer.measure(0, 0);
        cancelRideButton.measure(0, 0);
        setOnShowListener(this);
    }

    /**
     * Runs once the window is shown, when the decor view height is real. Example: a 1200 px decor
     * view, a 300 px driver container and a 100 px cancel button expand the section to 800 px.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        animationHeight = getWindow().getDecorView().getHeight() - driverInfoContainer.getMeasuredHeight() - cancelRideButton.getMeasuredHeight();
        animateHeight(expandableView, 0, animationHeight, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible as the animation starts, so the section appears while it grows from
                // zero rather than after.
                expandableView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Skipped when the URL is empty or the view is not inflated yet; onCreate's replay of the
     * stored data triggers the load later. Glide is bound to the application instance, the cropped
     * result is what gets cached on disk, and dontAnimate drops the fade-in.
     */
    private void loadVanPhoto(@Nullable String photoUrl) {
        if(!TextUtils.isEmpty(photoUrl) && vanPhoto != null) {
            DrawableRequestBuilder requestCreator = Glide.with(ViaRiderApplication.getInstance())
                    .load(photoUrl);
            requestCreator.diskCacheStrategy(DiskCacheStrategy.RESULT);
            requestCreator.centerCrop();
            requestCreator.dontAnimate();
            requestCreator.into(vanPhoto);
        }
    }

    private void setInstructions(@NonNull String instructions){
        LOGGER.debug("BoardingPass: set instructions = " + instructions);
        if (instructionsText != null) {
            instructionsText.setText(instructions);
        }
    }

    private void setPickupId(@NonNull String pickupId){
        LOGGER.debug("BoardingPass: set pickup id = " + pickupId);
        if (pickupIdText != null) {
            pickupIdText.setText(pickupId);
        }
    }

    /**
     * The separator is shown and hidden together with the time, so an empty time leaves no
     * dangling divider.
     */
    private void setTime(@Nullable String time){
        LOGGER.debug("BoardingPass: set time = " + time);
        if (timeText != null) {
            if(!TextUtils.isEmpty(time)){
                timeText.setText(time);
                timeText.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
            } else {
                timeText.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Records whether the pass opened on its own before show() creates and displays the dialog.
     */
    public void showBoardingPass(boolean isAutoPopup){
        autoPopup = isAutoPopup;
        show();
    }

    public boolean isAutoPopup() {
        return autoPopup;
    }

    /**
     * Whether the pass already popped up by itself for this dialog.
     */
    public boolean wasDisplayed() {
        return displayed;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    /**
     * Does nothing unless the owning activity is alive and the dialog is showing, so a call on a
     * finishing screen or after dismissal is ignored. Collapses from the height computed in onShow
     * down to zero.
     */
    public void collapseAndDismiss(){
        if (mActivity != null && !mActivity.isFinishing() && isShowing()) {
            animateHeight(expandableView, animationHeight, 0, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Dismissal waits for the end of the collapse, so the shrink is seen before
                    // the window goes away.
                    expandableView.setVisibility(View.INVISIBLE);
                    dismiss();
                    if (animator != null && animator.isRunning()) {
                        animator.cancel();
                    }
                }
            });
        }
    }

    /**
     * Set van and pickup data and show it in the views
     */
    public void setBoardingPassData(BoardingPass boardingPass, VanInfo vanInfo) {
        // Either argument may be null, in which case that group of views keeps its previous
        // content. The fields are stored first so that onCreate can replay them when this is
        // called before the dialog exists.
        this.boardingPass = boardingPass;
        this.vanInfo = vanInfo;

        if(boardingPass != null) {
            setPickupId(boardingPass.getBoardingCode());
            setInstructions(boardingPass.getBoardingPassInstructions());
            setTime(boardingPass.getTimeStr());
        }

        if(vanInfo != null){
            // The van model feeds both the van id text and the identifier line, so the identifier
            // is hidden only when the model is empty.
            setVanId(vanInfo.getVanModel());
            setPlateNumber(vanInfo.getPlateNumberStr());
            setViaCle(vanInfo.getVanDescriptionSecond());
            setVanIdentifier(vanInfo.getVanModel());
            loadVanPhoto(vanInfo.getPhotoUrl());
        }
    }

    /**
     * Drives the view's layout height linearly from fromHeight to toHeight over 300 ms. Each
     * integer step is written into the layout params, and layout is requested so the parents
     * re-measure. The caller's listener handles visibility changes at the start or end.
     */
    private void animateHeight(@NonNull final View view, int fromHeight, int toHeight, @NonNull AnimatorListenerAdapter animatorListener) {
        LOGGER.debug("ExpandableView: animateView");
        animator = ValueAnimator.ofInt(fromHeight, toHeight);
        animator.setInterpolator(new LinearInterpolator());

        animator.addUpdateListener(valueAnimator -> {
            int value = (Integer) valueAnimator.getAnimatedValue();
            view.getLayoutParams().height = value;
            view.requestLayout();
        });

        animator.addListener(animatorListener);
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Builds the event properties in an anonymous HashMap: the auto-popup flag as the strings True
     * or False, plus the pickup code and the van id only when the matching data has been set. The
     * flag comes from the argument, not from the stored autoPopup field.
     */
    public void logImpression(boolean isAutoPopop) {
        EventsLogger.logCustomProperty("boarding_pass_impression", MParticle.EventType.Other,
                new HashMap<String, String>() {{
                    put("is_auto_popup ", isAutoPopop ? "True" : "False");
                    if (boardingPass != null) {
                        put("pickup_id", boardingPass.getBoardingCode());
                    }
                    if (vanInfo != null) {
                        put("van_unique_id", String.valueOf(vanInfo.getVanId()));
                    }
                }});
    }
}
