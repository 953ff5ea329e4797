/*
 * Keeps maxTextSize as the size the text was asked to have and, whenever the text, the width or
 * the requested size changes, fitText lowers the drawn size one pixel at a time until the text
 * fits between the paddings or minTextSize is reached. Trial sizes are measured on a separate
 * paint copy, so the view's own paint changes only once, with the final size.
 */
package via.rider.components;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Single-line text view that shrinks its text size, down to a minimum, until the text fits its
 * width.
 */
public class SizeAdjustingTextView extends CustomTextView {

    private float maxTextSize;
    private float minTextSize;
    private final TextPaint measurePaint = new TextPaint();

    public SizeAdjustingTextView(Context context) {
        this(context, null);
    }

    public SizeAdjustingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        // Default floor of 8 sp, converted to pixels so it compares directly with getTextSize.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
        setMaxLines(1);
    }

    /**
     * @param minTextSize the smallest text size in pixels the text may shrink to
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        // fitText is not called here; the new floor applies on the next text, width or size
        // change.
        requestLayout();
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // The requested size becomes the new ceiling before fitting.
        maxTextSize = getTextSize();
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a single line only the width matters, so height-only changes skip the fit.
        if (w != oldw) {
            fitText(w);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    private void fitText(int viewWidth) {
        int available = viewWidth - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, so nothing is fitted until onSizeChanged supplies a real
        // width.
        if (available <= 0 || maxTextSize <= 0) {
            return;
        }
        String text = getText().toString();
        measurePaint.set(getPaint());
        float size = maxTextSize;
        measurePaint.setTextSize(size);
        // Example: max 40 px, min 20 px, text 300 px wide at 40 px, 200 px available; width scales
        // about linearly with size, so the loop stops near 26 px. Math.max lets a fractional
        // minimum be hit exactly.
        while (size > minTextSize && measurePaint.measureText(text) > available) {
            size = Math.max(minTextSize, size - 1);
            measurePaint.setTextSize(size);
        }
        // Skips setting an unchanged size, which would only request another layout.
        if (size != getTextSize()) {
            // The ceiling is saved and restored around the call so that applying a fitted size
            // never lowers it, and the text can grow back when more room appears.
            float max = maxTextSize;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            maxTextSize = max;
        }
    }
}
