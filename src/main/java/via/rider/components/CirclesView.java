/*
 * Draws evenly spaced filled dots down the view's horizontal centre. Dot radius and gap are fixed
 * in dp at construction. onMeasure asks for a width of one dot plus horizontal padding and a
 * default height of three dot steps, and onDraw repeats the step until the next dot would pass the
 * bottom edge.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A vertical column of small dots, joining the pickup and drop-off marks of an address pair; its
 * height comes from the layout params its owner sets.
 */
public class CirclesView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;

    public CirclesView(Context context) {
        this(context, null);
    }

    public CirclesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 1.5f * density;
        gap = 4 * density;
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setCircleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) Math.ceil(radius * 2) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // The default height is three steps of diameter plus gap, e.g. at density 2 a 3 px radius
        // and 8 px gap give ceil(14) * 3 = 42 px; an exact height from the layout overrides it.
        int height = resolveSize((int) Math.ceil(radius * 2 + gap) * 3, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float step = radius * 2 + gap;
        // The first dot touches the top edge, and a dot is drawn only while it fits completely,
        // e.g. height 42 with step 14 and radius 3 draws at 3, 17 and 31, then stops before 45.
        for (float cy = radius; cy + radius <= getHeight(); cy += step) {
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
