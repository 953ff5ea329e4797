/*
 * Records the billing step of signup: whether the promo code flow was shown, the billing
 * requirement level, and which payment methods were offered.
 */
package via.rider.analytics.signup;

import android.text.TextUtils;

import com.mparticle.MParticle;

import java.util.List;

import via.rider.analytics.util.UserParamsHelper;
import via.rider.frontend.model.billing.PaymentMethodOption;
import via.rider.frontend.model.billing.RequirementLevel;
import via.rider.infra.analytics.RiderAnalyticsEvent;

public class SignUpRiderBillingInfoEvent extends RiderAnalyticsEvent {

    public SignUpRiderBillingInfoEvent(boolean isPromoFlowShown, RequirementLevel requirementLevel, List<PaymentMethodOption> shownPaymentMethods) {
        super();
        getParameters().put("is_promocode_shown", (isPromoFlowShown ? "yes" : "no"));
        // The level is sent as its enum ordinal, so reordering the RequirementLevel constants
        // changes the reported value. A null level throws.
        getParameters().put("billing_type", String.valueOf(requirementLevel.ordinal()));
        // The offered methods become their type ordinals joined by a comma and a space, so
        // ordinals 0 and 2 are sent as 0, 2.
        getParameters().put("shown_payment_methods", TextUtils.join(", ", UserParamsHelper.getPaymentMethodTypeOrdinals(shownPaymentMethods)));
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "sign_up_rider_billing_info";
    }
}
