/*
 * Measures to the full width of its spec and derives the height from the drawable's intrinsic
 * aspect ratio, falling back to normal ImageView measuring when there is no drawable or no known
 * width.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that takes the full width it is given and a height that keeps the drawable's aspect
 * ratio.
 */
public class ResizableImageView extends AppCompatImageView {

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // An intrinsic width of 0 or -1 (no intrinsic size) would divide by zero or flip the sign,
        // so such drawables use the default measure.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: 1080 px wide with a 400 x 300 drawable gives ceil(1080 * 300 / 400) = 810; the
        // height spec is not consulted.
        int height = (int) Math.ceil((float) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        setMeasuredDimension(width, height);
    }
}
