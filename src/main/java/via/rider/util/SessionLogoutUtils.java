package via.rider.util;

import android.app.Activity;
import android.content.Intent;

import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.LogoutEvent;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.RideRepository;

/**
 * Ends the rider's session on this device: drops the stored credentials, the current ride and
 * the account held in memory, then starts the app again from its launch activity.
 */
public class SessionLogoutUtils {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(SessionLogoutUtils.class);

    public static void logout(Activity activity) {
        logoutAndRestart(activity, true);
    }

    /**
     * @param animate false starts the launch activity without a transition animation.
     */
    public static void logoutAndRestart(Activity activity, boolean animate) {
        LOGGER.debug("logout: dropping session");
        // Stored data and the in-memory account are cleared before LogoutEvent is posted, so
        // listeners already see no session.
        new CredentialsRepository(activity).drop();
        new RideRepository(activity).drop();
        ViaRiderApplication.getInstance().getDataComponent().clearAccount();
        ViaRiderApplication.getInstance().getServiceComponent().post(new LogoutEvent());

        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // With no launch intent the activity just finishes and nothing is restarted.
        if (intent != null) {
            // CLEAR_TASK together with NEW_TASK removes the old back stack, so no screen of the
            // old session stays.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
        if (!animate) {
            // Called right after finish, (0, 0) turns off the exit animation.
            activity.overridePendingTransition(0, 0);
        }
    }
}
