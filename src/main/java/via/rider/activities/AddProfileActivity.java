/*
 * Collects an email for a new self-paid business profile and then creates that profile, either
 * here or through the payment-method screen. Next is enabled only while the trimmed email is
 * non-empty. A click shows the progress overlay and saves the email. On success, an account with a
 * paid billing type is sent to ChangePaymentMethodActivity to pick a card. Any other account gets
 * the profile created directly. Either path ends with RESULT_OK, optionally carrying announcement
 * and new persona id extras. Failures hide the overlay and show an auth or API error.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import com.forter.mobile.fortersdk.models.TrackType;

import com.mparticle.MParticle;

import dc.micro_transit.R;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomEditText;
import via.rider.components.SimpleTextWatcher;
import via.rider.frontend.model.persona.Persona;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.CreateProfileRequest;
import via.rider.frontend.request.SaveEmailRequest;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.access.ScreenName;
import via.rider.bus.AppConfig;
import via.rider.util.AnalyticsTracker;
import via.rider.util.ProfilePaymentUtils;

public class AddProfileActivity extends BaseToolbarActivity {


    private CustomEditText emailField;
    private View nextButton;
    private View progressLayout;
    private View bottomImage;
    private boolean fromAccount;

    /**
     * Trimming first means whitespace alone counts as empty: "  " trims to length 0 and disables
     * Next. The null check matches onCreate, which also tolerates a layout without the Next view.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            boolean isValid = emailField.getText().toString().trim().length() > 0;
            if (nextButton != null) {
                nextButton.setEnabled(isValid);
            }
        }
    };

    /**
     * Reached only from saveEmail's success path when the account has no paid billing type. The
     * persona carries just the email and the NEW_SELF_BUSINESS_PROFILE persona type, with no
     * payment method id.
     */
    private void createProfile() {
        AnalyticsTracker.trackEvent(TrackType.TAP, "NEW_PROFILE_IN_ACCOUNT");
        new CreateProfileRequest(getRequestIdentity(), new Persona(null, emailField.getText().toString(), null,
                ProfilePaymentUtils.ProfileFlowType.NEW_SELF_BUSINESS_PROFILE.getPersonaType2(), null, null), getClientDetails(),
                getCityId(), response -> {
            progressLayout.setVisibility(View.GONE);
            ViaRiderApplication.getInstance().getDataComponent().updatePersonas(response.getPersonas());
            EventsLogger.logCustomProperty("add_profile_success", MParticle.EventType.Other,
                    new BusinessProfileAnalyticsMap(this));

            // Extras are added only when the response supplies them. The keys belong to
            // ChangePaymentMethodActivity, so the caller reads the same result whichever path
            // created the profile.
            Intent data = new Intent();
            if (response.getAnnouncement() != null) {
                data.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA",
                        response.getAnnouncement());
            }
            if (response.getNewPersonaId() != null) {
                data.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA",
                        response.getNewPersonaId());
            }
            setResult(RESULT_OK, data);
            finish();
        }, error -> {
            EventsLogger.logCustomProperty("add_profile_failure", MParticle.EventType.Other, new BusinessProfileEventParams(this));
            progressLayout.setVisibility(View.GONE);
            // Rethrowing lets the catch clauses pick a handler by the error's type: auth errors go
            // to AuthErrorHandler, API errors to the standard error dialog.
            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handleAuthError(this, authError);
            } catch (APIError apiError) {
                showApiError(error, null);
            }
        }).send();
    }

    /**
     * The overlay shown by onNextClick stays up until one of these callbacks hides it. The success
     * path logs the click event before branching on billing type.
     */
    private void saveEmail() {
        new SaveEmailRequest(getRequestIdentity(), emailField.getText().toString(),
                getClientDetails(), getCityId(), response -> {
            EventsLogger.logCustomProperty("add_profile_save_email_click", MParticle.EventType.Other,
                    new BusinessProfileTrackingMap(this));
            progressLayout.setVisibility(View.GONE);
            if (AppConfig.AccountConfig.hasPaidBillingType()) {

                // A paid billing account needs a payment method before the profile exists, so the
                // payment screen creates it. That screen gets the flow type as an ordinal, the
                // email to attach, and whether the user came from Account or Billing.
                Intent intent = new Intent(this, ChangePaymentMethodActivity.class);
                intent.putExtra("via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA",
                        ProfilePaymentUtils.ProfileFlowType.NEW_SELF_BUSINESS_PROFILE.ordinal());
                intent.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_EMAIL_EXTRA", emailField.getText().toString());
                intent.putExtra("via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA", fromAccount ? ScreenName.Account : ScreenName.Billing);
                // Request code 21 is matched in onActivityResult to pass the payment screen's
                // result through.
                launchActivityForResult(intent, 21);
            } else {
                createProfile();
            }
        }, error -> {
            EventsLogger.logCustomProperty("add_profile_save_email_click", MParticle.EventType.Other,
                    new ProfileErrorParams(this, error));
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

    public void onNextClick() {
        progressLayout.setVisibility(View.VISIBLE);
        saveEmail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result from the payment screen is forwarded unchanged to this activity's
        // caller, announcement and persona id extras included, and this screen closes. Any other
        // result leaves the user here to try again.
        if (requestCode == 21 &&
                resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bottomImage = findViewById(R.id.ivBottom);
        bottomImage.setVisibility(AppConfig.ProfileConfig.shouldShowFooterImage() ? View.VISIBLE : View.GONE);
        progressLayout = findViewById(R.id.progress_layout);

        nextButton = findViewById(R.id.tvNext);
        if (nextButton != null) {
            nextButton.setOnClickListener(view -> onNextClick());
        }

        emailField = findViewById(R.id.etEmail);
        emailField.addTextChangedListener(textWatcher);
        emailField.scrollOnKeyboardOpen(getWindow(), findViewById(via.rider.infra.R.id.scrollView));
        // When the extra is absent, fromAccount stays false, so the payment screen is told the
        // user came from Billing.
        if (getIntent().hasExtra("via.rider.activities.AddProfileActivity.EXTRA_FROM_ACCOUNT")) {
            fromAccount = getIntent().getBooleanExtra("via.rider.activities.AddProfileActivity.EXTRA_FROM_ACCOUNT", false);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.profile_new_layout;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }
}
