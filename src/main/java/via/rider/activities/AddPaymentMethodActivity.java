/*
 * Collects a card from a rider who is still signing up, checks its number, expiry and CVV on the
 * device, turns it into a payment method and creates the account with it. onCreate reads the
 * sign-up details from the intent and wires the Done button. onDone validates the fields, builds
 * the sign-up request, and chains the available payment methods into the credit-card option's init
 * data. On success the device location is requested and createAccount sends the request, whose
 * callbacks either open the home screen or restore the form. The progress overlay and the disabled
 * Done button mark a request in flight, and both failure paths reset them.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.mparticle.MParticle;

import dc.micro_transit.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.frontend.account.ExternalAccount;
import via.rider.frontend.account.SignUpRequest;
import via.rider.frontend.entity.rider.ContactDetails;
import via.rider.frontend.entity.rider.PersonName;
import via.rider.frontend.entity.rider.PhoneDetails;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.model.card.ViewableCardDetails;
import via.rider.frontend.model.geo.LatLng;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.response.AccountInfoResponse;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.model.AccountInfoParcel;
import via.rider.model.viewmodels.SignupViewModel;
import via.rider.util.BackgroundExecutor;
import via.rider.util.DialogUtils;

/**
 * Last step of signing up when the account needs a payment method: the rider enters a card and
 * the account is created with it, then the app opens on the map. Takes the sign-up data of
 * SignUpActivity ("via.rider.activities.CreditCardActivity.ACCOUNT_INFO", "...PHONE_DETAILS_INFO",
 * "...EXTRA_PROMO_CODE", "...EXTRA_SUBSCRIBE_EMAIL", "...OVERRIDE_SUSPICIOUS_EMAIL",
 * "external_login_details_extra").
 * The card is tokenized by the city's payment provider for credit cards, and the account is created
 * with the token and the card's visible details.
 */
