/*
 * Loads a Glide drawable into an ImageView and, when asked, tints it with a color filter.
 * onResourceReady takes over the whole delivery, so the base class's setResource path is never
 * used.
 */
package via.rider.fragments;

import android.graphics.PorterDuff;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * An implementation of custom a {@link ImageViewTarget} that sets the
 * loaded drawable into an {@link ImageView} and applies provided tint color as a color filter.
 */
public class TintedImageViewTarget extends ImageViewTarget {
    private final int tintColor;
    private final boolean applyTint;

    public TintedImageViewTarget(ImageView view, int tintColor, boolean applyTint) {
        super(view);
        this.tintColor = tintColor;
        this.applyTint = applyTint;
    }

    /**
     * Replaces the base handling, so the GlideAnimation passed in is not run and the drawable
     * appears immediately.
     */
    @Override
    public void onResourceReady(Object resource, GlideAnimation transition) {
        setTintedDrawable((GlideDrawable) resource, transition);
    }

    @Override
    protected void setResource(Object resource) {
        setDrawableResource((GlideDrawable) resource);
    }

    public void setTintedDrawable(GlideDrawable resource, GlideAnimation transition) {
        ((ImageView) view).setImageDrawable(resource);
        // MULTIPLY scales each pixel channel by the tint, so white areas take the tint color and
        // black stays black.
        if (applyTint) {
            ((ImageView) view).setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    protected void setDrawableResource(GlideDrawable resource) {
        throw new UnsupportedOperationException("onResourceReady is overridden, this shouldn't be called");
    }
}
