/*
 * Abstract base for map-screen panels that adds a RideRepository on top of MapOverlayView's
 * inflate-and-bind steps, for use by the subclass's code.
 */
package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;

import via.rider.repository.RideRepository;

/**
 * Base of the map screen's address, proposal and ride panels.
 */
public abstract class BaseAddressView extends MapOverlayView {

    private RideRepository rideRepository;

    public BaseAddressView(Context context) {
        super(context);
    }

    public BaseAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseAddressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Creates the repository from this view's context on the first call and keeps it for the
     * view's lifetime, so later calls return the same instance.
     */
    protected RideRepository getRideRepository() {
        if (rideRepository == null) {
            rideRepository = new RideRepository(getContext());
        }
        return rideRepository;
    }
}
