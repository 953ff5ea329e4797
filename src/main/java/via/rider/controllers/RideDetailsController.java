package via.rider.controllers;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * The ride details panel of the map screen.
 */
public class RideDetailsController {

    private final View view;

    public RideDetailsController(@NonNull View view) {
        this.view = view;
    }

    /**
     * GONE, not INVISIBLE, so the panel also gives up its space in the layout.
     */
    public void hide() {
        view.setVisibility(View.GONE);
    }
}
