package via.rider.activities;

import android.os.Bundle;
import android.view.View;

import via.rider.util.ProfilePaymentUtils;

/**
 * Billing: the rider's saved payment methods, where a method is made the default, edited, removed
 * or added (with the auto-refill / auto-renew prompts a new default brings). Accepts the extras of
 * {@link BasePaymentCardActivity}.
 */
public class EditCreditCardActivity extends BasePaymentCardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating a profile is not part of managing cards.
        if (createButton != null) {
            createButton.setVisibility(View.GONE);
        }
    }

    @Override
    public ProfilePaymentUtils.ProfileFlowType getProfileFlowType() {
        return profileFlowType;
    }

    @Override
    public boolean isSingleSelection() {
        // Only one payment method can be chosen at a time on this screen.
        return true;
    }

    @Override
    public void onCardsLoaded() {
        // The list shows the methods as loaded; nothing else to update.
    }

    @Override
    public void selectPaymentMethod(long id) {
        // This only records the chosen id; no request is sent from here.
        pendingPaymentMethodId = id;
    }
}
