/*
 * Builds the user-preference analytics event for the outcome of adding a payment method, in two
 * forms. The first constructor takes display name, method type, the shown-method list and the
 * input method from the selected PaymentMethodOption, and adds PayPal-only fields. The second
 * takes such values from the addPaymentCard entry of a JSON string, then writes its own fixed
 * keys. In both, a skip sets display_name and pm_type to "skip". Error, BIN and failure-source
 * strings are written only when non-empty.
 */
package via.rider.analytics.payment;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mparticle.MParticle;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import via.rider.access.ScreenName;
import via.rider.analytics.util.UserParamsHelper;
import via.rider.frontend.model.billing.PaymentMethodOption;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.infra.analytics.RiderAnalyticsEvent;

public class AddPaymentCardEvent extends RiderAnalyticsEvent {
    /**
     * @param shownPaymentMethods the payment methods that were shown to the user
     * @param personResponse the selected payment method, may be null
     * @param status the result status of adding the card
     * @param ppResult reported only for PayPal
     * @param failureSource reported only for PayPal, when not empty
     * @param isPrepaidCard reported as "Commuter Benefits" card type
     */
    public AddPaymentCardEvent(boolean skipClicked,boolean isPrepaidCard, String status, String ppResult,
                               String failureSource, String errorStr, String binNumber, String binCountry, String origin, @Nullable List<PaymentMethodOption> shownPaymentMethods,
                               @Nullable PaymentMethodOption personResponse, boolean isScanCard, ScreenName screenName, boolean isWebPayment) {
        getParameters().put("origin", origin);
        // web_pm is added only when the flag is true, so its value is always "true"; its absence
        // means false.
        if (isWebPayment)
            getParameters().put("web_pm",String.valueOf(isWebPayment));
        //When Skip was clicked add 'skip' instead of the PM type.
        if (skipClicked)
            getParameters().put("display_name","skip");
        else
            getParameters().put("display_name", personResponse != null ? personResponse.getName() : null);
        // Like display_name just above, pm_type is stored as null when skip was not clicked and
        // personResponse is null.
        if (skipClicked)
            getParameters().put("pm_type","skip");
        else
            getParameters().put("pm_type", personResponse != null ? personResponse.getPaymentMethodType().getServerName() : null);
        getParameters().put("profile_type", UserParamsHelper.getPersonaTypeName());
        // The values from getPaymentMethodTypeOrdinals for the shown methods are joined into a
        // single string, separated by a comma and a space.
        getParameters().put("shown_payment_methods", TextUtils.join(", ",
                UserParamsHelper.getPaymentMethodTypeOrdinals(shownPaymentMethods)));
        // InputMethod is left out entirely when skip was clicked.
        if (!skipClicked) getParameters().put("InputMethod",isScanCard ? "scanCard" : "type");
        getParameters().put("access_from_screen", screenName.getLabel());
        getParameters().put("cardtype",isPrepaidCard ? "Commuter Benefits" : "Non Commuter Benefits");
        getParameters().put("status", status);
        // Calling equals on PAYPAL keeps this check from dereferencing a null type. pp_result is
        // written whenever the method is PayPal, whatever its value.
        if (personResponse != null && PaymentMethodType.PAYPAL.equals(personResponse.getPaymentMethodType())) {
            getParameters().put("pp_result", ppResult);
            if (!TextUtils.isEmpty(failureSource))
                getParameters().put("failure_source", failureSource);
        }
        if (!TextUtils.isEmpty(errorStr))
            getParameters().put("error_str", errorStr);
        if (!TextUtils.isEmpty(binNumber))
            getParameters().put("binnumber", binNumber);
        if (!TextUtils.isEmpty(binCountry))
            getParameters().put("voucher_code", binCountry);



    }

    @Override
    public String getType() {
        return MParticle.EventType.UserPreference.toString();
    }

    @Override
    public String getName() {
        return "addPaymentCard";
    }

    /**
     * @param extraParams JSON whose "addPaymentCard" entry is added to the parameters
     */
    public AddPaymentCardEvent(boolean skipClicked,boolean isPrepaidCard, String status, String ppResult,
                               String failureSource, String errorStr, String binNumber, String origin,
                               ScreenName screenName, String extraParams, boolean isWebPayment) {
        getParameters().put("origin", origin);

        // Gson parses extraParams as a map of string maps, and a malformed string makes fromJson
        // throw. Only the inner map under addPaymentCard is used; other top-level entries are
        // ignored.
        if (TextUtils.isEmpty(extraParams) == false) {
            Type type = new TypeToken<Map<String, Map<String, String>>>(){}.getType();
            Map<String, Map<String, String>> gattedmap = new Gson().fromJson(extraParams, type);
            if (gattedmap != null && gattedmap.containsKey("addPaymentCard")) {
                getParameters().putAll(gattedmap.get("addPaymentCard"));
            }
        }

        // Keys written from here on come after the JSON entries, so they replace any entries with
        // the same names from extraParams. origin, written earlier, can itself be replaced by the
        // JSON.
        if (isWebPayment)
            getParameters().put("web_pm",String.valueOf(isWebPayment));
        //When Skip was clicked add 'skip' instead of the PM type.
        if (skipClicked)
            getParameters().put("display_name","skip");
        // Unlike the first constructor, display_name and pm_type are set here only on skip;
        // otherwise they come only from the JSON, if present.
        if (skipClicked)
            getParameters().put("pm_type","skip");
        getParameters().put("profile_type", UserParamsHelper.getPersonaTypeName());
        getParameters().put("access_from_screen", screenName.getLabel());
        getParameters().put("cardtype",isPrepaidCard ? "Commuter Benefits" : "Non Commuter Benefits");
        getParameters().put("status", status);
        // This constructor writes failure_source for any method type, and it never writes
        // pp_result, shown_payment_methods or InputMethod.
        if (!TextUtils.isEmpty(failureSource))
            getParameters().put("failure_source", failureSource);
        if (!TextUtils.isEmpty(errorStr))
            getParameters().put("error_str", errorStr);
        if (!TextUtils.isEmpty(binNumber))
            getParameters().put("binnumber", binNumber);
    }
}
