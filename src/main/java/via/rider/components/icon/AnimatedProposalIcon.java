package via.rider.components.icon;

import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

/**
 * A proposal icon played as a Lottie animation (an asset file name), with a drawable shown when
 * there is no animation.
 */
public class AnimatedProposalIcon implements ProposalIcon {

    @Nullable
    private final String animation;
    @DrawableRes
    private final int imageResource;

    public AnimatedProposalIcon(@Nullable String animation, @DrawableRes int imageResource) {
        this.animation = animation;
        this.imageResource = imageResource;
    }

    public boolean hasAnimation() {
        // Null and "" both mean no animation; the drawable is shown instead.
        return !TextUtils.isEmpty(animation);
    }

    @Nullable
    public String getAnimation() {
        return animation;
    }

    @Override
    public int getImageResource() {
        // Always set, since it is the fallback when there is no animation.
        return imageResource;
    }
}
