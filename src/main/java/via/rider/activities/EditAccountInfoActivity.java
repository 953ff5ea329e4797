/*
 * Lets a signed-in rider edit one part of their profile (name, phone or email), chosen by an edit
 * type passed in the launching intent together with the current profile. onCreate fills every
 * field from that profile but shows only the section for the chosen type, and a shared text
 * watcher enables the action button only once that section differs from the stored values and the
 * required fields are non-empty. Name and email edits go straight to a profile update request,
 * while phone edits are first validated by the server and may detour through SMS code entry in
 * another screen. The selected country lives as a CountryInfo in the tag of the phone-code view,
 * and every phone-building method reads it from there. On success the activity returns RESULT_OK
 * with an optional message and announcement and finishes.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.Serializable;
import java.util.Arrays;

import dc.micro_transit.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.signup.RequestSmsVerificationCodeEvent;
import via.rider.bus.AppConfig;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.components.TextWatcherHelper;
import via.rider.config.CountryInfo;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.account.ProfileForm;
import via.rider.frontend.entity.rider.ContactDetails;
import via.rider.frontend.entity.rider.PersonName;
import via.rider.frontend.entity.rider.PhoneDetails;
import via.rider.frontend.entity.verification.CommunicationMethod;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.SuspiciousEmail;
import via.rider.frontend.request.PaymentMethodsSender;
import via.rider.frontend.request.RequestVerificationCodeRequest;
import via.rider.frontend.request.ValidatePhoneRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.VerificationFlow;
import via.rider.repository.LoginEmailRepository;
import via.rider.util.DeviceInfoProvider;
import via.rider.util.CountryUtils;
import via.rider.util.DialogUtils;
import via.rider.util.ILPhoneFormatter;
import via.rider.util.PermissionHelper;
import via.rider.util.ProfilePaymentUtils;
import via.rider.util.SessionLogoutUtils;
import via.rider.util.StringUtils;
import via.rider.util.RtlUtils;
import via.rider.util.PhoneNumberFormatWatcher;
import via.rider.infra.InfraConsts;

/**
 * Screen for editing a single profile section; the base class supplies the layout through
 * getLayoutRes and the toolbar through getToolbarRes, along with the credentials, city id, request
 * headers and dialog helpers used here.
 */
public class EditAccountInfoActivity extends BaseToolbarActivity {

    private static final ViaLogger LOG = ViaLogger.getLogger(EditAccountInfoActivity.class);

    private CustomTextView titleView;

    private CustomTextView actionButton;
    private CustomTextView phoneHeaderText;
    private View firstNameLayout, lastNameLayout, phoneNumberLayout, emailLayout;
    private CustomTextView firstNameLabel;
    private CustomTextView lastNameLabel;
    private CustomTextView phoneLabel;
    private CustomTextView emailLabel;
    private CustomEditText firstNameField;
    private CustomEditText lastNameField;
    private View countryCodeLayout;
    private CustomTextView countryPhoneCodeView;
    private ImageView countryFlagView;
    private CustomEditText phoneField;
    private CustomEditText emailField;

    /**
     * Overlay shown while a network request is in flight; each request path hides it again in its
     * callbacks.
     */
    View progressLayout;

    private CustomTextView emailNotificationView;

    /**
     * Profile loaded from the intent extra and replaced by the server's profile after a successful
     * update; it is the baseline for change detection and supplies every field the current edit
     * type leaves untouched. When it is null the watcher never changes the button state.
     */
    private ProfileForm riderProfile;

    /**
     * Phone formatters that applyCountry attaches to or detaches from the phone field depending on
     * the selected country's flag.
     */
    private PhoneNumberFormatWatcher usPhoneFormatter;
    private ILPhoneFormatter ilPhoneFormatter;

    /**
     * Kept as a field so permission results forwarded from onRequestPermissionsResult reach the
     * same helper that issued the storage request.
     */
    private PermissionHelper permissionHelper = new PermissionHelper();

