/*
 * Maps an onboarding fragment to one of three exit origins, each carrying a fixed string label.
 */
package via.rider.access;

import via.rider.ViaRiderApplication;
import via.rider.activities.AbstractHomeActivity;
import via.rider.fragments.OnboardingFragment;

public enum ExitSource {
    Deeplink("deeplink"),
    Logout("logout"),
    NotAvailable("null");

    private final String label;

    ExitSource(String l) {
        label = l;
    }

    /**
     * Returns NotAvailable with no activity, Deeplink whenever the app is visible, otherwise
     * Logout only if getAppsFlyerId() is true. The cast throws if the activity isn't an
     * AbstractHomeActivity.
     */
    public static ExitSource detectOrigin(OnboardingFragment f) {
        AbstractHomeActivity activity = (AbstractHomeActivity) f.getActivity();
        if (activity == null) {
            return NotAvailable;
        }
        if (ViaRiderApplication.getInstance().isAppVisible()) {
            return Deeplink;
        } else {
            if (activity.getAppsFlyerId()) {
                return Logout;
            }
        }
        return NotAvailable;
    }

    public String getLabel() {
        return label;
    }
}
