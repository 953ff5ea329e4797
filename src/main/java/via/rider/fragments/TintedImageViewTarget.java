package via.rider.fragments;

import android.graphics.PorterDuff;
import android.widget.ImageView;

import c.b.a.o.j.e.b_2;
import c.b.a.s.i.c_2;
import c.b.a.s.j.e_2;

/**
 * An implementation of custom a {@link e_2} that sets the
 * loaded drawable into an {@link ImageView} and applies provided tint color as a color filter.
 */
public class TintedImageViewTarget extends e_2 {
    /**
     * Applied with MULTIPLY, so the tint darkens the drawable rather than replacing its colours.
     */
    private final int tintColor;
    private final boolean applyTint;

    public TintedImageViewTarget(ImageView view, int tintColor, boolean applyTint) {
        super(view);
        this.tintColor = tintColor;
        this.applyTint = applyTint;
    }

    @Override
    public void a(Object resource, c_2 transition) {
        setTintedDrawable((b_2) resource, transition);
    }

    @Override
    protected void a(Object resource) {
        // Routed to a method that always throws, because only the transition-aware callback is
        // expected to be used.
        setDrawableResource((b_2) resource);
    }

    public void setTintedDrawable(b_2 resource, c_2 transition) {
        ((ImageView) b).setImageDrawable(resource);
        // When applyTint is false any color filter already on the view is left as it was.
        if (applyTint) {
            ((ImageView) b).setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    protected void setDrawableResource(b_2 resource) {
        throw new UnsupportedOperationException("onResourceReady is overridden, this shouldn't be called");
    }
}
