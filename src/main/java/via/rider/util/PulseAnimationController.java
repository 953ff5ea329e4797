/*
 * Scales a list of views down and back up together, without end, from one AnimatorSet built on the
 * first start and reused afterwards. Each view animates from a reset scale of 1 to scaleFactor and
 * reverses, taking one second per pass. stop() uses the listener saved by start(listener), so that
 * call must come first for the listener to be told.
 */
package via.rider.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import via.rider.infra.logging.ViaLogger;

public class PulseAnimationController {
    private static final ViaLogger logger = ViaLogger.getLogger(PulseAnimationController.class);

    private List<View> views;
    private AnimatorSet animatorSet;
    //default value
    private float scaleFactor = .8f;

    public PulseAnimationController(List<View> views) {
        this.views = views;
    }

    public void startPulsing() {
        // The set is built only once. Later calls reuse it, so changes to the views list or to
        // scaleFactor after the first start have no effect.
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            final List<Animator> animationList = new ArrayList<>();
            for (View v : views) {
                v.setScaleX(1);
                v.setScaleY(1);
                PropertyValuesHolder pvhX2 = PropertyValuesHolder.ofFloat("scaleX", scaleFactor);
                PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofFloat("scaleY", scaleFactor);

                ObjectAnimator scalePulseAnimator = ObjectAnimator.ofPropertyValuesHolder(
                        v,
                        pvhX2,
                        pvhY2
                );
                scalePulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
                scalePulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
                animationList.add(scalePulseAnimator);
            }
            animatorSet.playTogether(animationList);
            animatorSet.setDuration(1_000);
        }
        // Skips starting when the set is already running, so repeated calls don't restart the
        // pulse.
        if (animatorSet != null && !animatorSet.isRunning()) {
            logger.debug("Start pulsing");
            animatorSet.start();
        }
    }

    public void stopPulsing(Animator.AnimatorListener animatorListener) {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        // Scale is reset even when nothing was running. The listener gets onAnimationEnd with a
        // null animator once per view, so three views give three calls.
        for (View v : views) {
            v.setScaleX(1);
            v.setScaleY(1);
            if (animatorListener != null) {
                animatorListener.onAnimationEnd(null);
            }
        }
    }

    /**
     * Set only by start(listener) and read by stop(); it stays null when startPulsing is called
     * directly.
     */
    private Animator.AnimatorListener endListener;

    /** Starts pulsing; the listener is told when stop() ends it. */
    public void start(Animator.AnimatorListener listener) { endListener = listener; startPulsing(); }

    public void stop() { stopPulsing(endListener); }
}
