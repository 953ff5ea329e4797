/*
 * Builds its three children in code and chains them horizontally with ConstraintLayout: a round
 * photo at the start, the call button after it, then the name text. Each child is vertically
 * centred, and the last two sit after the same margin. Callers fill and wire the children through
 * the getters, because the view has no setters of its own.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import dc.micro_transit.R;

/**
 * The driver's photo with the driver's name beside it and a call button, as shown in the accepted
 * proposal sheet.
 */
public class DriverInfoView extends ConstraintLayout {

    private final CircleImageView driverImageView;
    private final CustomTextView driverNameTextView;
    private final CallDriverView callDriverView;

    public DriverInfoView(Context context) {
        this(context, null);
    }

    public DriverInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48dp converted to pixels for the screen density, for example 144 px at density 3. The
        // same size is used for both the photo and the call button.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        int margin = getResources().getDimensionPixelSize(R.dimen.accept_proposal_driver_image_margin);

        driverImageView = new CircleImageView(context);
        // Constraints point to siblings by id, so every child needs a generated id before the next
        // child can be anchored after it.
        driverImageView.setId(View.generateViewId());
        driverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Shown until a caller sets the driver's photo through getDriverImageView.
        driverImageView.setImageResource(R.drawable.default_driver_icon);
        LayoutParams imageParams = new LayoutParams(size, size);
        imageParams.startToStart = LayoutParams.PARENT_ID;
        imageParams.topToTop = LayoutParams.PARENT_ID;
        imageParams.bottomToBottom = LayoutParams.PARENT_ID;
        addView(driverImageView, imageParams);

        callDriverView = new CallDriverView(context);
        callDriverView.setId(View.generateViewId());
        // Hidden until the accepted ride offers a call (AcceptedProposalView.setCallDriverBtnVisibility);
        // the controller sets the click listener only when the button is not yet shown.
        callDriverView.setVisibility(View.INVISIBLE);
        LayoutParams callParams = new LayoutParams(size, size);
        callParams.startToEnd = driverImageView.getId();
        callParams.topToTop = LayoutParams.PARENT_ID;
        callParams.bottomToBottom = LayoutParams.PARENT_ID;
        callParams.setMarginStart(margin);
        addView(callDriverView, callParams);

        driverNameTextView = new CustomTextView(context);
        driverNameTextView.setId(View.generateViewId());
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameParams.startToEnd = callDriverView.getId();
        nameParams.topToTop = LayoutParams.PARENT_ID;
        nameParams.bottomToBottom = LayoutParams.PARENT_ID;
        nameParams.setMarginStart(margin);
        addView(driverNameTextView, nameParams);
    }

    /**
     * The round image view is returned with the ImageView type, so callers see only that API.
     */
    public ImageView getDriverImageView() {
        return driverImageView;
    }

    public CustomTextView getDriverNameTextView() {
        return driverNameTextView;
    }

    public CallDriverView getCallDriverView() {
        return callDriverView;
    }
}
