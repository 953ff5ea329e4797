/*
 * Describes a deep-linking registration failure as an analytics event named
 * BranchRegisterDeeplinkingFailure with type Other, storing the error domain, description and code
 * as parameters.
 */
package via.rider.infra.analytics.events.deeplinking;

import android.text.TextUtils;

import com.mparticle.MParticle;

import java.util.HashMap;

import via.rider.infra.InfraConsts;
import via.rider.infra.analytics.RiderAnalyticsEvent;

public class DeepLinkingFailureAnalyticsEvent extends RiderAnalyticsEvent {

    public DeepLinkingFailureAnalyticsEvent(String errorDomain, String errorCode, String errorDescription) {
        HashMap<String, String> params = getParameters();

        // Empty or null values are left out rather than stored; for example, domain "net", code ""
        // and description null yield only {errordomain=net}.
        if (!TextUtils.isEmpty(errorDomain)) {
            params.put(InfraConsts.MPARTICLE_PARAM_FAILURE_ERROR_DOMAIN, errorDomain);
        }

        if (!TextUtils.isEmpty(errorDescription)) {
            params.put(InfraConsts.MPARTICLE_PARAM_FAILURE_ERROR_DESCRIPTION, errorDescription);
        }

        if (!TextUtils.isEmpty(errorCode)) {
            params.put(InfraConsts.MPARTICLE_PARAM_FAILURE_ERROR_CODE, errorCode);
        }
    }

    @Override
    public String getName() {
        return InfraConsts.MPARTICLE_EVENT_BRANCH_REGISTER_DEEPLINKING_FAILURE;
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }
}
