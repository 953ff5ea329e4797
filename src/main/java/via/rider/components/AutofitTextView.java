package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Boarding-pass text that shrinks to fit its width, down to half its layout text size.
 */
public class AutofitTextView extends SizeAdjustingTextView {

    public AutofitTextView(Context context) {
        this(context, null);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read after super() has applied the layout attributes, so 16px text may shrink to 8px.
        setMinTextSize(getTextSize() / 2);
    }
}
