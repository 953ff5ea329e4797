package via.rider.components;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Outline with rounded corners on the given side only (the other side's corners are pushed out
 * of the view), so shadows and clipping follow a sheet's rounded top.
 */
public class RoundedOutlineProvider extends ViewOutlineProvider {

    public enum OutlineCorner {
        TOP, BOTTOM, ALL, NONE
    }

    private static final float RADIUS_DP = 12;

    private final OutlineCorner outlineCorner;

    public RoundedOutlineProvider(OutlineCorner outlineCorner) {
        this.outlineCorner = outlineCorner;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        int width = view.getWidth();
        int height = view.getHeight();
        // 12 dp in pixels: 36 at density 3.
        int radius = Math.round(RADIUS_DP * view.getResources().getDisplayMetrics().density);
        switch (outlineCorner) {
            case TOP:
                // The bottom edge is pushed down by the radius, so the bottom corners fall outside
                // the view and only the top looks rounded.
                outline.setRoundRect(0, 0, width, height + radius, radius);
                break;
            case BOTTOM:
                // The same as TOP, mirrored: the top edge is pushed up by the radius.
                outline.setRoundRect(0, -radius, width, height, radius);
                break;
            case ALL:
                outline.setRoundRect(0, 0, width, height, radius);
                break;
            default:
                // NONE gives a plain rectangle with square corners.
                outline.setRect(0, 0, width, height);
                break;
        }
    }
}
