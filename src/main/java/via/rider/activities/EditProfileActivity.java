/*
 * Shows one persona's title and e-mail above the payment-card list of BasePaymentCardActivity and
 * records a chosen card as the pending selection. When the default card changes, it logs the
 * success event and sets RESULT_OK. A non-personal persona can be removed: after a yes in the
 * confirmation dialog and a connectivity check, a DeletePersonaRequest is sent, then the account
 * is fetched again and stored before the screen closes. Errors from the delete go to the auth
 * handler or an error dialog and leave the screen open.
 */
package via.rider.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mparticle.MParticle;

import dc.micro_transit.R;

import via.rider.ViaRiderApplication;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.model.billing.StoredPaymentMethod;
import via.rider.frontend.model.persona.PersonaType;
import via.rider.frontend.request.DeletePersonaRequest;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.util.DialogUtils;
import via.rider.util.ProfilePaymentUtils;

/**
 * A profile opened from the account screen: its e-mail and payment methods, where the chosen one
 * becomes the profile's default; a business profile can also be removed. Takes the extras of
 * {@link BasePaymentCardActivity} (flow type, persona, source screen).
 */
public class EditProfileActivity extends BasePaymentCardActivity {

    @Override
    public int getLayoutRes() {
        return R.layout.edit_profile_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleView = findViewById(R.id.tvScreenTitle);
        TextView emailView = findViewById(R.id.tvProfileEmail);
        View removeButton = findViewById(R.id.btnRemoveProfile);

        // personaInfo comes from the base class and can be null; then the title keeps its layout
        // text and the e-mail row is hidden.
        if (personaInfo != null) {
            titleView.setText(getString(personaInfo.getPersonaType().getTextId()));
            emailView.setText(personaInfo.getEmail());
            // TextUtils.isEmpty covers both null and "", so either hides the row instead of
            // leaving a blank line.
            emailView.setVisibility(TextUtils.isEmpty(personaInfo.getEmail()) ? View.GONE : View.VISIBLE);
        } else {
            emailView.setVisibility(View.GONE);
        }
        // The personal profile stays; business profiles can be removed.
        boolean removable = personaInfo != null && personaInfo.getPersonaType() != PersonaType.PERSONAL;
        // removable is false for a null persona, so removeProfile, which reads
        // personaInfo.getPersonaId(), is reachable only from a visible button.
        removeButton.setVisibility(removable ? View.VISIBLE : View.GONE);
        // Only the yes choice calls removeProfile; no has no listener and does nothing beyond the
        // dialog's own handling.
        removeButton.setOnClickListener(v -> DialogUtils.showAlert(this,
                getString(R.string.edit_profile_remove_confirmation),
                getString(via.rider.infra.R.string.yes), (dialog, which) -> removeProfile(),
                getString(via.rider.infra.R.string.no), null, false));
        // The methods are loaded once the location client answers (BasePaymentCardActivity).
    }

    @Override
    public ProfilePaymentUtils.ProfileFlowType getProfileFlowType() {
        return profileFlowType;
    }

    @Override
    public boolean isSingleSelection() {
        return true;
    }

    @Override
    public void onCardsLoaded() {
        // The list shows the profile's methods as loaded; nothing else to update.
    }

    @Override
    public void selectPaymentMethod(long id) {
        // Only records the id in pendingPaymentMethodId; no request is sent from here.
        pendingPaymentMethodId = id;
    }

    @Override
    protected void onDefaultCardChanged(StoredPaymentMethod storedPaymentMethod) {
        // The base class's handling runs first, then the event is logged and RESULT_OK set;
        // setResult does not finish, so the screen stays open.
        super.onDefaultCardChanged(storedPaymentMethod);
        EventsLogger.logCustomProperty("edit_profile_success", MParticle.EventType.Other, new EditProfileParams(this));
        setResult(RESULT_OK);
    }

    private void removeProfile() {
        // Checked before the progress overlay is shown, so an offline tap only shows the
        // connection dialog.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this);
            return;
        }
        progressLayout.setVisibility(View.VISIBLE);
        new DeletePersonaRequest(getCredentials(), getCityId(), createRequestHeaders(), personaInfo.getPersonaId(),
                response -> {
                    EventsLogger.logCustomProperty("remove_profile_success", MParticle.EventType.Other, new EditProfileParams(this));
                    // The profile list is read again, with the removed profile gone.
                    fetchAccount(account -> {
                        ViaRiderApplication.getInstance().getDataComponent().updateAccount(account);
                        progressLayout.setVisibility(View.GONE);
                        setResult(RESULT_OK);
                        finish();
                    }, error -> {
                        progressLayout.setVisibility(View.GONE);
                        setResult(RESULT_OK);
                        finish();
                    }, new RequestFailureInvestigation(getClass(), "removeProfile"));
                },
                error -> {
                    EventsLogger.logCustomProperty("remove_profile_failure", MParticle.EventType.Other, new EditProfileErrorParams(this, error));
                    progressLayout.setVisibility(View.GONE);
                    // Auth errors go to AuthErrorHandler and everything else to a generic dialog;
                    // in both cases the screen stays open for another try.
                    if (error instanceof AuthError) {
                        AuthErrorHandler.handleAuthError(this, (AuthError) error);
                    } else {
                        showErrorDialog(error, null);
                    }
                }).send();
    }
}
