package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import dc.micro_transit.R;

/**
 * Overlay over the map's centre holding the pin the rider places the pickup or drop-off with; the
 * pin's tip sits on the centre of the map.
 */
public class MarkerView extends FrameLayout {

    private final ImageView pinView;

    public MarkerView(Context context) {
        this(context, null);
    }

    public MarkerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        pinView = new ImageView(context);
        pinView.setImageResource(R.drawable.ic_pu_pin_head);
        // The pin sits at the bottom centre, and onLayout then lifts it by half this view's
        // height.
        addView(pinView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Done on every layout, so the tip stays on the centre when the view is resized; e.g. a
        // 600px-tall view lifts the pin by 300, moving its tip from y 600 to y 300.
        super.onLayout(changed, left, top, right, bottom);
        // the pin's tip (its bottom) stands on the middle of this view
        pinView.setTranslationY(-(bottom - top) / 2f);
    }
}
