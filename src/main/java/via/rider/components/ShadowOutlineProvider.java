package via.rider.components;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rectangular outline covering part of the view, shifted down, so the view casts its shadow only
 * below it.
 */
public class ShadowOutlineProvider extends ViewOutlineProvider {

    private final int startPercent;
    private final int endPercent;
    private final int heightPercent;
    private final int offsetY;

    /**
     * @param startPercent  left edge, in percent of the width
     * @param endPercent    right edge, in percent of the width
     * @param heightPercent outline height, in percent of the view height
     * @param offsetY       downward shift of the outline in pixels
     */
    public ShadowOutlineProvider(int startPercent, int endPercent, int heightPercent, int offsetY) {
        this.startPercent = startPercent;
        this.endPercent = endPercent;
        this.heightPercent = heightPercent;
        this.offsetY = offsetY;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        int width = view.getWidth();
        int height = view.getHeight();
        // Multiplying before dividing keeps whole-number percents exact: width 1080 at 10% gives
        // 108.
        int left = width * startPercent / 100;
        int right = width * endPercent / 100;
        int outlineHeight = height * heightPercent / 100;
        // The outline's bottom sits offsetY below the view's bottom: height 200, 50% and offset 10
        // give top 110 and bottom 210.
        int top = height - outlineHeight + offsetY;
        outline.setRect(left, top, right, top + outlineHeight);
    }
}
