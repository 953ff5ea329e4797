package via.rider.components;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores a second tap arriving within {@link #MIN_CLICK_INTERVAL_MS} of the
 * previous one, so a double tap acts once.
 */
public abstract class ClickListener implements View.OnClickListener {

    public static final long MIN_CLICK_INTERVAL_MS = 500;

    private long lastClickTime;

    @Override
    public final void onClick(View view) {
        // elapsedRealtime is monotonic, so a wall-clock change cannot block or double a click.
        long now = SystemClock.elapsedRealtime();
        // 0 means no click yet, so the first tap always passes.
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onClicked(view);
    }

    public abstract void onClicked(View view);
}
