/*
 * Base for screens that show a profile-and-payment strip. It wires two click handlers into a
 * ProfilePaymentView, and each handler first checks connectivity and shows a connection dialog
 * when offline. Switching profile sends a PaymentMethodsRequest for the alternate persona, saves
 * the returned personas, redraws the strip and tells the subclass the new persona type. Redrawing
 * binds the view through ProfilePaymentUtils, hides the view when payment is not allowed, and
 * shows either the card icon or an add-payment prompt. Subclasses supply the screen name, whether
 * the switcher is enabled, and how to react to payment visibility and persona changes.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import dc.micro_transit.R;

import via.rider.access.ScreenName;
import via.rider.bus.HeartBeatManager;
import via.rider.dialog.AnnouncementDialog2;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.model.billing.StoredPaymentMethod;
import via.rider.frontend.model.persona.Persona;
import via.rider.frontend.model.persona.PersonaType;
import via.rider.frontend.request.PaymentMethodsRequest;
import via.rider.frontend.response.AddCreditCardResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.util.DialogUtils;
import via.rider.util.ProfilePaymentUtils;

public abstract class BaseProfileActivity extends RiderBaseActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(BaseProfileActivity.class);
    /**
     * Opens the payment-method screen only when the device is online; offline taps get the
     * connection dialog instead.
     */
    private View.OnClickListener paymentMethodClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!ConnectivityUtils.isConnected(BaseProfileActivity.this)) {
                DialogUtils.showConnectionDialog(BaseProfileActivity.this);
            } else {
                launchPaymentMethodChange();
            }
        }
    };
    /**
     * Uses the same connectivity gate as the payment listener, but starts the persona switch
     * instead.
     */
    private View.OnClickListener profileSelectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ConnectivityUtils.isConnected(BaseProfileActivity.this)) {
                DialogUtils.showConnectionDialog(BaseProfileActivity.this);
            } else {
                switchPersona();
            }
        }
    };
    /**
     * Bound in onCreate from the layout, so every subclass layout must contain
     * R.id.profilePaymentView or the listener setup right after it fails.
     */
    protected ProfilePaymentView profilePaymentView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult()");

        // Request code 14 with RESULT_OK is the return from the edit-payment-methods flow, and the
        // card response's message is shown only when that extra is present. The super call then
        // runs for every result, so RiderBaseActivity can still route card scan results.
        if (requestCode == 14 && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")) {
                AddCreditCardResponse response = (AddCreditCardResponse) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD");
                DialogUtils.showAlert(this, response.getMessage());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profilePaymentView = findViewById(R.id.profilePaymentView);
        findViewById(R.id.paymentView);
        // Listeners come from the overridable getters, so a subclass can replace either click
        // behaviour without touching this wiring.
        profilePaymentView.setProfileSelectionClickListener(getProfileSelectionClickListener());
        profilePaymentView.setPaymentMethodClickListener(getPaymentMethodClickListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The strip is redrawn on every resume, but only with an active persona and an enabled
        // switcher; refreshCreditCardView reads fields of the active persona, so this check keeps
        // it from running without one.
        if (ProfilePaymentUtils.getActivePersona2() != null && isProfileSwitcherEnabled()) {
            refreshProfileView();
        }
    }

    protected void showAnnouncement(Announcement announcement) {
        // Shows the billing announcement with the skip-billing-purchase action, no extra listener
        // (null) and this screen's progress layout.
        DialogUtils.showBillingAnnouncement(this, announcement, AnnouncementDialog2.BillingAction.SKIP_BILLING_PURCHASE, null, findViewById(R.id.progress_layout));
    }

    protected abstract boolean isProfileSwitcherEnabled();

    /**
     * Defaults to true; refreshProfileView passes it as the last flag to
     * bindProfileViewWithOptions, so a subclass overrides this to change that flag.
     */
    protected boolean shouldShowPaymentMethod() {
        return true;
    }

    @NonNull
    protected View.OnClickListener getPaymentMethodClickListener() {
        return paymentMethodClickListener;
    }

    @NonNull
    protected View.OnClickListener getProfileSelectionClickListener() {
        return profileSelectionClickListener;
    }

    /**
     * Does nothing when there is no alternate persona. Otherwise it shows progress, logs the
     * switch with the current ride status, and requests payment methods under the alternate
     * persona's id. The stored personas change only when the response is saved, so a failure
     * touches nothing but the progress indicator.
     */
    public void switchPersona() {
        Persona activePersona = ProfilePaymentUtils.getActivePersona2();
        Persona alternatePersona = ProfilePaymentUtils.getAlternatePersona();
        if (alternatePersona != null) {
            profilePaymentView.setProgressVisible(true);
            ProfilePaymentUtils.logProfileSwitch(activePersona, alternatePersona, getScreenName(), HeartBeatManager.getInstance().getCurrentRideStatus());
            //Change personaId
            new PaymentMethodsRequest(getCredentials(), getCityId(), getClientDetails(), alternatePersona.getPersonaId()
                    , paymentMethodsResponse -> {

                        // Progress is hidden first, then the saved personas drive
                        // refreshProfileView, and only after that is the subclass told which
                        // persona type is selected.
                        profilePaymentView.setProgressVisible(false);
                        ProfilePaymentUtils.savePersonas(paymentMethodsResponse);
                        refreshProfileView();
                        setPersonaSelected(alternatePersona.getPersonaType());

                    }, error -> {

                        // Rethrowing lets the catch blocks sort the failure by type: auth errors
                        // go to AuthErrorHandler, and other API errors go to the generic API error
                        // display.
                        profilePaymentView.setProgressVisible(false);
                        try {
                            throw error;
                        } catch (AuthError e) {
                            AuthErrorHandler.handleAuthError(this, e);
                        } catch (APIError e) {
                            showApiError(error, null);
                        }
                    })
                    .send();
        }
    }

    /**
     * Opens the add-payment-method screen for this screen name; the false flag and the progress
     * layout go straight through to ProfilePaymentUtils.
     */
    public void launchPaymentMethodChange() {
        ProfilePaymentUtils.openAddPaymentMethodScreen(this, getScreenName(), false, findViewById(R.id.progress_layout));
    }

    public void refreshProfileView() {
        // bindProfileViewWithOptions both fills the view and reports whether payment is allowed.
        // That result sets the view's visibility and is also forwarded to the subclass. GONE
        // rather than INVISIBLE means the hidden strip takes no layout space.
        boolean isPaymentAllowed = ProfilePaymentUtils.bindProfileViewWithOptions(this, profilePaymentView, false, true, false, shouldShowPaymentMethod());
        profilePaymentView.setVisibility(isPaymentAllowed ? View.VISIBLE : View.GONE);
        setPaymentMethodShown(isPaymentAllowed);
        refreshCreditCardView();
    }

    protected abstract void setPaymentMethodShown(boolean isPaymentAllowed);

    /**
     * When the active persona's default payment method id finds no stored method, the card row
     * shows the add-payment-method text, hides the icon and updates card visibility. Otherwise
     * only the icon is made visible.
     */
    private void refreshCreditCardView() {
        Persona activePersona = ProfilePaymentUtils.getActivePersona2();
        StoredPaymentMethod activePaymentMethod = ProfilePaymentUtils.getPaymentMethodById(activePersona.getDefaultPaymentMethodId());

        if (activePaymentMethod == null) {
            profilePaymentView.setCreditCardName(getString(R.string.add_payment_method));
            profilePaymentView.setCreditCardIconVisibility(View.GONE);
            profilePaymentView.updateCardVisibility(false, true);
        } else {
            profilePaymentView.setCreditCardIconVisibility(View.VISIBLE);
        }
    }

    /**
     * Called after a successful persona switch with the type of the persona that was switched to.
     */
    public abstract void setPersonaSelected(PersonaType personaType);

    protected abstract ScreenName getScreenName();
}
