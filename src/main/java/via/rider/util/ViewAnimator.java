/*
 * Runs one layout change of a view as an animated bounds change, using the platform transition
 * framework rather than property animators, and reports the end to an AnimatorListenerAdapter when
 * one is passed. The call only arms the transition; the caller must change the layout after it, in
 * the same frame, for anything to move.
 */
package via.rider.util;

import android.animation.AnimatorListenerAdapter;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public class ViewAnimator {

    /**
     * Animates the next layout change of the view (and of its parent's other children); the
     * listener, when given, is told when the animation ends.
     */
    public static void animateLayoutChange(View view, @Nullable AnimatorListenerAdapter listener) {
        // The view must have a ViewGroup parent or be a ViewGroup itself, or this cast fails;
        // using the parent lets siblings move along with the view.
        ViewGroup sceneRoot = view.getParent() instanceof ViewGroup ? (ViewGroup) view.getParent() : (ViewGroup) view;
        ChangeBounds transition = new ChangeBounds();
        if (listener != null) {
            transition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    // A transition has no Animator, so the adapter gets null and must not rely on
                    // its argument.
                    listener.onAnimationEnd(null);
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                    // A cancelled transition reports only the cancel, not an end as well.
                    listener.onAnimationCancel(null);
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
        }
        // This records the current bounds; layout changes made after it, before the next frame,
        // are what get animated.
        TransitionManager.beginDelayedTransition(sceneRoot, transition);
    }
}
