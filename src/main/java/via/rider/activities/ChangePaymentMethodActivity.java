/*
 * A single-selection payment-method screen that either creates a new profile or shows an existing
 * profile's method. It relies on state from BasePaymentCardActivity: profileFlowType,
 * accessFromScreen, pendingPaymentMethodId, createButton and progressLayout. In new-profile flows,
 * the create button is shown and enabled once a method is selected. A click with an email and a
 * selection sends a CreateProfileRequest with the email, method id and persona type. Success
 * returns RESULT_OK with the same announcement and persona id extras AddProfileActivity uses. A
 * personal profile opened from a ride screen also shows ride credit and pass items.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.forter.mobile.fortersdk.models.TrackType;

import com.mparticle.MParticle;

import dc.micro_transit.R;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTextView;
import via.rider.components.PaymentMethodItem;
import via.rider.frontend.model.persona.Persona;
import via.rider.frontend.model.persona.PersonaType;
import via.rider.frontend.account.RiderAccountInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.CreateProfileRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.AddCreditCardResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.access.ScreenName;
import via.rider.bus.AccountManager;
import via.rider.util.DialogUtils;
import via.rider.util.AnalyticsTracker;
import via.rider.util.ProfilePaymentUtils;

public class ChangePaymentMethodActivity extends BasePaymentCardActivity {

    private CustomTextView titleView;
    private CustomTextView descriptionView;
    private View newProfileHeader;
    private PaymentMethodItem rideCreditItem;
    private PaymentMethodItem viaPassItem;
    private String profileEmail;

    @Override
    public boolean isSingleSelection() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManager dataComponent = ViaRiderApplication.getInstance().getDataComponent();
        titleView = findViewById(R.id.edit_cc_toolbar_title);
        descriptionView = findViewById(R.id.tvPaymentMethodsDescription);
        newProfileHeader = findViewById(R.id.llNewProfileHeader);
        rideCreditItem = findViewById(R.id.ride_credit_button);
        viaPassItem = findViewById(R.id.via_pass_button);
        viaPassItem.setTitle(getString(R.string.viapass_title, dataComponent.getBuySubscriptionMenuName()));

        // The title is profile_new_title in new-profile flows and the persona type's own text
        // otherwise. Without a flow type, the title, description and create button are left as the
        // layout defines them.
        if (profileFlowType != null) {
            titleView.setText(getString((ProfilePaymentUtils.isNewProfileFlow(profileFlowType) ?
                    R.string.profile_new_title : profileFlowType.getPersonaType2().getTextId())));
            if (ProfilePaymentUtils.isNewProfileFlow(profileFlowType) && createButton != null) {
                createButton.setVisibility(View.VISIBLE);
                createButton.setOnClickListener(v -> {
                    // -1 means no payment method selected. Without both an email and a selection,
                    // the click does nothing.
                    if (!TextUtils.isEmpty(profileEmail) && pendingPaymentMethodId != -1) {
                        showAutoRefillPrompt();
                    }
                });
            }
            descriptionView.setText(getString(profileFlowType.getTextId2()));
        }

        // The email normally comes from AddProfileActivity's paid-billing path. Reading it after
        // the click listener is set works because the listener only reads the field when clicked.
        if (getIntent().hasExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_EMAIL_EXTRA")) {
            profileEmail = getIntent().getStringExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_EMAIL_EXTRA");
        }

        // Ride credit and pass items are shown only for a personal profile opened from a ride flow.
        if (profileFlowType != null
                && profileFlowType.getPersonaType2().equals(PersonaType.PERSONAL)
                && showAutoRenewPrompt()) {
            fetchCbBins();
        } else {
            findViewById(R.id.viaPaymentMethods).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onProfileLoaded(AccountResponse accountResponse) {
        super.onProfileLoaded(accountResponse);
        // The header appears only for new-profile flows, and only once an account response has
        // arrived; a null response leaves it unchanged.
        if (accountResponse != null) {
            newProfileHeader.setVisibility(ProfilePaymentUtils.isNewProfileFlow(profileFlowType) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns true only for the five ride-flow screens listed, based solely on where the screen
     * was opened from.
     */
    private boolean showAutoRenewPrompt() {
        return accessFromScreen == ScreenName.SetPickup || accessFromScreen == ScreenName.SetDropoff ||
                accessFromScreen == ScreenName.WaitForRide || accessFromScreen == ScreenName.InRide ||
                accessFromScreen == ScreenName.Proposal;
    }

    /**
     * Fills the items from the cached account response without a request. The pass item is hidden
     * when there is no active subscription. Each item opens its own detail screen.
     */
    private void fetchCbBins() {
        AccountManager accountProvider = ViaRiderApplication.getInstance().getDataComponent();
        RiderAccountInfo riderAccount = accountProvider.getAccountRepository().getAccountResponse().getRiderAccount();
        rideCreditItem.setTitle(R.string.ride_credit_balance);
        rideCreditItem.setText(riderAccount.getAccountBalance().getBalanceWithoutPassAsString());
        if(riderAccount.getActiveSubscription() != null){
            viaPassItem.setText(riderAccount.getActiveSubscription().getShortExpirationTerm());
        } else {
            viaPassItem.setVisibility(View.GONE);
        }

        rideCreditItem.setOnClickListener(view -> startActivity(new Intent(this, RideCreditActivity.class)));
        viaPassItem.setOnClickListener(view -> startActivity(new Intent(this, ViaPassActivity.class)));
    }

    /**
     * Connectivity is checked before the flow type, so offline users see the connection dialog
     * even without a flow type. A null flow type returns before the overlay is shown, so nothing
     * is left on screen.
     */
    public void showAutoRefillPrompt() {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this);
            return;
        }

        if (profileFlowType == null) return;
        AnalyticsTracker.trackEvent(TrackType.TAP, "NEW_PROFILE_IN_ACCOUNT");
        progressLayout.setVisibility(View.VISIBLE);
        Persona profile = new Persona(null, profileEmail, pendingPaymentMethodId, profileFlowType.getPersonaType2(), null, null);
        // The persona carries the email, the selected method id and the flow's persona type. The
        // success and error handling match AddProfileActivity, so callers get identical results.
        new CreateProfileRequest(getRequestIdentity(), profile, getClientDetails(),getCityId(),
                response -> {
            progressLayout.setVisibility(View.GONE);
            ViaRiderApplication.getInstance().getDataComponent().updatePersonas(response.getPersonas());
            EventsLogger.logCustomProperty("add_profile_success", MParticle.EventType.Other,
                    new BusinessProfileTypeMap(this));

            Intent data = new Intent();
            if (response.getAnnouncement() != null) {
                data.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA", response.getAnnouncement());
            }
            if (response.getNewPersonaId() != null) {
                data.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA", response.getNewPersonaId());
            }
            setResult(RESULT_OK, data);
            finish();
        }, error -> {
            EventsLogger.logCustomProperty("add_profile_failure", MParticle.EventType.Other,
                   new ProfileTypeParams(this));
            progressLayout.setVisibility(View.GONE);
            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handleAuthError(this, authError);
            } catch (APIError apiError) {
                showApiError(error, null);
            }
        }).send();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.edit_payment_method_activity;
    }

    @Override
    public ProfilePaymentUtils.ProfileFlowType getProfileFlowType() {
        return profileFlowType;
    }

    @Override
    public void selectPaymentMethod(long pendingPaymentMethodId) {
        this.pendingPaymentMethodId = pendingPaymentMethodId;
        if (pendingPaymentMethodId != -1 && createButton != null) {
            createButton.setEnabled(true);
        }
    }

    @Override
    protected void onEditCardResult(Intent data, AddCreditCardResponse response) {
        super.onEditCardResult(data, response);
        // For the two new business-profile flows, a newly added card with details becomes the
        // default via onDefaultCardChanged. Edits of existing cards are excluded by the IS_EDIT
        // extra.
        if ((profileFlowType == ProfilePaymentUtils.ProfileFlowType.NEW_SELF_BUSINESS_PROFILE ||
                profileFlowType == ProfilePaymentUtils.ProfileFlowType.NEW_CORPORATE_BUSINESS_PROFILE)
                && !data.getBooleanExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT", false)
                && response.getPaymentMethodDetails() != null) {
            onDefaultCardChanged(response.getPaymentMethodDetails());
        }
    }

    @Override
    public void onPromoCodesRequested() {
        launchActivity(new Intent(this, PromoCodesActivity.class));
    }

    @Override
    public void onCardsLoaded() {
        // no op
    }
}