public class AddPaymentMethodActivity extends RiderBaseActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(AddPaymentMethodActivity.class);

    private EditText cardNumberField;
    private EditText expiryField;
    private EditText cvvField;
    private View doneButton;
    private View progressLayout;
    /**
     * Sign-up details parceled by the previous screen; when absent, the texts above and below the
     * card and the cardholder name are set to null.
     */
    private AccountInfoParcel accountInfo;

    @Override
    public int getLayoutRes() {
        return R.layout.add_payment_method_activity;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountInfo = getIntent().getParcelableExtra("via.rider.activities.CreditCardActivity.ACCOUNT_INFO");
        cardNumberField = findViewById(R.id.etCardNumber);
        expiryField = findViewById(R.id.etCardExpiry);
        cvvField = findViewById(R.id.etCardCvv);
        doneButton = findViewById(R.id.btnAddPaymentDone);
        progressLayout = findViewById(R.id.progress_layout);

        TextView aboveText = findViewById(R.id.tvAboveCreditCard);
        TextView belowText = findViewById(R.id.tvBelowCreditCard);
        // Each text falls back to null when no account details came in, which clears the view.
        aboveText.setText(accountInfo != null ? accountInfo.getAboveCreditCardText() : null);
        belowText.setText(accountInfo != null ? accountInfo.getBelowCreditCardText() : null);

        doneButton.setOnClickListener(v -> onDone());
    }

    /**
     * Checks the fields in order and stops at the first bad one, so only one error shows at a
     * time; nothing is sent until all three pass and the device is online.
     */
    private void onDone() {
        // All whitespace is stripped first, so "4111 1111 1111 1111" is checked and used as the 16
        // digits "4111111111111111".
        String number = cardNumberField.getText().toString().replaceAll("\\s", "");
        // Refuses fewer than 12 characters, or any non-digit such as a dash that survived the
        // stripping.
        if (number.length() < 12 || !TextUtils.isDigitsOnly(number)) {
            cardNumberField.setError(getString(R.string.error_invalid_credit_card));
            return;
        }
        // A month 01 to 12, then two year digits, with the slash optional: "12/30" and "1230"
        // pass, "13/30" and "1/30" fail.
        if (!expiryField.getText().toString().trim().matches("(0[1-9]|1[0-2])/?\\d{2}")) {
            expiryField.setError(getString(R.string.error_invalid_credit_card));
            return;
        }
        // Three or four digits and nothing else, after trimming.
        if (!cvvField.getText().toString().trim().matches("\\d{3,4}")) {
            cvvField.setError(getString(R.string.error_invalid_credit_card));
            return;
        }
        // Connectivity is checked only after the fields, so field errors still show while offline.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this);
            return;
        }
        KeyboardUtils.hideKeyboard(this);
        // Disabled so a second tap cannot start a second sign-up while this one runs; only the
        // failure paths enable it again.
        doneButton.setEnabled(false);
        progressLayout.setVisibility(View.VISIBLE);

        // Only the last four digits leave the form in the viewable details, e.g. "1111" from
        // "4111111111111111"; the cardholder name is first and last name joined by a space.
        ViewableCardDetails card = new ViewableCardDetails(
                accountInfo != null ? accountInfo.getFirstName() + " " + accountInfo.getLastName() : null,
                null, number.substring(number.length() - 4), false, false, true);
        CreditCardForm form = new CreditCardForm();
        form.setNumber(number);
        form.setExpiry(expiryField.getText().toString().trim(), false);
        form.setCvv(cvvField.getText().toString().trim());
        // Built now and captured by the success callback, which only adds the payment method to
        // it.
        SignUpRequest signUpRequest = buildSignUpRequest();

        // No rider is signed in yet, so neither the payment methods nor the provider's client data
        // ask for credentials.
        addDisposable(getAvailablePaymentMethods(null, false).toObservable()
                .flatMap(Observable::fromIterable)
                .filter(option -> PaymentMethodType.CREDIT_CARD.equals(option.getPaymentMethodType()))
                .firstOrError() // fails when credit cards are not offered
                .flatMap(option -> getPaymentMethodForInit(option, form, null, null, false, null, card, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(paymentMethod -> {
                    // The payment method is attached before the request is sent, so the account is
                    // created with the card already on it.
                    signUpRequest.setPaymentMethodForInit(paymentMethod);
                    // A missing location does not stop sign-up: the account is created with a null
                    // LatLng.
                    BackgroundExecutor.getInstance().requestLocation(location ->
                            createAccount(signUpRequest, location == null ? null : new LatLng(location.getLatitude(), location.getLongitude())));
                }, e -> {
                    // Reached when no credit-card option is offered or producing the payment
                    // method fails; the form is restored with the typed card so the rider can tap
                    // Done again.
                    logger.error("AddPaymentMethod: the card was not tokenized", e);
                    progressLayout.setVisibility(View.GONE);
                    doneButton.setEnabled(true);
                    DialogUtils.showAlert(this, getString(R.string.payment_error));
                }));
    }

    private SignUpRequest buildSignUpRequest() {
        PhoneDetails phoneDetails = (PhoneDetails) getIntent().getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO");
        // An extra that was not passed becomes null rather than false, so the request can send
        // "not given" apart from an explicit false.
        Boolean subscribeEmail = getIntent().hasExtra("via.rider.activities.CreditCardActivity.EXTRA_SUBSCRIBE_EMAIL")
                ? getIntent().getBooleanExtra("via.rider.activities.CreditCardActivity.EXTRA_SUBSCRIBE_EMAIL", false) : null;
        Boolean suspiciousEmailOverride = getIntent().hasExtra("via.rider.activities.CreditCardActivity.OVERRIDE_SUSPICIOUS_EMAIL")
                ? getIntent().getBooleanExtra("via.rider.activities.CreditCardActivity.OVERRIDE_SUSPICIOUS_EMAIL", false) : null;
        // Name, contact details, password, promo code and any external login come from the intent;
        // the other slots stay null.
        return new SignUpRequest(
                new PersonName(accountInfo.getFirstName(), accountInfo.getLastName(), null),
                new ContactDetails(accountInfo.getEmail(), accountInfo.getPhone(), phoneDetails, subscribeEmail, suspiciousEmailOverride),
                accountInfo.getPassword(),
                null,
                null,
                getIntent().getStringExtra("via.rider.activities.CreditCardActivity.EXTRA_PROMO_CODE"),
                null,
                (ExternalAccount) getIntent().getSerializableExtra("external_login_details_extra"));
    }

    /**
     * Location may be null; success and failure are handled by this activity's two callbacks
     * below.
     */
    private void createAccount(SignUpRequest signUpRequest, LatLng location) {
        new CreateAccountRequest(signUpRequest, createRequestHeaders(), getCityId(), location,
                this::onAccountCreated,
                this::onAccountCreationFailed).send();
    }

    /**
     * Hands the response and the repositories to SignupViewModel, then opens the home screen with
     * the sign-up's message and deep link.
     */
    private void onAccountCreated(AccountInfoResponse response) {
        EventsLogger.logCustomEvent("signup_billing_info_success", MParticle.EventType.Other);
        // Scoped to this activity, so it lives only as long as this screen does.
        SignupViewModel signupViewModel = ViewModelProviders.of(this).get(SignupViewModel.class);
        signupViewModel.handleSignupResponse(response, credentialsRepository, userHelpInfoRepository, loginEmailRepository,
                getIntent(), logger, userPhotoRepository, getCredentials(), getCityId(), getClass().getSimpleName());
        progressLayout.setVisibility(View.GONE);

        Intent intent = new Intent(this, HomeActivity.class);
        // The task is cleared so Back from the map cannot return to sign-up.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The server's message is forwarded only when the response carries one.
        if (response.getMessage() != null) {
            intent.putExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA", response.getMessage());
        }
        // A proposal deep link that came into sign-up is forwarded unchanged to the home screen.
        if (getIntent().hasExtra("proposal_deeplink_extra")) {
            intent.putExtra("proposal_deeplink_extra", (android.os.Parcelable) getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }
        // Tells the home screen that it opens right after login.
        intent.putExtra("via.rider.activities.AbstractHomeActivity.IS_AFTER_LOGIN_EXTRA", true);
        startActivity(intent);
    }

    /**
     * Logs the server message, then restores the form as the tokenizing failure does and leaves
     * the typed card in place.
     */
    private void onAccountCreationFailed(APIError error) {
        EventsLogger.logCustomProperty("Sign up failed", "error", error.getMessage());
        logger.error("AddPaymentMethod: account creation failed", error);
        progressLayout.setVisibility(View.GONE);
        doneButton.setEnabled(true);
        showErrorDialog(error, null);
    }
}
