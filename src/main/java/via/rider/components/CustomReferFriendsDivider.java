/*
 * Draws a horizontal divider: a flat line with a small V-shaped notch at its center, both in one
 * color. onMeasure sets the height from the width and keeps it in measuredHeight, which onDraw
 * uses as the notch depth. The flat segments use a rounded, thicker paint, and the notch uses a
 * thinner one.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import dc.micro_transit.R;

public class CustomReferFriendsDivider extends View {
    private int measuredHeight;

    private Paint linePaint;
    private final float accentStrokeWidth;
    private final Paint accentPaint;

    public CustomReferFriendsDivider(Context context, AttributeSet attrs) {
        super(context, attrs);

        final int colorResApp = ContextCompat.getColor(context, R.color.refer_friends_divider_color);

        //Line
        final int strokeWidth = getResources().getDimensionPixelSize(R.dimen.divider_stroke_width_dp);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(colorResApp);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setDither(true);
        linePaint.setStrokeJoin(Paint.Join.ROUND); // Join lines smoothly
        linePaint.setStrokeCap(Paint.Cap.ROUND); // Ends of line are smooth
        linePaint.setPathEffect(new CornerPathEffect(10));// Round edges


        // The notch stroke is 60% of the line stroke; a 5 px dimension gives 3 px.
        accentStrokeWidth = getResources().getDimensionPixelSize(R.dimen.divider_stroke_width_dp) * 0.6f;
        accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentPaint.setStyle(Paint.Style.STROKE);
        accentPaint.setAntiAlias(true);
        accentPaint.setColor(colorResApp);
        accentPaint.setStrokeWidth(accentStrokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (linePaint == null) {
            super.onDraw(canvas);
            return;
        }
        // The notch spans 1/22 of the width. For 1100 px that is 50 px, from x 525 to x 575.
        final float width = getMeasuredWidth() / 22f;
        final float[] linesData = new float[8];
        final float[] accentData = new float[8];

        {//LINE
            // drawLines reads groups of four values as one segment, so these eight values give two
            // segments along y 0, from 0 to 525 and from 575 to 1100 in the 1100 px example,
            // leaving a gap for the notch.
            linesData[0] = 0;
            linesData[1] = 0;

            linesData[2] = getMeasuredWidth() / 2f - width / 2f;
            linesData[3] = 0;

            linesData[4] = getMeasuredWidth() / 2f + width / 2f;
            linesData[5] = 0;

            linesData[6] = getMeasuredWidth();
            linesData[7] = 0;
        }

        {//ACCENT
            // Two segments run from the gap edges down to the center. They stop at measuredHeight
            // minus the accent stroke width, so the stroke stays inside the view. For 1100 px: 21
            // minus 3 gives a depth of 18.
            accentData[0] = getMeasuredWidth() / 2f - width / 2f;//line start
            accentData[1] = 0;

            accentData[2] = getMeasuredWidth() / 2f;//line end
            accentData[3] = measuredHeight - accentStrokeWidth;

            accentData[4] = getMeasuredWidth() / 2f;//line start
            accentData[5] = measuredHeight - accentStrokeWidth;

            accentData[6] = getMeasuredWidth() / 2f + width / 2f;//line end
            accentData[7] = 0;
        }

        canvas.drawLines(linesData, linePaint);
        canvas.drawLines(accentData, accentPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired width is only padding plus the suggested minimum, so an EXACTLY width spec
        // sets the width; under AT_MOST the smaller of the two is used.
        int desiredWidth = (getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth());
        int measuredWidth = View.resolveSizeAndState(desiredWidth, widthMeasureSpec, 1);
        // Height follows width at 1 to 52.37, truncated: 1100 px gives 21. The field keeps this
        // value for drawing even if the height spec resolves to another size.
        measuredHeight = (int) (measuredWidth / 52.37f);
        setMeasuredDimension(measuredWidth, View.resolveSizeAndState(measuredHeight, heightMeasureSpec, 0));

    }
}
