/*
 * Wraps the navigation drawer at the start edge. Every constructor gives it a colorPrimary status
 * bar background. Helpers query, toggle and lock the drawer, with an optional block on toggling
 * while kiosk mode is enabled.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import dc.micro_transit.R;

import via.rider.bus.AppConfig.KioskConfig;

public class ViaDrawerLayout extends DrawerLayout {

    public ViaDrawerLayout(@NonNull Context context) {
        super(context);
        initStatusBar();
    }

    public ViaDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initStatusBar();
    }

    public ViaDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStatusBar();
    }

    private void initStatusBar() {
        setStatusBarBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    public boolean isMenuOpen() {
        return this.isDrawerOpen(Gravity.START);
    }

    public void toggleDrawer(boolean avoidOpeningDuringKiosk) {
        // With the flag false, the drawer toggles even in kiosk mode; with it true in kiosk mode,
        // an open drawer is not closed either.
        if (avoidOpeningDuringKiosk && KioskConfig.isKioskModeEnabled()) return;

        if (isMenuOpen()) {
            closeDrawer(Gravity.START);
        } else {
            openDrawer(Gravity.START);
        }
    }

    public void setDrawerEnabled(boolean isEnabled) {
        // Disabling locks the drawer closed, so it cannot be opened by a swipe.
        setDrawerLockMode(!isEnabled ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_UNLOCKED);
    }
}
