/*
 * Image button that records which map target it stands for, the car or the drop-off. Setting the
 * kind swaps the drawable to match, and a new button starts on the current-car-location kind.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import dc.micro_transit.R;

import via.rider.model.CarLocationKind;

/**
 * In-ride map control that centres the camera either on the car or on the drop-off; its image
 * shows which one the next tap goes to.
 */
public class InRideLocationButton extends AppCompatImageView {

    private CarLocationKind buttonType;

    public InRideLocationButton(Context context) {
        this(context, null);
    }

    public InRideLocationButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InRideLocationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor path goes through here, so getButtonType has a kind from construction
        // onward.
        setButtonType(CarLocationKind.CURRENT_CAR_LOCATION);
    }

    @NonNull
    public CarLocationKind getButtonType() {
        return buttonType;
    }

    public void setButtonType(@NonNull CarLocationKind buttonType) {
        this.buttonType = buttonType;
        switch (buttonType) {
            case CAR_DROPOFF:
                setImageResource(R.drawable.dropoff_marker);
                break;
            case CURRENT_CAR_LOCATION:
            // Every kind other than drop-off shows the van image.
            default:
                setImageResource(R.drawable.bg_van_location);
                break;
        }
    }
}
