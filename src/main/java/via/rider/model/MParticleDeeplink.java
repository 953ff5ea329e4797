package via.rider.model;

import androidx.annotation.Nullable;

import com.mparticle.AttributionResult;

/**
 * Posted on the event bus when attribution for an opened link arrives: the result (null after an
 * error) and whether the link was clicked.
 */
public class MParticleDeeplink {
    /**
     * Both fields are final, so every bus subscriber reads the same values.
     */
    private final AttributionResult result;
    private final boolean clicked;

    public MParticleDeeplink(@Nullable AttributionResult result, boolean clicked) {
        this.result = result;
        this.clicked = clicked;
    }

    @Nullable
    public AttributionResult getResult() {
        return result;
    }

    public boolean isClicked() {
        return clicked;
    }
}
