package via.rider.fragments;

import com.bumptech.glide.Glide;

import via.rider.ViaRiderApplication;

/**
 * Restarts the app-wide image loads of menu icons that are not yet complete or that failed (e.g.
 * while the app was in the background or offline), so backend icons show once loading is
 * possible again.
 */
public class MenuIconRefresher {

    private static final MenuIconRefresher INSTANCE = new MenuIconRefresher();

    public static MenuIconRefresher getInstance() {
        return INSTANCE;
    }

    private MenuIconRefresher() {
    }

    public void refresh() {
        // Resumes only while Data Saver allows loading and the device is online; otherwise loads
        // stay paused until the next call.
        if (ImageLoadPolicy.getInstance().isEnabled() && ImageLoadPolicy.getInstance().isAllowed()) {
            Glide.with(ViaRiderApplication.getInstance()).resumeRequests();
        }
    }
}
