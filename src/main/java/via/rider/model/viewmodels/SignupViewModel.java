/*
 * Applies a successful signup response. It stores the new user's id and auth token, makes sure a
 * help-info record exists and saves an optional selected photo. It records the login email and the
 * IDM flag, then identifies the user to mParticle and, when enabled in AppConfig, to AppsFlyer and
 * Leanplum. It ends by requesting feature toggles with the passed credentials. The response's
 * WhoAmI and rider contact are read without null checks, so a partial response throws partway
 * through.
 */
package via.rider.model.viewmodels;

import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import com.appsflyer.AppsFlyerLib;
import com.leanplum.Leanplum;

import via.rider.ViaRiderApplication;
import via.rider.analytics.preference.WavToggleEvent;
import via.rider.bus.AppConfig;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.response.AccountInfoResponse;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.SignupSource;
import via.rider.model.UserHelpInfo;
import via.rider.model.UserPhoto;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.UserPhotoRepository;
import via.rider.util.MParticleIdentity;

public class SignupViewModel extends ViewModel {
    public void handleSignupResponse(
            AccountInfoResponse accountInfoResponse,
            CredentialsRepository credentialsRepo,
            UserHelpInfoRepository userHelpInfoRepository,
            LoginEmailRepository loginEmailRepo,
            Intent i,
            ViaLogger logger,
            UserPhotoRepository userPhotoRepository,
            Credentials credentials,
            Long lastViewedConvoId,
            String activityName) {
        // save the credentials for future use
        credentialsRepo.saveCredentials(accountInfoResponse.getWhoAmI().getId(), accountInfoResponse.getWhoAmI().getAuthToken());

        // The help-info record is created only when none exists for this id, starting with help
        // not yet shown; an existing record is left as it is.
        UserHelpInfo userHelpInfo = userHelpInfoRepository.getUserHelpInfoById(accountInfoResponse.getWhoAmI().getId());
        if (userHelpInfo == null) {
            userHelpInfo = new UserHelpInfo(accountInfoResponse.getWhoAmI().getId());
            userHelpInfo.setHelpShown(false);
            userHelpInfoRepository.add(userHelpInfo);
        }
        String uriString = i.getStringExtra("selected_image");
        // TextUtils.isEmpty is true for a missing extra as well as an empty one, and in both cases
        // no photo is stored.
        if (!TextUtils.isEmpty(uriString)) {
            UserPhoto userPhotoModel = new UserPhoto(accountInfoResponse.getWhoAmI().getId(), uriString);
            userPhotoRepository.add(userPhotoModel);
        }

        // Save the login information
        final boolean isIdmLogin = i.getBooleanExtra("is_idm_login_extra", false);
        // The IDM flag defaults to false when the intent has no is_idm_login_extra.
        loginEmailRepo.setIsIdmLogin(isIdmLogin);
        loginEmailRepo.save(accountInfoResponse.getRiderAccount().getRiderProfile().getContact().getEmail());
        // The user id is passed as a string, and the email is read from the same nested contact as
        // the line above.
        MParticleIdentity.loginToMParticle(
                SignupSource.SIGNUP,
                accountInfoResponse.getRiderAccount().getRiderProfile().getContact().getEmail(),
                accountInfoResponse.getWhoAmI().getId().toString());

        // Third-party user ids are set only for the frameworks that AppConfig enables.
        if (AppConfig.FrameworksConfig.isAppsFlyerEnabled()) {
            AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(accountInfoResponse.getWhoAmI().getId()));
        }
        if (AppConfig.FrameworksConfig.isLeanplumEnabled()) {
            Leanplum.setUserId(String.valueOf(accountInfoResponse.getWhoAmI().getId()));
            logger.debug("onCreateAccountResponse() Leanplum.setUserId(" + accountInfoResponse.getWhoAmI().getId() + ")");
            Leanplum.forceContentUpdate();
        }
        logger.debug("Signup: OnCreateAccountResponse, Start MapActivity");
        // This call runs whatever the Leanplum flag says, so with Leanplum enabled the content
        // update is requested twice.
        Leanplum.forceContentUpdate();

        // The WAV toggle event is tracked only when the response carries a non-empty WAV message.
        boolean showWavMessage = !TextUtils.isEmpty(accountInfoResponse.getWavMessage());
        if (showWavMessage) {
            RiderAnalytics.trackEvent(new WavToggleEvent(true, true));
        }

        logger.debug("Signup: make async FTs request after adding PM");
        final ViaRiderApplication mApplication = ViaRiderApplication.getInstance();
        // Requested last, after all identities are set, with the caller's credentials and last
        // viewed conversation id.
        mApplication.requestFeatureToggles(credentials, lastViewedConvoId);
    }
}
