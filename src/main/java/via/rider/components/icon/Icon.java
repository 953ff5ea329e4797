package via.rider.components.icon;

import androidx.annotation.DrawableRes;

/**
 * An icon drawn from a drawable resource.
 */
public interface Icon {

    /**
     * An id from R.drawable, not a loaded drawable.
     */
    @DrawableRes
    int getImageResource();
}
