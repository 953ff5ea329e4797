package via.rider.components.icon;

import androidx.annotation.DrawableRes;

/**
 * An {@link Icon} that is a plain drawable.
 */
public class DrawableIcon implements Icon {

    /**
     * Holds only the id; whoever displays the icon loads the drawable.
     */
    @DrawableRes
    private final int imageResource;

    public DrawableIcon(@DrawableRes int imageResource) {
        this.imageResource = imageResource;
    }

    @Override
    public int getImageResource() {
        return imageResource;
    }
}
