/*
 * Maps each button state to a default color resource, read through getDefaultResColor. The pickup
 * and book-ride states share the same normal and pressed colors. The dropoff and disabled states
 * have their own.
 */
package via.rider.config;

import androidx.annotation.ColorRes;

import dc.micro_transit.R;

public enum ButtonColorType {
    PRIMARY_PICKUP(R.color.primaryPickupColor),
    PRIMARY_PICKUP_PRESSED(R.color.primary_btn_pressed_color),

    PRIMARY_DROPOFF(R.color.primaryDropoffColor),
    PRIMARY_DROPOFF_PRESSED(R.color.dropoff_button_pressed),

    PRIMARY_DISABLED(R.color.map_button_disabled),

    /**
     * Uses the same two resources as PRIMARY_PICKUP and PRIMARY_PICKUP_PRESSED.
     */
    BOOK_RIDE_BUTTON(R.color.primaryPickupColor),
    BOOK_RIDE_PRESSED(R.color.primary_btn_pressed_color);

    ButtonColorType(@ColorRes int defaultResColor) {
        this.mResColor = defaultResColor;
    }

    private int mResColor;

    public int getDefaultResColor() {
        return mResColor;
    }
}
