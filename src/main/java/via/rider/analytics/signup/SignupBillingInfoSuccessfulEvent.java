/*
 * Records a successful billing step in signup. Its parameters come from a chosen payment method,
 * from a JSON payload, or are set to null defaults.
 */
package via.rider.analytics.signup;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mparticle.MParticle;

import java.lang.reflect.Type;
import java.util.Map;

import via.rider.frontend.model.billing.PaymentMethodOption;
import via.rider.infra.analytics.RiderAnalyticsEvent;

public class SignupBillingInfoSuccessfulEvent extends RiderAnalyticsEvent {

    public SignupBillingInfoSuccessfulEvent() {
        super();
        putDefaults();
    }

    /**
     * Writes both keys with null values so the parameters contain them even when there is no data.
     */
    private void putDefaults() {
        getParameters().put("display_name", null);
        getParameters().put("pm_type", null);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    public SignupBillingInfoSuccessfulEvent(@Nullable PaymentMethodOption paymentTypeOption) {
        super();
        // Unlike the other constructors, a null option leaves both keys absent instead of calling
        // putDefaults.
        if (paymentTypeOption != null) {
            getParameters().put("display_name", paymentTypeOption.getName());
            getParameters().put("pm_type", paymentTypeOption.getPaymentMethodType().getServerName());
        }
    }

    public SignupBillingInfoSuccessfulEvent(@Nullable String payloadFromClevertap) {
        super();
        if (!TextUtils.isEmpty(payloadFromClevertap)) {
            // The payload is parsed as a map from event names to parameter maps, and only the
            // inner map stored under this event's name is copied in. Keys under other event names
            // are ignored, and a payload with no such entry falls back to the null defaults.
            // Malformed JSON makes Gson throw.
            Type paramsMap = new TypeToken<Map<String, Map<String, String>>>() {}.getType();
            Map<String, Map<String, String>> params = new Gson().fromJson(payloadFromClevertap, paramsMap);
            if (params != null && params.containsKey("signup_billing_info_successful")) {
                getParameters().putAll(params.get("signup_billing_info_successful"));
            } else {
                putDefaults();
            }
        } else {
            putDefaults();
        }
    }

    @Override
    public String getName() {
        return "signup_billing_info_successful";
    }
}
