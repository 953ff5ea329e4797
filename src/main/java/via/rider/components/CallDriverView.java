package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import dc.micro_transit.R;

/**
 * Round button next to the driver's photo that calls the driver.
 */
public class CallDriverView extends CircleImageView {

    public CallDriverView(Context context) {
        this(context, null);
    }

    public CallDriverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The circle shows only an image, so this label is what screen readers announce.
        setContentDescription(context.getString(R.string.call_driver_positive));
        setClickable(true);
        setFocusable(true);
    }
}