    /**
     * Defaults to NAME when the launching intent carries no edit-type extra.
     */
    private EditType editType = EditType.NAME;

    /**
     * Each constant holds the string resource that onCreate shows as the screen title.
     */
    public enum EditType implements Serializable {
        NAME(R.string.profile_edit_name), PHONE(R.string.profile_edit_phone), EMAIL(R.string.profile_edit_email);

        int titleResId;

        EditType(int resId) {
            this.titleResId = resId;
        }

        public int getTitleResId() {
            return titleResId;
        }
    }

    /**
     * Sent with the contact details on each update; it becomes true only after the rider confirms
     * a suspicious-email warning and is reset to false when they choose to edit instead.
     */
    private boolean emailSuspiciousConfirmed = false;;


    /**
     * One watcher shared by the name, phone, country-code and email inputs so any change
     * recomputes the button state and the floating labels.
     */
    private SimpleTextWatcher fieldWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {

            if (null != riderProfile) {
                // Enabled only if a field of the current edit type differs from the stored profile
                // and the first name, last name and phone are all non-empty; email must also be
                // non-empty unless the profile switcher is shown, in which case email changes
                // never count. Example: editing NAME with stored first name "Ann", typing "Anna"
                // with other fields filled enables the button, while clearing the last name
                // disables it again.
                actionButton.setEnabled(
                        ((!riderProfile.getName().getFirstName().equals(firstNameField.getText().toString()) && editType == EditType.NAME)
                                || !riderProfile.getName().getLastName().equals(lastNameField.getText().toString() ) && editType == EditType.NAME
                                || !riderProfile.getContact().getPhone().equals(phoneField.getText().toString()) && editType == EditType.PHONE
                                || !riderProfile.getContact().getPhoneDetails().getCountryPhoneCode().equals(countryPhoneCodeView.getText().toString()) && editType == EditType.PHONE
                                || (!ProfilePaymentUtils.canShowProfileSwitcher() && !riderProfile.getContact().getEmail().equals(emailField.getText().toString()) && editType == EditType.EMAIL
                                ))
                                && firstNameField.getText().toString().trim().length() > 0
                                && lastNameField.getText().toString().trim().length() > 0
                                && phoneField.getText().toString().trim().length() > 0
                                && ((ProfilePaymentUtils.canShowProfileSwitcher() || (!ProfilePaymentUtils.canShowProfileSwitcher() && emailField.getText().toString().trim().length() > 0))));
            }

            // Runs even without a profile so labels and hints still follow the text.
            refreshFieldHints();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Delegated to the shared helper rather than left empty.
            TextWatcherHelper.beforeTextChanged(this, s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            TextWatcherHelper.onTextChanged(this, s, start, before, count);
        }
    };

    /**
     * Phone edits need server validation first, which then decides between SMS verification and a
     * direct update; other edit types are submitted at once.
     */
    private void submitChanges() {
        if (EditType.PHONE.equals(editType)) {
            validatePhone(buildPhoneDetails());
        } else {
            sendProfileUpdate();
        }
    }

    /**
     * Reads the country from the phone-code view's tag, so applyCountry must have run first; the
     * full number is the country phone code joined to the typed digits before CountryUtils formats
     * it.
     */
    private PhoneDetails buildPhoneDetails() {
        CountryInfo country = (CountryInfo) countryPhoneCodeView.getTag();
        // Arguments are the country ISO code, the formatted full number and the bare country phone
        // code.
        return new PhoneDetails(
                country.getIso(),
                CountryUtils.formatPhoneNumber(country.getPhoneCode() + phoneField.getText().toString()),
                country.getPhoneCode()
        );
    }

