/*
 * Button that labels itself with the kiosk inactivity dialog's negative-button string. On a tap it
 * asks the shared KioskTimeoutManager to log out, passing false.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import dc.micro_transit.R;

import via.rider.util.KioskTimeoutManager;

/**
 * Toolbar button shown in kiosk mode; a tap logs the current rider out right away.
 */
public class KioskLogoutButton extends CustomButton {

    public KioskLogoutButton(Context context) {
        super(context);
        init();
    }

    public KioskLogoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KioskLogoutButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after super in every constructor, so this label and listener replace any text that was
     * set from XML attributes.
     */
    private void init() {
        setText(R.string.kiosk_mode_inactivity_btn_negative);
        setOnClickListener(v -> KioskTimeoutManager.getInstance().logout(false));
    }
}
