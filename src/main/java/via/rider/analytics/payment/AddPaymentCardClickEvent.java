package via.rider.analytics.payment;

import android.text.TextUtils;

import com.mparticle.MParticle;

import java.util.List;

import via.rider.access.ScreenName;
import via.rider.analytics.util.UserParamsHelper;
import via.rider.frontend.model.billing.PaymentMethodOption;
import via.rider.infra.analytics.RiderAnalyticsEvent;

/**
 * Sent when the user taps to add a card; parameters are filled from the chosen option and the
 * shown list.
 */
public class AddPaymentCardClickEvent extends RiderAnalyticsEvent {
    /**
     * @param origin where the flow was started from
     * @param shownPaymentMethods The payment methods which were shown to the user
     * @param paymentMethodOption The payment method the user has selected
     * @param isScanCard whether the card is entered by scanning
     * @param screenName the screen the flow was accessed from
     */
    public AddPaymentCardClickEvent(String origin, List<PaymentMethodOption> shownPaymentMethods, PaymentMethodOption paymentMethodOption,boolean isScanCard, ScreenName screenName) {
        getParameters().put("origin", origin);
        // paymentMethodOption is dereferenced here and below, so it must not be null.
        getParameters().put("display_name", paymentMethodOption.getName());
        getParameters().put("profile_type", UserParamsHelper.getPersonaTypeName());
        // The shown methods are reported as their type ordinals joined with ", ", for example "0,
        // 2, 3".
        getParameters().put("shown_payment_methods", TextUtils.join(", ",
                UserParamsHelper.getPaymentMethodTypeOrdinals(shownPaymentMethods)));
        // The key is "InputMethod", not snake_case like the other keys; reports keep that exact
        // spelling.
        getParameters().put("InputMethod",isScanCard ? "scanCard" : "type");
        getParameters().put("pm_type", paymentMethodOption.getPaymentMethodType().getServerName());
        // screenName must not be null because its label is read directly.
        getParameters().put("access_from_screen", screenName.getLabel());
    }

    @Override
    public String getType() {
        return MParticle.EventType.Transaction.toString();
    }

    @Override
    public String getName() {
        return "addPaymentCard_click";
      }
}
