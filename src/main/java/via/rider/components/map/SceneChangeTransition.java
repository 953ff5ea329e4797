package via.rider.components.map;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

/**
 * Transition between the van info scenes: the old views fade out, bounds change, then the new
 * views fade in, 300 ms in all.
 */
public class SceneChangeTransition extends TransitionSet {

    public SceneChangeTransition() {
        setOrdering(ORDERING_SEQUENTIAL);
        addTransition(new Fade(Fade.OUT))
                .addTransition(new ChangeBounds())
                .addTransition(new Fade(Fade.IN));
        // On a set the duration goes to each child; run one after another, three steps of 100 ms
        // make the 300 ms.
        setDuration(100);
    }
}
