/*
 * Callback for the sign-up failure announcement: a tap on its call to action logs a navigation
 * event, and a dismiss does nothing. The constructor keeps no reference to the activity.
 */
package via.rider.activities;

import com.mparticle.MParticle;

import via.rider.dialog.AnnouncementDialog2;
import via.rider.infra.analytics.EventsLogger;

class SignUpFailureListener implements AnnouncementDialog2.AnnouncementCallback {
    SignUpFailureListener(SignUpActivity signUpActivity) {}

    @Override
    public void onFailureCta() {
        EventsLogger.logCustomEvent(
                "signup_rider_info_failure_cta_click",
                MParticle.EventType.Navigation);
    }

    @Override
    public void onFailureDismiss() {}
}
