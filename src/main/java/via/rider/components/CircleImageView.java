/*
 * Draws the image through a circular clip, then an optional ring on top. onDraw rebuilds the
 * circle path from the current size on every draw, clips, lets the image view draw, and restores
 * the canvas. It strokes the border only when the color is not transparent and the width is
 * positive. The border starts transparent with a 2 dp width, so no ring shows until setBorderColor
 * sets a visible color.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view clipped to a circle, with an optional border ring.
 */
public class CircleImageView extends AppCompatImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private float borderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.TRANSPARENT);
        // 2 dp converted to pixels, e.g. 4 px at density 2.
        borderWidth = 2 * getResources().getDisplayMetrics().density;
        borderPaint.setStrokeWidth(borderWidth);
    }

    public void setBorderColor(@ColorInt int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the shorter side, so a non-square view shows a centred circle, e.g.
        // 100 by 60 px gives radius 30.
        float radius = Math.min(cx, cy);
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // save and restore bracket the clip, so the border below is drawn without it.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (borderPaint.getColor() != Color.TRANSPARENT && borderWidth > 0) {
            // The stroke is centred on the path, so the radius shrinks by half the width to keep
            // the ring inside the circle edge, e.g. radius 30 and width 4 draws at 28.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
