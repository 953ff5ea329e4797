/*
 * Links the signed-in rider to the mParticle SDK. loginToMParticle sends an identity login with an
 * email and customer id, starts another login after a failure while loginRetriesRemaining allows
 * it, and records a login_success custom event. updateUserAttributes copies the payment method
 * type, persona type and subscription status onto the current mParticle user. The retry budget is
 * static and shared by every login call.
 */
package via.rider.util;

import com.mparticle.MParticle;
import com.mparticle.identity.IdentityApiRequest;
import com.mparticle.identity.MParticleUser;

import java.util.HashMap;

import via.rider.ViaRiderApplication;
import via.rider.bus.AppConfig;
import via.rider.frontend.account.RiderAccountInfo;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.SignupSource;

public class MParticleIdentity {

    private static final ViaLogger logger = ViaLogger.getLogger(MParticleIdentity.class);
    /**
     * Retry budget for failed logins; a failure spends one and a success restores it to 1.
     */
    private static int loginRetriesRemaining = 1;

    public static void loginToMParticle(SignupSource signupSource, String svm, String userId) {

        // svm is sent as the email identity and userId as the customer id.
        IdentityApiRequest identityRequest = IdentityApiRequest.withEmptyUser()
                .email(svm)
                .customerId(String.valueOf(userId))
                .build();

        MParticle mParticleInstance = MParticle.getInstance();
        if (mParticleInstance != null) {
            mParticleInstance.Identity().login(identityRequest)
                    .addFailureListener(response -> {
                        // Another login is started only while the budget is positive, and the
                        // budget is lowered after that call returns.
                        if (loginRetriesRemaining > 0) {
                            loginToMParticle(signupSource, svm, userId);
                            loginRetriesRemaining--;
                        }
                        logger.error("loginToMParticle() onFailure() Identity Error" + response.toString());
                    })
                    .addSuccessListener(result -> {
                        MParticleUser mParticleUser = result.getUser();
                        logger.debug("loginToMParticle() onSuccess() user: " + mParticleUser);
                        loginRetriesRemaining = 1;
                    });
        } else {
            ViaRiderApplication.getInstance().getExceptionHandlerWrapper().logMessage("MParticle instance is null in MPArticle login");
            logger.error("MParticle instance is null");
        }

        // The event is logged on every call whatever the login outcome, even when there is no
        // MParticle instance, so a retry logs it again. The source is "kiosk" in kiosk mode and
        // "NULL" otherwise.
        EventsLogger.logCustomProperty("login_success", MParticle.EventType.Other, new HashMap<String, String>() {
            {
                put("login_type", signupSource.getValue());
                put("source", AppConfig.KioskConfig.isKioskModeEnabled() ? "kiosk" : "NULL");
            }
        });

    }

    /**
     * Sets default_pm_type (with "" as the fallback), profile_type from the active persona, and
     * active_viapass as Y when the account has an active subscription, otherwise N. Nothing is set
     * when no current mParticle user resolves.
     */
    public static void updateUserAttributes() {
        MParticleUser mParticleUser = ObjectUtils.resolveOrNull(() -> MParticle.getInstance().Identity().getCurrentUser());
        if (mParticleUser != null) {
            RiderAccountInfo riderAccountInfo = ViaRiderApplication.getInstance().getDataComponent().getAccountRepository().getRiderAccount();
            String defaultPaymentMethodType = ObjectUtils.resolveOrElse(() -> ProfilePaymentUtils.getActivePaymentMethod().getPaymentMethod().getServerName(), "");
            String profileType = ProfilePaymentUtils.getActivePersona2().getPersonaType().name();
            boolean activeViaPass = ((riderAccountInfo != null) && (riderAccountInfo.getActiveSubscription() != null));
            mParticleUser.setUserAttribute("default_pm_type", defaultPaymentMethodType);
            mParticleUser.setUserAttribute("profile_type", profileType);
            mParticleUser.setUserAttribute("active_viapass", activeViaPass ? "Y" : "N");
        }
    }

}
