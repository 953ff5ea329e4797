/*
 * Turns rider state into strings for analytics. One method gives the active persona's type as a
 * label; the other gives a list of payment method types as their enum ordinals in text form.
 */
package via.rider.analytics.util;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.model.billing.PaymentMethodOption;
import via.rider.frontend.model.persona.Persona;
import via.rider.frontend.model.persona.PersonaType;
import via.rider.util.ProfilePaymentUtils;

public class UserParamsHelper {

    public static String getPersonaTypeName() {
        Persona activePersona = ProfilePaymentUtils.getActivePersona2();
        // With no active persona the label is "N/A". Any type other than PERSONAL is reported as
        // "Business".
        if (activePersona == null) return "N/A";
        return activePersona.getPersonaType() == PersonaType.PERSONAL ? "Personal" : "Business";
    }

    public static List<String> getPaymentMethodTypeOrdinals(@Nullable List<PaymentMethodOption> paymentOptions) {
        List<String> listTypesOrdinal = new ArrayList<>();
        // A null list gives an empty list, not null, so callers can loop over the result directly.
        if (paymentOptions != null) {
            for (PaymentMethodOption pmo : paymentOptions) {
                // Ordinals follow the order of the enum's declaration: the first declared type
                // gives "0". Reordering that enum changes the logged values.
                listTypesOrdinal.add(String.valueOf(pmo.getPaymentMethodType().ordinal()));
            }
        }
        return listTypesOrdinal;
    }
}
