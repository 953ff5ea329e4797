/*
 * A parameterless click event; only its name is overridden, so the base class's type applies.
 */
package via.rider.analytics.payment;

import via.rider.infra.analytics.RiderAnalyticsEvent;

public class ScanCreditCardClickEvent extends RiderAnalyticsEvent {

    @Override
    public String getName() {
        return "scan_credit_card_click";
    }
}
