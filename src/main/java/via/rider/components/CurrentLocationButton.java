/*
 * An image button that switches its icon and spoken description between two pin types, keeps
 * itself hidden while the ride is boarded, and can pulse by scaling. setButtonType swaps the
 * drawable, and the accessibility delegate reads buttonType each time node info is built.
 * setCurrentRideStatus and the overridden setVisibility share currentRideStatus: while it is
 * BOARDED, every visibility request becomes GONE. startPulsing lazily builds a looping scale
 * animator, and stopPulsing cancels it and then either animates or snaps the scale back to 1.
 */
package via.rider.components;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import dc.micro_transit.R;

import via.rider.frontend.ride.model.RideStatus;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.MapPinType;

public class CurrentLocationButton extends AppCompatImageView {
    private static final ViaLogger log = ViaLogger.getLogger(CurrentLocationButton.class);
    private MapPinType buttonType;

    private ObjectAnimator pulseAnimator;
    private ObjectAnimator resetAnimator;
    private RideStatus currentRideStatus;

    public CurrentLocationButton(Context context) {
        this(context, null);
    }

    public CurrentLocationButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurrentLocationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set before init so the delegate's switch always has a type; no image is set here, so the
        // drawable comes from the layout until setButtonType is called.
        this.buttonType = MapPinType.LOCATION;
        init();
    }

    private void init() {
        ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat(
        ) {
            @Override
            public void onInitializeAccessibilityNodeInfo(
                    View host, AccessibilityNodeInfoCompat info
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The class name is replaced with an empty string, and the content description is
                // set again on every node refresh, so it follows the latest buttonType.
                info.setClassName("");
                // Pin types other than CAR and LOCATION leave the previous description in place.
                switch (buttonType) {
                    case CAR:
                        setContentDescription(getContext().getString(
                                R.string.talkback_zoom_van_route));
                        break;
                    case LOCATION:
                        setContentDescription(getContext().getString(
                                R.string.talkback_zoom_my_location));
                        break;
                }
            }
        });
    }

    public MapPinType getButtonType() {
        return buttonType;
    }

    /**
     * The type is stored for any value, but only CAR and LOCATION change the image; any other type
     * keeps the old drawable.
     */
    public void setButtonType(@NonNull MapPinType buttonType) {
        this.buttonType = buttonType;
        switch (this.buttonType) {
            case CAR:
                setImageResource(R.drawable.bg_van_location);
                break;
            case LOCATION:
                setImageResource(R.drawable.bg_focus_map_btn);
                break;
        }
    }

    public void setCurrentRideStatus(RideStatus currentRideStatus) {
        // A null status only hides the button when the stored status is BOARDED. Null after any
        // other status is stored with no change to visibility.
        if (currentRideStatus == null && (this.currentRideStatus == null || !this.currentRideStatus
                .equals(RideStatus.BOARDED))) {
            this.currentRideStatus = currentRideStatus;
            return;
        }

        // Any status except ACCEPTED hides the button, null after BOARDED included. ACCEPTED
        // changes nothing, so a button hidden earlier stays hidden until setVisibility is called
        // again.
        if (currentRideStatus != RideStatus.ACCEPTED) {
            setVisibility(View.GONE);
        }
        this.currentRideStatus = currentRideStatus;
    }

    @Override
    public void setVisibility(int visibility) {
        // While the stored status is BOARDED, VISIBLE and INVISIBLE requests are turned into GONE.
        super.setVisibility(currentRideStatus != null && currentRideStatus
                .equals(RideStatus.BOARDED) ? View.GONE : visibility);
    }

    public void startPulsing() {
        // Only GONE stops the pulse; an INVISIBLE button still builds and runs the animator.
        if (getVisibility() == View.GONE) {
            return;
        }

        if (pulseAnimator == null) {

            // Only end values are given, so each run starts from the current scale. With REVERSE
            // and INFINITE repeats, the button goes 1.0 to 0.8 in 1000 ms, back to 1.0, and so on
            // until cancelled.
            PropertyValuesHolder propertyScaleX = PropertyValuesHolder
                    .ofFloat("scaleX",
                            0.8f);
            PropertyValuesHolder propertyScaleY = PropertyValuesHolder
                    .ofFloat("scaleY", 0.8f);
            pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(this, propertyScaleX,
                    propertyScaleY);
            pulseAnimator.setDuration(1000);
            pulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            pulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        }

        // The isRunning check keeps a repeated call from restarting the cycle mid-way.
        if (pulseAnimator != null && !pulseAnimator.isRunning()) {
            log.debug("Start pulsing");
            pulseAnimator.start();
        }
    }

    public void stopPulsing() {
        // pulseAnimator may run animation multiple times, we need check if it is running
        boolean stopAnimation = ((pulseAnimator != null) && pulseAnimator.isRunning());
        if (stopAnimation) {
            // Cancelling leaves the scale wherever the pulse stopped, for example 0.9.
            pulseAnimator.cancel();
        }

        // Lazily create the animation that scales the button back
        if (resetAnimator == null) {
            PropertyValuesHolder propertyScaleX = PropertyValuesHolder
                    .ofFloat("scaleX",
                            1f);
            PropertyValuesHolder propertyScaleY = PropertyValuesHolder
                    .ofFloat("scaleY", 1f);
            resetAnimator = ObjectAnimator
                    .ofPropertyValuesHolder(this, propertyScaleX,
                            propertyScaleY);
            resetAnimator.setDuration(300);
        }

        // If pulsing wasn't running or the view isn't visible, reset the scaling directly
        if (!stopAnimation || getVisibility() != VISIBLE || (resetAnimator == null ||
                resetAnimator.isRunning())) {
            setScaleX(1f);
            setScaleY(1f);
            return;
        }

        log.debug("Stop pulsing");
        // Reached only when a running pulse was just cancelled, the view is VISIBLE and no reset
        // is running. The scale is animated from its current value, for example 0.9, back to 1
        // over 300 ms.
        resetAnimator.start();
    }
}
