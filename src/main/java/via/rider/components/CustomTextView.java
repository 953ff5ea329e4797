/*
 * Text view that takes its typeface name from the layout's customFont attribute, uses the thin
 * typeface string resource when that is absent, and passes the name to TypefaceUtils; it can also
 * turn on uniform auto-sizing with a chosen floor.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import dc.micro_transit.R;

import via.rider.util.TypefaceUtils;

/**
 * Text view whose typeface comes from the CustomFontView attribute, with a fallback to the thin
 * typeface string, like CustomButton.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        String customTypeface = null;
        if (attrs != null) {
            // getText returns null when the attribute is absent, and the styled array must be
            // recycled once it has been read.
            TypedArray config = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFontView);
            customTypeface = (String) config.getText(R.styleable.CustomFontView_customFont);
            config.recycle();
        }
        // Both null and empty values fall back, so a view built from code, where attrs is null,
        // also gets the thin typeface.
        if (TextUtils.isEmpty(customTypeface)) {
            customTypeface = context.getString(R.string.typeface_thin);
        }
        applyTypeface(customTypeface);
    }

    /**
     * Lets the text shrink, down to minTextSizePx pixels, until it fits the view's bounds.
     */
    public void setMinAutoTextSize(int minTextSizePx) {
        // The top of the range is the current size rounded, kept at least one pixel above the
        // floor so the range is never empty: a floor of 12 with a size of 10.6 gives 13, not 11.
        int maxTextSizePx = Math.max(minTextSizePx + 1, Math.round(getTextSize()));
        setAutoSizeTextTypeUniformWithConfiguration(minTextSizePx, maxTextSizePx, 1, TypedValue.COMPLEX_UNIT_PX);
    }

    public void applyTypeface(String type) {
        // Layout previews in edit mode skip the font lookup, and a null name leaves the current
        // typeface as it is.
        if (type == null || isInEditMode()) {
            return;
        }
        TypefaceUtils.applyTypeface(getContext(), type, this);
    }
}