    /**
     * Uses PhoneNumberUtil to parse the typed number against the selected country's ISO region and
     * render it in the requested format.
     */
    private String formatPhoneNumber(PhoneNumberUtil.PhoneNumberFormat format) {
        CountryInfo currentCountry = (CountryInfo) countryPhoneCodeView.getTag();

        // Parses the entered number for the selected country and returns it in the given format.
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // Stays empty if parsing throws, so callers then receive an empty string rather than null.
        String formattedNumber = "";

        try {
            formattedNumber = phoneUtil.format(phoneUtil.parse(phoneField.getText().toString(), currentCountry.getIso()), format);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return formattedNumber;
    }

    /**
     * The mailing-list subscription is copied from the stored profile so an edit never changes it,
     * and the suspicious-email confirmation travels with every contact update.
     */
    protected ContactDetails buildContactInfo(String email, String phoneNumberString, PhoneDetails phoneDetails) {

        return new ContactDetails(
                email,
                phoneNumberString,
                phoneDetails,
                riderProfile.getContact().isSubscribedToMailingList(),
                emailSuspiciousConfirmed
        );
    }

    /**
     * Takes from the inputs only the fields belonging to the current edit type and copies the rest
     * from the stored profile. Example: for EMAIL, first name, last name, phone string and phone
     * details all come from riderProfile and only the email comes from resolveEmail.
     */
    private ProfileForm buildUpdatedProfile() {
        String firstName = editType == EditType.NAME ? firstNameField.getText().toString() : riderProfile.getName().getFirstName();
        String lastName = editType == EditType.NAME ? lastNameField.getText().toString() : riderProfile.getName().getLastName();
        String email = editType == EditType.EMAIL? resolveEmail() : riderProfile.getContact().getEmail();
        // The phone string is sent in national format, empty if PhoneNumberUtil cannot parse the
        // typed number.
        String phoneNumberString = editType == EditType.PHONE ? formatPhoneNumber(PhoneNumberUtil.PhoneNumberFormat.NATIONAL) : riderProfile.getContact().getPhone();
        PhoneDetails phoneDetails = editType == EditType.PHONE ? buildPhoneDetails() : riderProfile.getContact().getPhoneDetails();

        return new ProfileForm(
                new PersonName(firstName, lastName, null),
                buildContactInfo(email, phoneNumberString, phoneDetails),
                null,
                null,
                null,
                null
        );
    }

    /**
     * Acts as a floating label: the label appears once the field has text or focus, and the hint
     * is cleared while focused so the two never overlap.
     */
    private void refreshFieldHints() {
        //Toggle Labels
        firstNameLabel.setVisibility(firstNameField.getText().length() > 0 || firstNameField.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        lastNameLabel.setVisibility(lastNameField.getText().length() > 0 || lastNameField.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        phoneLabel.setVisibility(phoneField.getText().length() > 0 || phoneField.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        emailLabel.setVisibility(emailField.getText().length() > 0 || emailField.hasFocus() ? View.VISIBLE : View.INVISIBLE);

        //Toggle Hints
        firstNameField.setHint(firstNameField.hasFocus() ? "" : getString(R.string.prompt_first_name));
        lastNameField.setHint(lastNameField.hasFocus() ? "" : getString(R.string.prompt_last_name));
        phoneField.setHint(phoneField.hasFocus() ? "" : getString(R.string.profile_phone_number));
        emailField.setHint(emailField.hasFocus() ? "" : getString(R.string.prompt_email));
    }

    /**
     * The progress overlay is hidden again by either listener; success finishes the activity and
     * errors are dispatched by type.
     */
    private void sendProfileUpdate() {
        progressLayout.setVisibility(View.VISIBLE);
        PaymentMethodsSender request = new PaymentMethodsSender(getCredentials(),
                getCityId2(),
                buildUpdatedProfile(),
                createRequestHeaders(),
                new ProfileUpdateResponseListener(),
                new ProfileUpdateErrorListener());
        request.send();
    }

    /**
     * With the profile switcher hidden the trimmed field text is used; otherwise the email is
     * taken from the cached account response, and null is returned if any link in that chain is
     * missing.
     */
    public String resolveEmail() {
        AccountResponse accountResponse = ViaRiderApplication.getInstance().getDataComponent().getAccountResponse();
        if (!ProfilePaymentUtils.canShowProfileSwitcher()) {
            return emailField.getText().toString().trim();
        } else {
            if (accountResponse != null && accountResponse.getRiderAccount() != null
                    && accountResponse.getRiderAccount().getRiderProfile() != null
                    && accountResponse.getRiderAccount().getRiderProfile().getContact() != null) {
                return accountResponse.getRiderAccount().getRiderProfile().getContact().getEmail();
            } else {
                return null;
            }
        }
    }

    /**
     * open country code selection screen
     */
    protected void selectCountryCode() {
        // Passes the current country so the search screen can start from it; request code 2 routes
        // the result back to the country case in onActivityResult.
        LOG.info("onSelectCountryCode");
        Intent intent = new Intent(this, CountrySearchActivity.class);
        CountryInfo currentCountry = (CountryInfo) countryPhoneCodeView.getTag();
        intent.putExtra("original.country.extra", currentCountry);
        startSlideActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.debug("onActivityResult()");
        // Only successful results are handled; cancelled results fall through to the superclass
        // alone.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // On select country code
                case 2:
                    LOG.info("Country code is selected");
                    CountryInfo country = (CountryInfo) data.getSerializableExtra("result.selected.country.extra");
                    // A null country leaves the previous selection in place.
                    if (country != null) {
                        // Focus moves to the phone field before the new country is applied so the
                        // rider can type the number right away.
                        phoneField.requestFocus();
                        applyCountry(country);
                    }
                    break;
                case 376:
                    // Result of the verification-code screen: its data is passed straight back to
                    // this screen's caller and the edit flow ends here.
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    break;
                default:
                    break;
            }
        }
        // Always called, whatever the result code, so the base class also sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets the selected country and attaches only the formatter matching its flag, removing the
     * other. Example: choosing the US flag adds the US formatter and removes the IL one; any other
     * flag removes both, leaving the raw digits unformatted.
     */
    private void applyCountry(CountryInfo country) {
        // Replaces any existing input filters with a single 20-character limit.
        phoneField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        if (country.getFlagResId() == R.mipmap.us_flag) {
            phoneField.addTextChangedListener(usPhoneFormatter);
        } else {
            phoneField.removeTextChangedListener(usPhoneFormatter);
        }

        if (country.getFlagResId() == R.mipmap.il_flag) {
            phoneField.addTextChangedListener(ilPhoneFormatter);
        } else {
            phoneField.removeTextChangedListener(ilPhoneFormatter);
        }
        countryPhoneCodeView.setText(country.getPhoneCode());
        // The tag is the single source of the selected country for buildPhoneDetails,
        // formatPhoneNumber and selectCountryCode.
        countryPhoneCodeView.setTag(country);
        countryFlagView.setImageResource(country.getFlagResId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE")) {
            editType = (EditType) getIntent().getSerializableExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE");
        }

        // Without this extra riderProfile stays null and the fields are left empty.
        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_RIDER_PROFILE")) {
            riderProfile = (ProfileForm) getIntent().getSerializableExtra("via.rider.activities.EditAccountActivity.EXTRA_RIDER_PROFILE");
        }

        firstNameLayout = findViewById(R.id.firstName);
        lastNameLayout  = findViewById(R.id.lastName);
        phoneNumberLayout = findViewById(R.id.phoneNumber);
        emailLayout = findViewById(R.id.email);

        phoneHeaderText = findViewById(R.id.tvEditPhoneHeaderText);

        firstNameLabel = findViewById(R.id.tvLabelFirstName);
        lastNameLabel  = findViewById(R.id.tvLabelLastName);
        phoneLabel = findViewById(R.id.tvLabelPhoneNumber);
        emailLabel = findViewById(R.id.tvLabelEmail);

        firstNameField = findViewById(R.id.first_name);
        lastNameField  = findViewById(R.id.last_name);
        countryCodeLayout = findViewById(R.id.llCountryCode);
        countryPhoneCodeView = findViewById(R.id.country_phone_code);
        countryFlagView = findViewById(R.id.ivCountryCode);
        phoneField = findViewById(R.id.cell_phone);
        emailField = findViewById(R.id.etEmail);
        progressLayout = findViewById(R.id.progress_layout);
        actionButton = findViewById(R.id.btnAction);
        titleView = findViewById(R.id.tvTitle);

        // Both formatters are created once here and only attached or detached later by
        // applyCountry.
        usPhoneFormatter = new PhoneNumberFormatWatcher(phoneField);
        ilPhoneFormatter = new ILPhoneFormatter(phoneField);


        if (actionButton != null) {
            // Hides the keyboard, then checks connectivity and a non-empty phone before
            // submitting; the phone check runs for every edit type because the phone is always
            // filled from the profile. The dialog callbacks re-enable the button.
            actionButton.setOnClickListener(v -> {
                KeyboardUtils.hideKeyboard(EditAccountInfoActivity.this, firstNameField);
                if (ConnectivityUtils.isConnected(EditAccountInfoActivity.this)) {
                    if (TextUtils.isEmpty(phoneField.getText())) {
                        DialogUtils.showAlert(EditAccountInfoActivity.this, getString(R.string.phone_verification_error), (dialog, which) -> {
                            actionButton.setEnabled(true);
                            phoneField.requestFocus();
                            KeyboardUtils.showKeyboard(EditAccountInfoActivity.this);
                        });
                    } else {
                        submitChanges();
                    }
                } else {
                    DialogUtils.showConnectionDialog(EditAccountInfoActivity.this, (dialog, which) -> {
                        actionButton.setEnabled(true);
                    });
                }

            });
        }

        // Title follows the edit type resolved above.
        titleView.setText(getString(editType.getTitleResId()));

        // Fields are filled here before fieldWatcher is attached below, so this initial population
        // does not trigger a button recomputation.
        if (riderProfile != null) {
            PersonName name = riderProfile.getName();

            firstNameField.setText(name.getFirstName());
            lastNameField.setText(name.getLastName());

            ContactDetails details = riderProfile.getContact();

            // Setting the text only when it differs avoids an extra text-change pass when it
            // already matches.
            if (!phoneField.getText().toString().equals(details.getPhone())) {
                phoneField.setText(details.getPhone());
            }

            // The country comes from the profile's stored ISO code and must be applied before any
            // phone submission reads the view's tag.
            CountryInfo country = CountryUtils.findCountryByIso(this, details.getPhoneDetails().getISOCountryCode());

            applyCountry(country);

            emailField.setText(riderProfile.getContact().getEmail());

            // Starts disabled because nothing has been edited yet.
            actionButton.setEnabled(false);
        }

        countryCodeLayout.setOnClickListener(v -> {
            selectCountryCode();
        });

        // The phone-code view is watched too, so changing only the country can enable a phone
        // edit.
        for (TextView inputView: Arrays.asList(firstNameField, lastNameField, phoneField, countryPhoneCodeView, emailField)) {
            inputView.addTextChangedListener(fieldWatcher);
        }

        firstNameField.setOnFocusChangeListener((v, hasFocus) -> {
            refreshFieldHints();
        });
        lastNameField.setOnFocusChangeListener((v, hasFocus) -> {
            refreshFieldHints();
        });
        phoneField.setOnFocusChangeListener((v, hasFocus) -> {

            if (hasFocus) {
                // Posted so the caret is moved to the end after the focus change has been
                // processed, not before.
                phoneField.post(() -> phoneField.setSelection(phoneField.getText().length()));
            }
            refreshFieldHints(); });
        emailField.setOnFocusChangeListener((v, hasFocus) -> {
            refreshFieldHints();
        }
        );

        emailNotificationView = findViewById(R.id.tvEmailNotification);
        emailNotificationView.setVisibility(View.GONE);

        // Shows only the section for the current edit type and puts the caret at the end of its
        // text; hidden fields still feed the enable check and buildUpdatedProfile.
        switch (editType) {
            case NAME:
                firstNameLayout.setVisibility(View.VISIBLE);
                lastNameLayout.setVisibility(View.VISIBLE);
                phoneNumberLayout.setVisibility(View.GONE);
                phoneHeaderText.setVisibility(View.GONE);
                emailLayout.setVisibility(View.GONE);

                firstNameField.setSelection(firstNameField.getText().length());
                break;
            case PHONE:
                firstNameLayout.setVisibility(View.GONE);
                lastNameLayout.setVisibility(View.GONE);
                phoneNumberLayout.setVisibility(View.VISIBLE);
                phoneHeaderText.setVisibility(View.VISIBLE);
                emailLayout.setVisibility(View.GONE);

                phoneField.setSelection(phoneField.getText().length());
                // Under right-to-left layout the country-code row is aligned to the end; otherwise
                // it is only vertically centred.
                int gravity = RtlUtils.chooseByDirection(this, new RtlUtils.RtlChoice<Integer>() {
                    @Override
                    public Integer onRtl() {
                        return Gravity.END | Gravity.CENTER_VERTICAL;
                    }

                    @Override
                    public Integer onLtr() {
                        return Gravity.CENTER_VERTICAL;
                    }
                });
                ((LinearLayout)(countryCodeLayout.getParent())).setGravity(gravity);
                break;
            case EMAIL:
                firstNameLayout.setVisibility(View.GONE);
                lastNameLayout.setVisibility(View.GONE);
                phoneNumberLayout.setVisibility(View.GONE);
                phoneHeaderText.setVisibility(View.GONE);
                emailLayout.setVisibility(View.VISIBLE);

                emailField.setSelection(emailField.getText().length());

                // The notice under the email field is shown only when the cached account reports
                // the current email as verified.
                AccountResponse accountResponse = ViaRiderApplication.getInstance()
                        .getDataComponent().getAccountResponse();
                if(accountResponse != null
                        && accountResponse.getRiderAccount().getEmailVerificationState() != null
                        && VerificationState.VERIFIED.equals(accountResponse.getRiderAccount().getEmailVerificationState().getState())) {
                    emailNotificationView.setVisibility(View.VISIBLE);
                }
                else {
                    emailNotificationView.setVisibility(View.GONE);
                }

                break;
        }

        // Footer image visibility is decided by app configuration alone, independent of the edit
        // type.
        findViewById(R.id.ivBottom).setVisibility(AppConfig.ProfileConfig.shouldShowFooterImage() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getAppsFlyerId() {
        // Returns the left-arrow drawable resource to the base class.
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to the helper so the callback registered in showVerificationFailure can
        // run.
        permissionHelper.onRequestPermissionsResult2(this, requestCode, permissions, grantResults);
    }

    /**
     * Request verification code via sms
     */
    private void startSmsVerification(final PhoneDetails phoneDetails) {
        // In test mode no code is requested and the code-entry screen opens at once.
        if (appSettings.isTestModeEnabled()) {
            LOG.debug("SMSVerification: fake verification mechanism");
            openVerificationCode(phoneDetails,false);
        } else {
            // Requests an SMS code for the E.164 number; credentials may be absent here and are
            // then passed as null.
            RequestVerificationCodeRequest request = new RequestVerificationCodeRequest(
                    credentialsRepository.getCredentials().orElse(null),
                    phoneDetails.getE164Format(),
                    phoneDetails.getCountryPhoneCode(),
                    CommunicationMethod.SMS,
                    getCityId2(),
                    createRequestHeaders(),
                    response -> {
                        LOG.debug("SMSVerification: verification code requested");
                        progressLayout.setVisibility(View.GONE);
                        // A response that is not a success only hides the overlay and leaves the
                        // rider on this screen.
                        if (response.isSuccess()) {
                            RiderAnalytics.trackEvent(
                                    new RequestSmsVerificationCodeEvent(
                                            false,
                                            CommunicationMethod.SMS,
                                            "edit_phone"));
                            openVerificationCode(phoneDetails,false);
                        }
                    },
                    error -> {
                        LOG.debug("SMSVerification: request verification code error");
                        progressLayout.setVisibility(View.GONE);
                        // General phone-verification errors get recovery instructions; any other
                        // error gets the standard error dialog.
                        if (error instanceof PhoneVerificationGeneralError) {
                            showVerificationFailure(credentialsRepository.<Credentials>getCredentials().orElse(null), phoneDetails, error);
                        } else {
                            showErrorDialog(error, null);
                        }
                    });
            request.send();
        }
    }

    /**
     * Validate phone to start phone verification
     */
    private void validatePhone(final PhoneDetails phoneDetails) {
        // Missing credentials end the session through logout instead of validating.
        Optional<Credentials> optionalCredentials = credentialsRepository.getCredentials();
        if (optionalCredentials.isPresent()) {
            if (!ConnectivityUtils.isConnected(this)) {
                DialogUtils.showConnectionDialog(this, null);
                return;
            }

            // On success the overlay stays visible into the next step, which either starts the SMS
            // request or the profile update.
            progressLayout.setVisibility(View.VISIBLE);
            ValidatePhoneRequest request = new ValidatePhoneRequest(
                    optionalCredentials.get(),
                    getCityId2(),
                    createRequestHeaders(),
                    formatPhoneNumber(PhoneNumberUtil.PhoneNumberFormat.NATIONAL),
                    phoneDetails,
                    response -> {
                        LOG.debug("SMSVerification: new phone number is valid");
                        if (!TextUtils.isEmpty(response.getMessage())) {
                            LOG.debug("SMSVerification: optional message is not empty: " + response.getMessage());
                        }
                        // The server decides whether the new number needs SMS verification before
                        // the profile can be saved.
                        if (response.isShouldVerifyPhone()) {
                            startSmsVerification(phoneDetails);
                        } else {
                            sendProfileUpdate();
                        }
                    },
                    error -> {
                        LOG.debug("SMSVerification: new phone number is not valid");
                        progressLayout.setVisibility(View.GONE);
                        showErrorDialog(error, null);
                    });
            request.send();
        } else {
            SessionLogoutUtils.logout(this);
        }
    }

    /**
     * Show user instructions how to recover case of failure
     */
    private void showVerificationFailure(final Credentials credentials,
                                         final PhoneDetails phoneDetails,
                                         final APIError error) {
        // Storage permission is requested first. The dialog is shown in the
        // callback with the rationale flag.
        permissionHelper.requestPermissionsWithCallback(this,
                InfraConsts.STORAGE_REQUEST_CODE,
                showRationale -> {
                    // Shown once the storage-permission request completes, whatever its outcome,
                    // with the rationale flag passed through. The message carries the
                    // base64-encoded credential id (or the unknown-string fallback), the E.164
                    // number, the app version name and code, and the city id; the cast is valid
                    // because the only caller passes PhoneVerificationGeneralError.
                    DialogUtils.showPhoneVerificationError(
                            EditAccountInfoActivity.this,
                            getString(R.string.verify_phone_email_edit,
                                    StringUtils.base64Encode(credentials != null ?
                                            credentials.getId() : getString(R.string.unknown)),
                                    phoneDetails.getE164Format(),
                                    DeviceInfoProvider.getVersionName(EditAccountInfoActivity.this),
                                    DeviceInfoProvider.getVersionCode(EditAccountInfoActivity.this),
                                    getCityId2()),
                            (PhoneVerificationGeneralError) error,
                            new EditAccountInfoCallbacks(EditAccountInfoActivity.this),
                            (dialog, which) -> {
                            },
                            showRationale);
                },
                PermissionHelper.STORAGE_PERMISSIONS);
    }

    /**
     * The code screen receives the full updated profile built now, so it can save it after
     * verification; request code 376 makes its OK result forward to this screen's caller.
     */
    private void openVerificationCode(PhoneDetails phoneDetails, boolean isPhoneCall) {
        Intent intent = new Intent(this, EnterVerificationCodeActivity.class);
        intent.putExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", phoneDetails);
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO", buildUpdatedProfile());
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", VerificationFlow.EDIT_PROFILE);
        intent.putExtra("triggered_by_rider", isPhoneCall);
        startSlideActivityForResult(intent, 376);
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar_edit_account;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.edit_account_activity;
    }

    private class ProfileUpdateResponseListener implements ResponseListener<UpdateProfileResponse> {

        @Override
        public void onResponse(UpdateProfileResponse response) {
            // The returned profile replaces the local copy so later reads use the server's values.
            riderProfile = response.getRiderProfile();

            LoginEmailRepository loginEmailRepository = new LoginEmailRepository(EditAccountInfoActivity.this);
            // The server's email is remembered as the login email, whatever edit type was
            // submitted.
            loginEmailRepository.save(riderProfile.getContact().getEmail());

            saveMParticleUser(response.getRiderProfile());
            // This save runs only when the framework config flag enables it; the other helpers
            // always run.
            if (AppConfig.FrameworksConfig.isLeanplumEnabled()) {
                saveUserAnalytics(response.getRiderProfile());
            }
            setZendeskIdentity(response.getRiderProfile());
            saveUserInfo(response.getRiderProfile());
            progressLayout.setVisibility(View.GONE);

            // The message and announcement extras are added only when present, so the caller must
            // treat both as optional.
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(response.getMessage())) {
                    intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE", response.getMessage());
            }

            if (response.getAnnouncement() != null) {
                intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT", response.getAnnouncement());
            }

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private class ProfileUpdateErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            progressLayout.setVisibility(View.GONE);
            try {
                // Rethrowing lets the catch clauses dispatch on the error's runtime type, from the
                // specific suspicious-email and auth cases to the general APIError case.
                throw error;
            } catch (SuspiciousEmail se) {
                LOG.debug("SUSPICIOUS_EMAIL_CHECK, error = " + se.getMessage());
                // Yes confirms the email and resubmits with the confirmation flag set; the other
                // choice clears the flag and returns focus to the email field.
                DialogUtils.showAlert(EditAccountInfoActivity.this, error.getMessage(),
                        getString(via.rider.infra.R.string.yes),
                        (dialog, which) -> {
                            actionButton.setEnabled(true);
                            emailSuspiciousConfirmed = true;
                            sendProfileUpdate();
                        },
                        getString(R.string.no_edit),
                        (dialog, which) -> {
                            actionButton.setEnabled(true);
                            emailSuspiciousConfirmed = false;
                            emailField.requestFocus();
                            KeyboardUtils.showKeyboard(EditAccountInfoActivity.this);
                        },
                        false);
            } catch (AuthError ae) {
                actionButton.setEnabled(true);
                // Auth failures are handed to the shared handler after re-enabling the button.
                AuthErrorHandler.handleAuthError(EditAccountInfoActivity.this, ae);
            } catch (APIError ae) {
                // Any other API error shows the standard dialog and re-enables the button when
                // dismissed.
                showErrorDialog(error, (dialog, which) -> {
                    actionButton.setEnabled(true);
                });

            }
        }
    };
}
