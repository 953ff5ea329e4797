/*
 * Collects a new rider's name, phone, email and password, checks them with the server, then sends
 * the sign-up to web verification, SMS phone verification, payment setup or direct account
 * creation. Next snapshots the form into member strings, and the later requests, bundles and
 * dialogs read from those. The check response picks the path: a web view state opens web
 * verification, whose broadcast result rejoins the flow at onAccountCheckSucceeded. Otherwise a
 * billing type other than NONE leads to payment, and NONE leads to creating the account with the
 * device location. Next is made unclickable when tapped, and dialogs and callbacks make it
 * clickable again when the flow returns to the form.
 */
package via.rider.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dc.micro_transit.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.legal.PolicyClickEvent;
import via.rider.analytics.legal.TermsClickEvent;
import via.rider.analytics.legal.TermsOfUseEvent;
import via.rider.analytics.signup.AlreadyHaveAccountClickEvent;
import via.rider.analytics.signup.LoginScreenImpressionEvent;
import via.rider.analytics.signup.RequestSmsVerificationCodeEvent;
import via.rider.analytics.signup.SignUpInfoNextEvent;
import via.rider.analytics.signup.SignUpRiderInfoEvent;
import via.rider.analytics.signup.SignupBillingInfoSuccessfulEvent;
import via.rider.analytics.signup.SignupRiderInfoFailureEvent;
import via.rider.bus.AppConfig;
import via.rider.bus.ConfigHolder;
import via.rider.cardedit.WebPaymentsIntentBuilder;
import via.rider.components.CheckableImageView;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextInputLayout;
import via.rider.components.CustomTextView;
import via.rider.components.LinkTouchMovementMethod;
import via.rider.components.SimpleTextWatcher;
import via.rider.components.TouchableSpan;
import via.rider.config.CountryInfo;
import via.rider.frontend.account.AccountField;
import via.rider.frontend.account.AccountFieldWithExplanation;
import via.rider.frontend.account.AccountIntegrationConfig;
import via.rider.frontend.account.ExternalAccount;
import via.rider.frontend.account.ProfileForm;
import via.rider.frontend.account.SignUpRequest;
import via.rider.frontend.model.billing.PaymentMethodInit;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.model.billing.RequirementLevel;
import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.entity.rider.ContactDetails;
import via.rider.frontend.entity.rider.PersonName;
import via.rider.frontend.entity.rider.PhoneDetails;
import via.rider.frontend.entity.verification.CommunicationMethod;
import via.rider.frontend.entity.verification.WebViewState;
import via.rider.frontend.error.AccountExistsError;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.SuspiciousEmail;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.request.AddPaymentMethodRequest;
import via.rider.frontend.request.CheckAccountRequest;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.request.FetchCbBinsRequest;
import via.rider.frontend.request.RequestVerificationCodeRequest;
import via.rider.frontend.response.AccountInfoResponse;
import via.rider.frontend.response.AppConfigResponse;
import via.rider.frontend.response.BillingSetupResponse;
import via.rider.frontend.response.CbBinsResponse;
import via.rider.frontend.response.PaymentUrl;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.AccountInfoParcel;
import via.rider.model.ProfileDeeplink;
import via.rider.model.ProposalDeeplink;
import via.rider.model.VerificationFlow;
import via.rider.model.viewmodels.SignupViewModel;
import via.rider.payment.PaymentResultListener;
import via.rider.util.AnnouncementHandler;
import via.rider.util.BackgroundExecutor;
import via.rider.util.CountryUtils;
import via.rider.util.DeviceInfoProvider;
import via.rider.util.DialogUtils;
import via.rider.util.GeoUtils;
import via.rider.util.ILPhoneFormatter;
import via.rider.util.KeyboardVisibilityUtils;
import via.rider.util.PhoneNumberFormatWatcher;
import via.rider.util.PhotoIntentUtils;
import via.rider.util.StringUtils;
import via.rider.util.login.LoginNavigator;

/**
 * Sign-up form screen built on the avatar picker; it is its own click and focus listener and
 * dispatches by view id in onClick and onFocusChange.
 */
@SuppressWarnings("LineLength")
public class SignUpActivity extends AvatarPickerActivity implements View.OnClickListener,
    View.OnFocusChangeListener {

  private static final ViaLogger logger = ViaLogger.getLogger(SignUpActivity.class);

  private LinearLayout accountInfoContainer;

  private View emailContainer;
  private View phoneContainer;
  private View passwordContainer;
  private View firstNameContainer;
  private View lastNameContainer;

  private CustomEditText emailField;
  private CustomEditText firstNameField;
  private CustomEditText lastNameField;
  private CustomEditText phoneField;
  private CustomEditText passwordField;

  private CustomTextInputLayout passwordInputLayout;

  private ImageView countryFlagView;
  /**
   * Its tag holds the selected CountryInfo. applyCountry sets it, and startCrop, the country
   * picker and the SMS request read it back.
   */
  private CustomTextView countryPhoneCodeView;
  private LinearLayout countryCodeContainer;

  private CustomTextView firstNameLabel;
  private CustomTextView lastNameLabel;
  private CustomTextView phoneLabel;
  private CustomTextView emailLabel;
  private CustomTextView passwordLabel;

  /**
   * Fields that must be non-blank before Next is enabled: three in admin sign-up, five otherwise.
   * Built once in onCreate as an unmodifiable list.
   */
  private List<CustomEditText> inputFields;
  private RelativeLayout progressLayout;
  private ScrollView formScrollView;
  /**
   * Read from profile_deeplink_extra in onCreate to prefill the form; its promo code is forwarded
   * to the payment screen.
   */
  @Nullable private ProfileDeeplink profileDeeplink;

  private LinearLayout termsContainer;
  private LinearLayout termsTalkbackContainer;

  private View termsOfUseButton;
  private View privacyPolicyButton;

  private RelativeLayout bottomImage;
  private RelativeLayout bottomSignUpView;

  private ImageView defaultLogo;

  protected LinearLayout subscribeEmailContainer;
  protected CheckableImageView subscribeEmailCheckbox;
  private CustomTextView subscribeEmailAcknowledgement;

  private CustomTextView goToLoginView;
  protected CustomTextView nextButton;

  private AccessibilityManager accessibilityManager;

  /**
   * Snapshots of the form taken by onNextClicked; the account check, bundles and sign-up request
   * use these rather than the live fields.
   */
  private String firstName;
  private String lastName;
  private String email;
  private String phoneNumber;
  private String password;
  /**
   * Last transformation seen by passwordWatcher; null means the password was last shown in plain
   * text.
   */
  private TransformationMethod passwordTransformation = new PasswordTransformationMethod();
  /**
   * Phone watchers attached to phoneField by applyCountry, one for the US flag and one for the IL
   * flag.
   */
  private PhoneNumberFormatWatcher usPhoneFormatter;
  private ILPhoneFormatter ilPhoneFormatter;
  /**
   * Sent with the contact details so the server can accept an email it flagged. Only the Yes
   * answer of the suspicious-email dialog sets it, and any edit of the email field resets it to
   * false.
   */
  private Boolean suspiciousEmailOverride = false;
  /** Set once a web verification has completed for this sign-up. */
  private boolean webVerificationCompleted;

  // Receives the result of a successful web verification
  private BroadcastReceiver verificationReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Only intents carrying the check response count, and that response goes straight to
      // onAccountCheckSucceeded, rejoining the normal flow.
      if (intent != null && intent.hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE")) {
        webVerificationCompleted = true;
        onAccountCheckSucceeded(
            (BillingSetupResponse) intent.getSerializableExtra("via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE"));
      }
    }
  };

  /**
   * When the text changes while the field shows plain text and the previous transformation was a
   * masking one, each character is announced to accessibility services. Storing the current
   * transformation afterwards stops repeats until the field is masked again.
   */
  private SimpleTextWatcher passwordWatcher = new SimpleTextWatcher() {

    @Override
    public void afterTextChanged(Editable s) {
      if (passwordField != null && passwordField.getTransformationMethod() == null && passwordTransformation != null) {
        // Splitting on the empty string yields one single-character string per character, so "ab"
        // gives "a" and "b".
        String[] decodeSplit = readText(passwordField).split("");
        for (String textSplit : decodeSplit) {
          passwordField.announceForAccessibility(textSplit);
        }
      }
      passwordTransformation = passwordField.getTransformationMethod();
    }
  };

  /**
   * Sends the account check once the city lookup returns, then dispatches on the result. Called
   * from Next and again after the rider confirms a suspicious email, so it relies only on the
   * snapshotted members and the current override flag.
   */
  private void checkAccountAvailability() {
    KeyboardUtils.hideKeyboard(this);
    showProgress(true);
    // Lets the caller ask the server to bypass the sign-up block; defaults to false when the extra
    // is absent.
    boolean allowOverrideAccountAvailability =
        getIntent().getBooleanExtra("overrideBlockSignup", false);
    requestLocationCity((response) -> {
      logger.debug("SMSVerification: get city response = " + response);
      // The contact details carry the subscribe choice and suspicious-email override as they stand
      // when the request is built.
      CheckAccountRequest request =
          new CheckAccountRequest(createAccountRequest(email, phoneNumber, startCrop()),
              password, new PersonName(firstName, lastName, ""),
              createRequestHeaders(),
              getCityId2(), getExternalLoginDetails(),
              allowOverrideAccountAvailability, setupResponse -> {
            // Web verification is needed only when the response has a web view state with both env
            // and stage non-empty; otherwise billing continues directly.
            if (setupResponse.getWebViewState() != null &&
                !TextUtils.isEmpty(setupResponse.getWebViewState().getEnv()) &&
                !TextUtils.isEmpty(setupResponse.getWebViewState().getStage())) {
              openWebVerification(setupResponse);
            } else {
              onAccountCheckSucceeded(setupResponse);
            }
            // Runs after either branch so Next can be tapped again.
            nextButton.setClickable(true);
          }, error -> {
        RiderAnalytics.trackEvent(new SignupRiderInfoFailureEvent(error));
            showProgress(false);
            // Rethrowing the error lets the catch clauses pick a handler by type. The specific
            // types are tested before APIError.
            try {
              throw error;
            } catch (SuspiciousEmail e) {
              logger.debug("SUSPICIOUS_EMAIL_CHECK, error = " + e.getMessage());
              // Yes sets the override and repeats the whole check with it; No clears it and
              // returns focus and the keyboard to the email field.
              DialogUtils.showAlert(SignUpActivity.this, error.getMessage(),
                  getString(via.rider.infra.R.string.yes), (dialog, which) -> {
                    nextButton.setClickable(true);
                    suspiciousEmailOverride = true;
                    checkAccountAvailability();
                  },
                  getString(R.string.no_edit), (dialog, which) -> {
                    nextButton.setClickable(true);
                    suspiciousEmailOverride = false;
                    emailField.requestFocus();
                    KeyboardUtils.showKeyboard(SignUpActivity.this);
                  }, false);
            } catch (UnsupportedAppVersion e) {
              // Update goes through ObsoleteVersionClickListener; Cancel logs a navigation event
              // with action=cancel and closes the screen.
              DialogUtils.showAlert(SignUpActivity.this, e.getMessage(),
                  getString(R.string.update), new ObsoleteVersionClickListener(SignUpActivity.this),
                  getString(R.string.cancel), (dialog, which) -> {
                    nextButton.setClickable(true);
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put("action", "cancel");
                    EventsLogger.logCustomProperty("ObsoleteVersionPopup",
                        MParticle.EventType.Navigation, properties);
                    finish();
                  }, false);
            } catch (AccountExistsError e) {
              logger.error("SignUpActivity.checkAvailability.ErrorListener APIError: accountExistsError", e);
              // In admin sign-up the screen closes after this dialog; otherwise the rider stays on
              // the form.
              showErrorDialog(e, ((dialog, which) -> {
                nextButton.setClickable(true);
                if (AppConfig.SignUpConfig.isAdminSignup2()) {
                  // close the activity if this is an admin sign up
                  finish();
                }
              }));
            } catch (APIError e) {
              // When AnnouncementHandler shows the error's announcement, no error dialog is shown;
              // otherwise a generic error dialog restores Next when dismissed.
              if (AnnouncementHandler
                  .showAnnouncement(SignUpActivity.this, e.getAnnouncement(), new SignUpFailureListener(
                      SignUpActivity.this), progressLayout)) {
                logger.error("SignUpActivity.checkAvailability.ErrorListener APIError announcement: " + e.getClass().toString() + ":" + e.getAnnouncement().getBody());
                nextButton.setClickable(true);
              } else {
                logger.error("SignUpActivity.checkAvailability.ErrorListener APIError: " + e.getClass().toString() + ":" + e.getMessage());
                showErrorDialog(e,
                    (dialog, which) -> nextButton.setClickable(true));
              }
            } catch (Exception e) {
              // Any other exception only restores Next, with no dialog.
              nextButton.setClickable(true);
            }
          });
      request.send();
    }, new RequestFailureInvestigation(SignUpActivity.class, "checkAvailability"));
  }

  /**
   * Null when the intent has no external_login_details_extra.
   */
  @Nullable
  private ExternalAccount getExternalLoginDetails() {
    return (ExternalAccount) getIntent()
        .getSerializableExtra("external_login_details_extra");
  }

  /**
   * Returns the rider's subscribe choice, or null when the opt-in row is hidden. The checkbox
   * means opt-out when isMarketingOptOut2 is true, so the answer is inverted then: opt-out mode
   * with the box checked gives true != true = false, and opt-in mode checked gives false != true =
   * true.
   */
  private Boolean getSubscribeEmailChoice() {
    if (AppConfig.SignUpConfig.shouldShowMarketingOptIn2()) {
      return AppConfig.SignUpConfig.isMarketingOptOut2() != subscribeEmailCheckbox.isChecked();
    }

    return null;
  }

  /**
   * Shows the connection dialog and returns false when offline.
   */
  private boolean isNetworkAvailable() {
    if (!ConnectivityUtils.isConnected(this)) {
      DialogUtils.showConnectionDialog(this, (DialogInterface.OnClickListener) null);
      return false;
    }
    return true;
  }

  /**
   * Gives every required field a watcher that re-checks all of them on each change, so Next is
   * enabled only when none is blank.
   */
  private void addFieldWatchers() {
    for (EditText field : inputFields) {
      field.addTextChangedListener(new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
          // Once a name or email has text, autofill no longer applies and the keyboard shows on
          // focus again.
          setSoftInputShowOnFocus(!shouldAutofillCredentials(), firstNameField, lastNameField,
              emailField);
          for (EditText editText : inputFields) {
            // Whitespace-only text counts as empty. The first empty field in list order names
            // itself in Next's disabled description. A focused field has an empty hint, so the
            // password hint text is used in that case.
            if (readText(editText).trim().length() <= 0) {
              nextButton.setEnabled(false);
              if (!TextUtils.isEmpty(editText.getHint())) {
                nextButton.setContentDescription(
                    String.format(getString(R.string.talkback_signup_btn_disabled),
                        editText.getHint().toString()));
              } else {
                nextButton.setContentDescription(
                    String.format(getString(R.string.talkback_signup_btn_disabled),
                        SignUpActivity.this.getString(R.string.password_hint)));
              }
              return;
            }
          }
          nextButton.setEnabled(true);
          nextButton.setContentDescription(getString(R.string.talkback_signup_btn_enabled));
        }
      });
    }
  }

  /**
   * In admin sign-up, email and password are locked, the visibility toggle is off and the hints
   * use the inactive wording. Otherwise the same calls unlock them.
   */
  private void updateFieldsForAccountState() {
    final boolean isAccountInactive = AppConfig.SignUpConfig.isAdminSignup2();
    passwordInputLayout.setPasswordVisibilityToggleEnabled(!isAccountInactive);
    emailField.setHint(isAccountInactive ? R.string.hint_email_inactive : R.string.prompt_email);
    passwordField
        .setHint(isAccountInactive ? R.string.hint_password_inactive : R.string.password_hint);
    setViewLocked(emailLabel, isAccountInactive);
    setViewLocked(emailField, isAccountInactive);
    setViewLocked(passwordLabel, isAccountInactive);
    setViewLocked(passwordField, isAccountInactive);
  }

  /**
   * Updates the labels and hints based on whether the field has a value in it or has focus
   */
  private void updateFieldHints() {
    // Each floating label shows when its field has text or focus, and a focused field's hint is
    // cleared, so a focused field shows the label and no hint.
    firstNameLabel.setVisibility(
        firstNameField.getText().length() > 0 || firstNameField.hasFocus() ? View.VISIBLE
            : View.INVISIBLE);
    lastNameLabel.setVisibility(
        lastNameField.getText().length() > 0 || lastNameField.hasFocus() ? View.VISIBLE
            : View.INVISIBLE);
    phoneLabel.setVisibility(
        phoneField.getText().length() > 0 || phoneField.hasFocus() ? View.VISIBLE : View.INVISIBLE);
    emailLabel.setVisibility(
        emailField.getText().length() > 0 || emailField.hasFocus() ? View.VISIBLE : View.INVISIBLE);
    passwordLabel.setVisibility(
        passwordField.getText().length() > 0 || passwordField.hasFocus() ? View.VISIBLE
            : View.INVISIBLE);

    firstNameField.setHint(
        firstNameField.hasFocus() ? "" : getString(R.string.prompt_first_name));
    lastNameField.setHint(
        lastNameField.hasFocus() ? "" : getString(R.string.prompt_last_name));
    phoneField
        .setHint(phoneField.hasFocus() ? "" : getString(R.string.profile_phone_number));
    // Email and password hints follow the admin sign-up wording, matching
    // updateFieldsForAccountState.
    emailField.setHint(emailField.hasFocus() ? ""
        : getString(AppConfig.SignUpConfig.isAdminSignup2() ? R.string.hint_email_inactive
            : R.string.prompt_email));
    passwordField.setHint(passwordField.hasFocus() ? ""
        : getString(AppConfig.SignUpConfig.isAdminSignup2() ? R.string.hint_password_inactive
            : R.string.password_hint));
  }

  @Override
  protected int getBackDescriptionRes() {
    // The back button's spoken description depends on whether the screen was opened from login.
    return getIntent() != null && getIntent()
        .getBooleanExtra("via.rider.activities.CommonSignUpActivity.EXTRA_START_FROM_LOGIN", false)
        ? R.string.talkback_back_to_login : R.string.talkback_back_to_login_signup;
  }

  /**
   * Autofill is offered only while the base class allows it and first name, last name and email
   * are all still empty.
   */
  @Override protected boolean shouldAutofillCredentials() {
    return super.shouldAutofillCredentials() &&
        TextUtils.isEmpty(readText(firstNameField)) &&
        TextUtils.isEmpty(readText(lastNameField)) &&
        TextUtils.isEmpty(readText(emailField));
  }

  /**
   * Builds the rider's PhoneDetails from the country in countryPhoneCodeView's tag and the
   * snapshotted phoneNumber, so it needs applyCountry to have run. The number is only filled after
   * onNextClicked.
   */
  protected PhoneDetails startCrop() {
    CountryInfo countryInfo = (CountryInfo) countryPhoneCodeView.getTag();
    return new PhoneDetails(countryInfo.getIso(), phoneNumber, countryInfo.getPhoneCode());
  }

  /**
   * Offline, shows the connection dialog and restores Next when it is dismissed. Online, snapshots
   * the form into the member fields and starts the account check.
   */
  public void onNextClicked() {
    if (!ConnectivityUtils.isConnected(this)) {
      DialogUtils.showConnectionDialog(this,
          (dialog, which) -> nextButton.setClickable(true));
    } else {
      RiderAnalytics.trackEvent(new SignUpInfoNextEvent());
      firstName = readText(firstNameField);
      lastName = readText(lastNameField);
      email = readText(emailField);
      // The number is the displayed country code followed by the typed digits, so "+1" and "555
      // 123 4567" are joined before CountryUtils.formatPhoneNumber formats them.
      phoneNumber = CountryUtils.formatPhoneNumber(countryPhoneCodeView.getText() + readText(phoneField));
      password = readText(passwordField);
      checkAccountAvailability();
    }
  }

  /**
   * Tracks the click first, so it is logged even when the device is offline and the page does not
   * open.
   */
  public void onTermsOfUseClicked() {
    RiderAnalytics.trackEvent(new PolicyClickEvent(TermsOfUseEvent.TermsSource.SignUp));
    if (isNetworkAvailable()) {
      startSlideActivity(LegalAgreementsWebViewActivity.createPrivacyPolicyIntent(this, riderConfigurationRepository));
    }
  }

  public void onPrivacyPolicyClicked() {
    RiderAnalytics.trackEvent(new TermsClickEvent(TermsOfUseEvent.TermsSource.SignUp));
    if (isNetworkAvailable()) {
      startSlideActivity(LegalAgreementsWebViewActivity.createTermsOfUseIntent(this, riderConfigurationRepository));
    }
  }


  /**
   * With touch exploration on, the hint is removed; otherwise it gets the admin or regular
   * wording. Re-run in onResume, since the setting can change while the screen is in the
   * background.
   */
  public void updatePasswordHint() {
    boolean enabled = ((AccessibilityManager) ViaRiderApplication.getInstance()
        .getSystemService(Context.ACCESSIBILITY_SERVICE)).isTouchExplorationEnabled();
    if (enabled) {
      passwordField.setHint("");
    } else {
      passwordField.setHint(AppConfig.SignUpConfig.isAdminSignup2() ? R.string.hint_password_inactive : R.string.password_hint);
    }
  }

  /**
   * Updates the terms and privacy visibility based on if accessibility is enabled or not
   */
  public void updateTermsVisibility() {
    // With touch exploration on, the separate button row replaces the inline linked text.
    if (accessibilityManager.isTouchExplorationEnabled()) {
      termsContainer.setVisibility(View.GONE);
      termsTalkbackContainer.setVisibility(View.VISIBLE);
    } else {
      termsContainer.setVisibility(View.VISIBLE);
      termsTalkbackContainer.setVisibility(View.GONE);
    }
  }

  /**
   * Request codes: 376 phone verification code, 1 payment setup, 2 country picker, 50 web
   * verification. The base class handler runs after every case.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // Returning from code entry or payment only hides the progress overlay.
      case 376:
        showProgress(false);
        break;
      case 1:
        showProgress(false);
        break;
      case 2:
        if (resultCode == Activity.RESULT_OK) {
          // A chosen country replaces the current one, and the phone field gets focus with the
          // keyboard. Cancel or a missing country leaves the form unchanged.
          final CountryInfo country = (CountryInfo) data
              .getSerializableExtra("result.selected.country.extra");
          if (country != null) {
            applyCountry(country);
            phoneField.requestFocus();
            KeyboardUtils.showKeyboard(this);
          }
        }
        break;
      case 50:
        // The web verification receiver is unregistered whatever the result code.
        WebVerificationActivity.unregisterResultReceiver(this, verificationReceiver);
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.cbSubscribeEmail:
        subscribeEmailCheckbox.toggle();
        break;
      case R.id.tvGoToLogin:
        RiderAnalytics.trackEvent(new AlreadyHaveAccountClickEvent());
        LoginNavigator.openLoginPage(this, progressLayout, LoginScreenImpressionEvent.LoginSource.SignUpInfo);
        break;

      case R.id.tvNext:
        // Next is made unclickable before submitting so a second tap cannot start another check;
        // the flow's dialogs and callbacks make it clickable again.
        nextButton.setClickable(false);
        onNextClicked();
        break;

      case R.id.llCountryCode:
        // The current country is passed so the picker can start from it; its answer comes back on
        // request code 2.
        Intent i = new Intent(this, CountrySearchActivity.class);
        i.putExtra("original.country.extra",
            (CountryInfo) countryPhoneCodeView.getTag());
        startSlideActivityForResult(i, 2);
        break;
    }
  }

  /**
   * Finds the views, then applies configuration: marketing opt-in, the login link, admin sign-up
   * and login-integration rules. After that it prefills from a deeplink and wires the watchers.
   * inputFields must be built before addFieldWatchers and the keyboard listener use it, and
   * updateFieldsForAccountState runs last so its hints and locks apply after the prefill.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Used by updateTermsVisibility to check whether touch exploration is on.
    accessibilityManager = (AccessibilityManager) ViaRiderApplication.getInstance()
        .getSystemService(Context.ACCESSIBILITY_SERVICE);

    accountInfoContainer = (LinearLayout) findViewById(R.id.llAccountInfo);

    progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
    bottomSignUpView = (RelativeLayout) findViewById(R.id.rlBottomSignUpView);
    subscribeEmailAcknowledgement = (CustomTextView) findViewById(R.id.tvSubscribeEmailAcknowledgement);
    subscribeEmailContainer = (LinearLayout) findViewById(R.id.llSubscribeEmailContainer);
    subscribeEmailCheckbox = (CheckableImageView) findViewById(R.id.cbSubscribeEmail);

    if (AppConfig.SignUpConfig.shouldShowMarketingOptIn2()) {
      subscribeEmailContainer.setVisibility(View.VISIBLE);
      subscribeEmailCheckbox.setOnClickListener(this);

      // In opt-out mode the text reads as "do not subscribe", so a checked box there means no
      // emails; getSubscribeEmailChoice applies the same inversion.
      subscribeEmailCheckbox.setChecked(AppConfig.SignUpConfig
          .isMarketingOptInDefault());
      subscribeEmailAcknowledgement.setText(AppConfig.SignUpConfig.isMarketingOptOut2()
          ? R.string.signup_do_not_subscribe_email
          : R.string.signup_subscribe_email);
    } else {
      subscribeEmailContainer.setVisibility(View.GONE);
    }

    goToLoginView = (CustomTextView) findViewById(R.id.tvGoToLogin);

    // The login link is hidden when automatic custom login is configured.
    if (AppConfig.SignUpConfig.isAutomaticCustomLogin2()) {
      goToLoginView.setVisibility(View.GONE);
    } else {
      goToLoginView.setVisibility(View.VISIBLE);
      goToLoginView.setOnClickListener(this);
    }

    nextButton = (CustomTextView) findViewById(R.id.tvNext);
    nextButton.setOnClickListener(this);

    countryFlagView = (ImageView) findViewById(R.id.ivCountryCode);

    firstNameContainer = findViewById(R.id.llFirstName);
    firstNameField = (CustomEditText) findViewById(R.id.first_name);

    lastNameContainer = findViewById(R.id.llLastName);
    lastNameField = (CustomEditText) findViewById(R.id.last_name);

    emailContainer = findViewById(R.id.llEmail);
    emailField = (CustomEditText) findViewById(R.id.etEmail);

    phoneContainer = findViewById(R.id.llPhoneNumber);
    phoneField = (CustomEditText) findViewById(R.id.cell_phone);

    passwordContainer = findViewById(R.id.llPassword);
    passwordInputLayout = (CustomTextInputLayout) findViewById(R.id.ctilPassword);
    passwordField = (CustomEditText) findViewById(R.id.etPassword);

    firstNameLabel = (CustomTextView) findViewById(R.id.tvLabelFirstName);
    lastNameLabel = (CustomTextView) findViewById(R.id.tvLabelLastName);
    phoneLabel = (CustomTextView) findViewById(R.id.tvLabelPhoneNumber);
    emailLabel = (CustomTextView) findViewById(R.id.tvLabelEmail);
    passwordLabel = (CustomTextView) findViewById(R.id.tvLabelPassword);

    countryFlagView.setOnFocusChangeListener(this);
    firstNameField.setOnFocusChangeListener(this);
    lastNameField.setOnFocusChangeListener(this);
    emailField.setOnFocusChangeListener(this);
    phoneField.setOnFocusChangeListener(this);
    passwordField.setOnFocusChangeListener(this);

    formScrollView = (ScrollView) findViewById(R.id.sign_up_form);

    termsContainer = (LinearLayout) findViewById(R.id.llTerms);
    termsTalkbackContainer = (LinearLayout) findViewById(R.id.llTermsTalkBack);
    termsOfUseButton = findViewById(R.id.btnTermsOfUse);
    privacyPolicyButton = findViewById(R.id.btnPrivacyPolicy);
    bottomImage = (RelativeLayout) findViewById(R.id.ivSignupBottomImage);

    // Any edit to the email clears the suspicious-email override, so the override only covers the
    // email the rider confirmed.
    emailField.addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        suspiciousEmailOverride = false;
      }
    });
    // With autofill, the keyboard is suppressed on the name and email fields so that focusing them
    // can ask for a credential hint instead. Without autofill, first name gets focus and the
    // keyboard after 150 ms.
    if (shouldAutofillCredentials()) {
      makeFocusable(accountInfoContainer);
      setSoftInputShowOnFocus(false, firstNameField, lastNameField, emailField);
    } else {
      setSoftInputShowOnFocus(true, firstNameField, lastNameField, emailField);
      focusWithKeyboard(firstNameField, 150L);
    }

    // Both phone formatters exist before applyCountry, which attaches only the one matching the
    // country's flag.
    usPhoneFormatter = new PhoneNumberFormatWatcher(phoneField);
    ilPhoneFormatter = new ILPhoneFormatter(phoneField);
    passwordField.addTextChangedListener(passwordWatcher);

    countryPhoneCodeView = (CustomTextView) findViewById(R.id.country_phone_code);
    countryCodeContainer = (LinearLayout) findViewById(R.id.llCountryCode);
    countryCodeContainer.setOnClickListener(this);
    // Starts with the device's current country, so the phone code and tag are set before anything
    // calls startCrop.
    applyCountry(CountryUtils.getCurrentCountry(this));

    // Explicit field descriptions are set only on API level 16 and below.
    if (Build.VERSION.SDK_INT <= 16){
      firstNameField.setContentDescription(getResources().getString(R.string.talkback_signup_first_name));
      lastNameField.setContentDescription(getResources().getString(R.string.talkback_signup_last_name));
      phoneField.setContentDescription(getResources().getString(R.string.talkback_signup_phone_number));
      emailField.setContentDescription(getResources().getString(R.string.talkback_signup_email));
      passwordField.setContentDescription(getResources().getString(R.string.talkback_signup_password));
    }

    // Masks the password at start; passwordWatcher tracks later changes made through the
    // visibility toggle.
    passwordField.setTransformationMethod(new PasswordTransformationMethod());

    phoneField.setImeActionLabel(getString(R.string.next), EditorInfo.IME_ACTION_NEXT);
    phoneField.setOnEditorActionListener((v, actionId, event) -> {
      // Enter or the IME Next action on the phone field submits the form when Next is available.
      if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_NEXT) {
        if (nextButton.isEnabled() && nextButton.isClickable()) {
          nextButton.setClickable(false);
          onNextClicked();
        }
        // Enter and Next are reported as handled even when the form is not ready; other actions
        // fall through to the default handling.
        return true;
      }
      return false;
    });

    updatePasswordHint();

    // Admin sign-up leaves out email and password, which are locked there.
    inputFields = Collections.unmodifiableList(
        AppConfig.SignUpConfig.isAdminSignup2() ? Arrays.asList(firstNameField, lastNameField, phoneField)
            : Arrays.asList(firstNameField, lastNameField, phoneField, emailField, passwordField));

    // With an external login, the integration config keyed by the account service name decides
    // which fields are locked with an explanation and which are hidden. A missing config,
    // integration map or entry skips this.
    if (getIntent().hasExtra("external_login_details_extra")) {
      AppConfigResponse appConfigResponse = ViaRiderApplication.getInstance().getDataComponent()
          .getAppConfigResponse();
      if (appConfigResponse != null) {
        Map<String, AccountIntegrationConfig> integrations = appConfigResponse.getIntegrations();
        if (integrations != null && integrations.size() > 0) {
          String accountServiceName = ((ExternalAccount) getIntent()
              .getSerializableExtra("external_login_details_extra")).getAccountServiceName();
          if (integrations.containsKey(accountServiceName)) {
            AccountIntegrationConfig accountIntegrationConfig = integrations.get(accountServiceName);
            if (accountIntegrationConfig != null) {
              List<AccountFieldWithExplanation> disabledAccountFieldWithExplanations = accountIntegrationConfig
                  .getDisabledAccountFields();
              if (!ListUtils.isEmpty(disabledAccountFieldWithExplanations)) {
                for (AccountFieldWithExplanation disabledAccountFieldWithExplanation : disabledAccountFieldWithExplanations) {
                  String disabledAccountField = disabledAccountFieldWithExplanation.getKey();
                  // Unknown keys are ignored. Locking phone also disables the country picker, and
                  // locking password turns off its visibility toggle.
                  switch (disabledAccountField) {
                    case "email":
                      setFieldExplanation(emailField,
                          disabledAccountFieldWithExplanation.getExplanationText());
                      break;

                    case "first_name":
                      setFieldExplanation(firstNameField,
                          disabledAccountFieldWithExplanation.getExplanationText());
                      break;

                    case "last_name":
                      setFieldExplanation(lastNameField,
                          disabledAccountFieldWithExplanation.getExplanationText());
                      break;

                    case "phone":
                      setFieldExplanation(phoneField,
                          disabledAccountFieldWithExplanation.getExplanationText());
                      countryCodeContainer.setEnabled(false);
                      break;

                    case "password":
                      setFieldExplanation(passwordField,
                          disabledAccountFieldWithExplanation.getExplanationText());
                      passwordInputLayout.setPasswordVisibilityToggleEnabled(false);
                      break;
                  }
                }
              }
              List<AccountField> hiddenAccountFields = accountIntegrationConfig
                  .getHiddenAccountFields();
              if (!ListUtils.isEmpty(hiddenAccountFields)) {
                for (AccountField hiddenAccountField : hiddenAccountFields) {
                  String hiddenAccountFieldKey = hiddenAccountField.getKey();
                  switch (hiddenAccountFieldKey) {
                    case "email":
                      // A hidden field hides its whole container.
                      emailContainer.setVisibility(View.GONE);
                      break;

                    case "first_name":
                      firstNameContainer.setVisibility(View.GONE);
                      break;

                    case "last_name":
                      lastNameContainer.setVisibility(View.GONE);
                      break;

                    case "phone":
                      phoneContainer.setVisibility(View.GONE);
                      break;

                    case "password":
                      passwordContainer.setVisibility(View.GONE);
                      break;
                  }
                }
              }
            }
          }
        }
      }
    }

    termsOfUseButton.setOnClickListener((View v) -> onPrivacyPolicyClicked());

    privacyPolicyButton.setOnClickListener((View v) -> onTermsOfUseClicked());

    CustomTextView acceptTermsText = (CustomTextView) findViewById(R.id.agree_to_terms);
    // The string's #a# and #b# markers become tappable spans through two nested applyMarkedStyles
    // calls, the inner one for #a#.
    CharSequence txt = StringUtils.applyMarkedStyles(
        StringUtils.applyMarkedStyles(
            getString(R.string.agree_to_terms),
            "#a#",
            new TouchableSpan(R.color.colorLink,
                R.color.colorLinkPressed, R.color.transparent) {
              @Override
              public void onClick(View widget) {
                onPrivacyPolicyClicked();
              }
            }
        ), "#b#",
        new TouchableSpan(R.color.colorLink,
            R.color.colorLinkPressed, R.color.transparent) {
          @Override
          public void onClick(View widget) {
            onTermsOfUseClicked();
          }
        }
    );
    acceptTermsText.setText(txt);
    // The movement method routes touches on the text to the spans.
    acceptTermsText.setMovementMethod(new LinkTouchMovementMethod());
    updateTermsVisibility();
    setupAvatar(savedInstanceState);
    // The initial description names the first-name hint, because that field is first in
    // inputFields.
    nextButton.setContentDescription(
        String.format(getString(R.string.talkback_signup_btn_disabled), firstNameField.getHint().toString()));

    // Watchers are added before the deeplink prefill, so each setText below re-evaluates whether
    // Next is enabled.
    addFieldWatchers();

    if (getIntent().hasExtra("profile_deeplink_extra")) {
      profileDeeplink = getIntent()
          .getParcelableExtra("profile_deeplink_extra");
      // Removed once read, so later reads of the intent no longer see it.
      getIntent().removeExtra("profile_deeplink_extra");
      if (profileDeeplink.hasProfileDetails()) {
        firstNameField.setText(profileDeeplink.getFirstName());
        lastNameField.setText(profileDeeplink.getLastName());
        String phone = profileDeeplink.getPhone();
        String country = profileDeeplink.getCountry();
        setPhoneFromDetails(phone, country);

        // Email and password are not filled in admin sign-up, where those fields are locked.
        if (!AppConfig.SignUpConfig.isAdminSignup2()) {
          emailField.setText(profileDeeplink.getEmail());
          passwordField.setText(profileDeeplink.getPassword());
        }
      }
    }

    // Records whether the screen was opened from a profile deeplink.
    RiderAnalytics
        .trackEvent(new SignUpRiderInfoEvent(profileDeeplink != null));

    if (AppConfig.ProfileConfig.shouldShowFooterImage()) {
      // Hide the footer image while the keyboard is open
      KeyboardVisibilityUtils.addKeyboardVisibilityListener(this, (isOpen, heightDiff) -> {
        // check if keypad is open
        if (isOpen) {
          bottomImage.setVisibility(View.GONE);

          // Once the keyboard has opened, the focused field's scroll is re-run through
          // onFocusChange as if focus had just arrived.
          for (EditText edit : inputFields) {
            if (edit.hasFocus()) {
              onFocusChange(edit, true);
            }
          }
        } else {
          bottomImage.setVisibility(View.VISIBLE);
        }
      });
    } else {
      bottomImage.setVisibility(View.GONE);
    }

    updateFieldsForAccountState();

    // A message from the caller about missing details is shown when the screen opens, if it is
    // non-empty.
    String missingDetailsMessage = (String) getIntent().getSerializableExtra("missing_details_message");
    if (!TextUtils.isEmpty(missingDetailsMessage)) {
      DialogUtils.showAlert(this, missingDetailsMessage);
    }
  }

  /**
   * Labels and hints are refreshed on every focus change, whether focus is gained or lost;
   * scrolling and credential hints happen only on gain.
   */
  @Override
  public void onFocusChange(View view, boolean hasFocus) {

    updateFieldHints();

    if (hasFocus) {
      switch (view.getId()) {
        case R.id.etPassword:
          // Password and phone scroll to twice the bottom of the bottom sign-up view, so a bottom
          // of 600 px gives 1200 px. Last name scrolls to first name's bottom, and email to twice
          // password's bottom. ScrollView clamps a target past the end to the maximum scroll.
          scrollToView(formScrollView, bottomSignUpView.getBottom() * 2);
          break;

        case R.id.cell_phone:
          scrollToView(formScrollView, bottomSignUpView.getBottom() * 2);
          break;

        case R.id.last_name:
          scrollToView(formScrollView, firstNameField.getBottom());
          break;

        case R.id.etEmail:
          scrollToView(formScrollView, passwordField.getBottom() * 2);
          break;

        default:
          break;
      }
      onFieldFocusGained(view);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    updateTermsVisibility();
    updatePasswordHint();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * Prefills country and phone from a deeplink. The number gets a leading '+' and is parsed with
   * no default region, so it must hold its own country code: "15551234567" becomes "+15551234567",
   * giving code "+1" and national number "5551234567". A parse failure leaves both empty, and with
   * no phone only a non-empty country is applied.
   */
  private void setPhoneFromDetails(@Nullable String phone, @Nullable String country) {
    String countryCode = "";
    if (!TextUtils.isEmpty(phone)) {
      if (!phone.startsWith("+")) {
        phone = "+" + phone;
      }

      String phoneNumber;
      try {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumberObj = phoneUtil.parse(phone, null);
        countryCode = "+" + phoneNumberObj.getCountryCode();
        phoneNumber = "" + phoneNumberObj.getNationalNumber();
      } catch (Exception e) {
        phoneNumber = "";
      }

      // first try to get country via iso code, if needed try to get from phone country code
      CountryInfo countryInfo = (TextUtils.isEmpty(country)) ?
          CountryUtils
              .findCountryByPhoneCode(this, countryCode) : CountryUtils
          .findCountryByIso(this, country);
      applyCountry(countryInfo);
      phoneField.setText(phoneNumber);
    } else if (!TextUtils.isEmpty(country)) {
      applyCountry(CountryUtils.findCountryByIso(this, country));
    }
  }

  /**
   * Fetches the verification page URLs for the check response's env and stage. Both the page URL
   * and the success redirect URL must be present; if either is missing, a server error alert is
   * shown.
   */
  private void openWebVerification(@NonNull BillingSetupResponse checkResponse) {
    WebViewState webViewState = checkResponse.getWebViewState();
    AddPaymentMethodRequest request = new AddPaymentMethodRequest(createRequestHeaders(),
        webViewState.getEnv(),
       getCityId2(), webViewState.getStage(), LocaleUtils.getLocale(this),
        verificationDetails -> {
          showProgress(false);
          if (!TextUtils.isEmpty(verificationDetails.getUrl()) && !TextUtils
              .isEmpty(verificationDetails.getSuccessRedirectUrl())) {
            logger.debug("VerificationResponse: opening web verification page");

            // The receiver is registered before the screen starts so its result broadcast can be
            // received; onActivityResult code 50 unregisters it.
            WebVerificationActivity.registerResultReceiver(this, verificationReceiver);

            startSlideActivityForResult(new SignUpWebVerificationIntent(this, this,
                WebVerificationActivity.class, verificationDetails, checkResponse), 50);
          } else {
            logger.error("VerificationResponse: no URLs specified");
            DialogUtils.showAlert(SignUpActivity.this,
                getString(via.rider.infra.R.string.error_server));
          }

        }, error -> {
      showProgress(false);
      showErrorDialog(error, (dialog, which) -> nextButton.setClickable(true));
    });
    request.send();
  }

  /**
   * Bundles the contact details; getSubscribeEmailChoice may supply null, and the override is read
   * at call time.
   */
  private ContactDetails createAccountRequest(String email, String phoneNumber, PhoneDetails phoneDetails) {
    return new ContactDetails(email, phoneNumber, phoneDetails, getSubscribeEmailChoice(), suspiciousEmailOverride);
  }

  /**
   * Starts the billing or account-creation path, then saves the snapshotted name and contact
   * details through saveUserInfo, and also through saveUserAnalytics when FrameworksConfig enables
   * it. Reached directly from the check or from the web verification broadcast.
   */
  private void onAccountCheckSucceeded(@NonNull BillingSetupResponse checkResponse)  {
    EventsLogger.logCustomEvent("signup_rider_info_success");
      proceedToBilling(checkResponse);

      final ProfileForm profileForm = new ProfileForm(
          new PersonName(firstName, lastName, null),
          createAccountRequest(email, phoneNumber, startCrop()),
          null,
          null,
          null,
          null);
      if (AppConfig.FrameworksConfig.isLeanplumEnabled()) {
        saveUserAnalytics(profileForm);
      }

      saveUserInfo(profileForm);
    showProgress(false);
  }

  /**
   * Builds the full SignUpRequest from the same snapshot as buildAccountInfo, plus the external
   * login details if any.
   */
  private SignUpRequest createRiderInfo(BillingSetupResponse checkResponse) {
    AccountInfoParcel accountInfo = buildAccountInfo(checkResponse);
    // construct the full request
    return new SignUpRequest(
        new PersonName(accountInfo.getFirstName(), accountInfo.getLastName(), null),
        createAccountRequest(accountInfo.getEmail(), accountInfo.getPhone(), startCrop()),
        accountInfo.getPassword(),
        null,
        null,
        null,
        null,
        getExternalLoginDetails());
  }

  /**
   * Asks for storage permission first, and the answer becomes the diagnostics opt-in passed to the
   * dialog. The cast requires a PhoneVerificationGeneralError, which startPhoneVerification checks
   * before calling.
   */
  private void handlePhoneVerificationError(@NonNull APIError error) {
    permissionHelper.requestPermission(this, getString(R.string.permission_storage_prompt_for_logs), 2,
        (diagnosticsOptIn) -> {
          // The message is filled with the snapshotted name, phone and email, plus the app version
          // name and code and the city id.
          DialogUtils.showPhoneVerificationError(this, getString(
              R.string.verify_phone_email_signup,
              firstName,
              lastName,
              phoneNumber,
              email,
              DeviceInfoProvider.getVersionName(this),
              DeviceInfoProvider.getVersionCode(this), getCityId2()),
              (PhoneVerificationGeneralError) error,
              new SignUpProgressListener(this),
              (d,w) -> {},
              diagnosticsOptIn.booleanValue()
      );}, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  /**
   * Passing false restores all four flags, which updateFieldsForAccountState relies on outside
   * admin sign-up.
   */
  private void setViewLocked(final View view, final boolean locked) {
    view.setEnabled(!locked);
    view.setClickable(!locked);
    view.setFocusable(!locked);
    view.setFocusableInTouchMode(!locked);
  }

  /**
   * Locks a field the login integration does not let the rider change; a tap on it shows the
   * integration's explanation.
   */
  private void setFieldExplanation(final EditText field, final String explanation) {
    setViewLocked(field, true);
    ((View) field.getParent()).setOnClickListener(
        v -> Toast.makeText(this, explanation, Toast.LENGTH_LONG).show());
  }

  /**
   * Assembles the extras shared by the phone verification and add-payment screens: account info,
   * phone details, the sign-up request and billing texts, plus extras forwarded from this screen's
   * intent. cbBinsResponse may be null.
   */
  private Bundle buildCreditCardBundle(BillingSetupResponse billingSetupResponse,
                                       CbBinsResponse cbBinsResponse) {
    Bundle intentExtras = new Bundle();
    // A photo path given by the caller wins; otherwise the path comes from the avatar picker's
    // selectedImageUri.
    String profileImagePath = getIntent().getStringExtra("selected_image");
    intentExtras.putString("selected_image",
        TextUtils.isEmpty(profileImagePath)
            ? PhotoIntentUtils.getFilePathFromUri(this, selectedImageUri)
            : profileImagePath);
    intentExtras.putParcelable("via.rider.activities.CreditCardActivity.ACCOUNT_INFO", buildAccountInfo(billingSetupResponse));

    if (suspiciousEmailOverride != null) {
      intentExtras.putBoolean("via.rider.activities.CreditCardActivity.OVERRIDE_SUSPICIOUS_EMAIL", suspiciousEmailOverride);
    }
    // CB bins are added only when the list is non-empty.
    if (cbBinsResponse != null && cbBinsResponse.getCBBins() != null
        && !cbBinsResponse.getCBBins().isEmpty()) {
      intentExtras
          .putStringArrayList("via.rider.activities.CreditCardActivity.EXTRA_COMMUTER_BENEFIT_BINS", (ArrayList<String>)cbBinsResponse.getCBBins());
    }

    // A proposal deeplink given to this screen is passed on unchanged.
    if (getIntent() != null && getIntent().hasExtra("proposal_deeplink_extra")) {
      ProposalDeeplink proposalDeeplink = getIntent()
          .getParcelableExtra("proposal_deeplink_extra");
      intentExtras.putParcelable("proposal_deeplink_extra", proposalDeeplink);
    }

    if (profileDeeplink != null && !TextUtils.isEmpty(profileDeeplink.getPromoCode())) {
      // put the promo_code that was given to us by the profile deeplink to be propagated
      intentExtras.putString("via.rider.activities.CreditCardActivity.EXTRA_PROMO_CODE", profileDeeplink.getPromoCode());
    }

    // Phone details come from the current country and the snapshotted number.
    intentExtras.putSerializable("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", startCrop());

    // Guarded by the same flag that makes getSubscribeEmailChoice return a value, so putBoolean
    // never receives null here.
    if (AppConfig.SignUpConfig.shouldShowMarketingOptIn2()) {
      intentExtras.putBoolean("via.rider.activities.CreditCardActivity.EXTRA_SUBSCRIBE_EMAIL", getSubscribeEmailChoice());
    }

    if (getIntent().hasExtra("external_login_details_extra")) {
      intentExtras.putSerializable("external_login_details_extra",
          getIntent().getSerializableExtra("external_login_details_extra"));
    }

    // Defaults to false when the caller did not set it.
    intentExtras.putBoolean("is_idm_login_extra", getIntent().getBooleanExtra("is_idm_login_extra", false));

    // The sign-up request and billing type are stored under the code-entry screen's keys.
    intentExtras.putSerializable("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT", createRiderInfo(billingSetupResponse));
    intentExtras.putSerializable("via.rider.activities.EnterVerificationCodeActivity.EXTRA_BILLING_TYPE", billingSetupResponse.getBillingType());
    intentExtras.putString("via.rider.activities.CreditCardActivity.EXTRA_ABOVE_PM_TEXT", billingSetupResponse.getAboveCreditCardText());
    intentExtras.putString("via.rider.activities.CreditCardActivity.EXTRA_BELOW_PM_TEXT", billingSetupResponse.getBelowCreditCardText());
    return intentExtras;
  }

  /**
   * Makes the given country current: caps the phone at 20 characters, attaches only the matching
   * formatter, and shows its code and flag. The CountryInfo is kept as the code view's tag for
   * later reads.
   */
  private void applyCountry(CountryInfo country) {
    InputFilter[] FilterArray = new InputFilter[1];
    FilterArray[0] = new InputFilter.LengthFilter(20);
    phoneField.setFilters(FilterArray);

    // set a formatter only if country is the USA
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
    countryPhoneCodeView.setTag(country);
    countryFlagView.setImageResource(country.getFlagResId());
  }

  /**
   * Asks for a credential hint when a name or email field gets focus while autofill applies and
   * the keyboard is suppressed for that field.
   */
  private void onFieldFocusGained(@NonNull View view) {
    int fieldId = view.getId();
    if ((fieldId == R.id.etEmail
        || fieldId == R.id.first_name
        || fieldId == R.id.last_name)
        && shouldAutofillCredentials()
        && view instanceof EditText
        && !((EditText) view).getShowSoftInputOnFocus()) {
      requestCredentialHint();
    }
  }

  // if rider has to pay with CC
  protected void proceedToBilling(BillingSetupResponse checkResponse) {
    // Any billing type other than NONE goes to payment. The CB bins are optional, so a failed
    // fetch or a missing connection proceeds with null.
    if (!RequirementLevel.NONE.equals(checkResponse.getBillingType())) {
      if (ConnectivityUtils.isConnected(this)) {
        new FetchCbBinsRequest(null, getCityId2(),
           createRequestHeaders(),
            cbBinsResponse -> {
              proceedToPayment(checkResponse, cbBinsResponse);
            }, error -> {
              proceedToPayment(checkResponse, null);
            }
        ).send();
      } else {
        proceedToPayment(checkResponse, null);
      }
    } else {  // if no payment required proceed directly to account creation
      // With no payment, Next is blocked while the account is created; offline, the connection
      // dialog restores it.
      nextButton.setClickable(false);
      if (!ConnectivityUtils.isConnected(this)) {
        DialogUtils.showConnectionDialog(this,
            (dialog, which) -> nextButton.setClickable(true));
      } else {
        // Phone verification is skipped when the deeplink store already marks this number, in
        // E.164 form, as verified.
        if (checkResponse.isShouldVerifyPhone() && !ViaRiderApplication.getInstance()
            .getDeeplinkStore().isPhoneVerified(startCrop().getE164Format())) {
          startPhoneVerification(buildCreditCardBundle(checkResponse, null));
        } else {
          // Account creation waits for a device location, which is converted to the server's
          // format.
          BackgroundExecutor.getInstance().requestLocation(location -> createAccountWithLocation(this, createRiderInfo(checkResponse), GeoUtils.toServerLocation(GeoUtils.toLatLng(location)), progressLayout, null));
        }
      }
    }
  }

  /**
   * Takes the activity as a parameter because the web payment callback supplies its own. Headers
   * and city id come from that activity, and both outcomes report back through it.
   */
  private void createAccountWithLocation(ViaRiderActivity activity, SignUpRequest signUpRequest, LatLng2 currentLocation, View progressLayout, String source) {
    final CreateAccountRequest createRequest = new CreateAccountRequest(
        signUpRequest,
        activity.createRequestHeaders(),
        activity.getCityId2(),
        currentLocation,
        response -> {
          onAccountCreated(activity, response, progressLayout, source);
        }, error -> {
          onAccountCreationFailed(activity, error, progressLayout);
          }
    );
    createRequest.setFailureInvestigation(new RequestFailureInvestigation(
        SignUpActivity.class, "onAccountAvailable"));
    createRequest.send();
  }

  /**
   * Reports success, passes the response and the activity's repositories to SignupViewModel, then
   * opens the map. The WAV message uses getMessageForWav and falls back to getWavMessage when the
   * first is empty.
   */
  private void onAccountCreated(ViaRiderActivity activity, AccountInfoResponse accountInfoResponse, View progressLayout, String source) {
    if (source != null) {
      RiderAnalytics.trackEvent(new SignupBillingInfoSuccessfulEvent(source));
    } else {
      RiderAnalytics.trackEvent(new SignupBillingInfoSuccessfulEvent());
    }

    SignupViewModel signupViewModel = ViewModelProviders.of(activity).get(SignupViewModel.class);
    signupViewModel.handleSignupResponse(accountInfoResponse, activity.credentialsRepository, activity.userHelpInfoRepository, activity.loginEmailRepository, activity.getIntent(), ViaLogger.getLogger(activity.getClass()), activity.userPhotoRepository, activity.getCredentials(), activity.getCityId2(), source);
    openMapAfterSignUp(activity, accountInfoResponse.getMessage(),
        TextUtils.isEmpty(accountInfoResponse.getMessageForWav())
            ? accountInfoResponse.getWavMessage() : accountInfoResponse.getMessageForWav(),
        accountInfoResponse.getWebLink(), accountInfoResponse.getAppLink(),
        accountInfoResponse.getEmailVerificationAnnouncement(), progressLayout);

    if (nextButton != null) {
      nextButton.setClickable(true);
    }
  }

  private void proceedToPayment(BillingSetupResponse checkResponse,
                                CbBinsResponse cbBinsResponse) {
    // verify the phone first if needed, otherwise go to the payment setup
    if (checkResponse.isShouldVerifyPhone() && !ViaRiderApplication.getInstance()
        .getDeeplinkStore().isPhoneVerified(startCrop().getE164Format())) {
      // Same phone check as the no-payment path, but this bundle carries the CB bins.
      startPhoneVerification(buildCreditCardBundle(checkResponse, cbBinsResponse));
    } else {
      startPaymentSetup(checkResponse, cbBinsResponse);
    }
  }

  /**
   * Test mode skips the SMS request and opens code entry directly. Otherwise code entry opens
   * after a successful SMS response; a general verification error gets the detailed dialog, and
   * other errors get a plain error dialog.
   */
  private void startPhoneVerification(@NonNull Bundle intentExtras) {
    if (appSettings.isTestModeEnabled()) {
      logger.debug("SMSVerification: fake verification mechanism");
      openVerificationCode(intentExtras, false);
    } else {
      // Uses the snapshotted phoneNumber and the phone code of the current country.
      RequestVerificationCodeRequest request = new RequestVerificationCodeRequest(null,
          phoneNumber, ((CountryInfo)countryPhoneCodeView.getTag()).getPhoneCode(), CommunicationMethod.SMS,
          getCityId2(),
          createRequestHeaders(),
          response -> {
            logger.debug("SMSVerification: response received");
            if (response.isSuccess()){
              RiderAnalytics.trackEvent(new RequestSmsVerificationCodeEvent(false, CommunicationMethod.SMS, "signup"));
              openVerificationCode(intentExtras, false);
            }
          }, error -> {
        logger.debug("SMSVerification: error received");
        showProgress(false);
        if (error instanceof PhoneVerificationGeneralError) {
          handlePhoneVerificationError(error);
        } else {
          showErrorDialog(error, null);
        }
      });
      request.send();
    }
  }


  /**
   * Chooses web or native payment setup; the web flag falls back to false when the configuration
   * cannot supply it.
   */
  private void startPaymentSetup(final BillingSetupResponse checkResponse, final CbBinsResponse cbBinsResponse) {
    final boolean isWebPaymentProcessor = ObjectUtils.resolveOrElse(
        () -> getRiderConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor(),
        false);

    if (isWebPaymentProcessor) {
      showProgress(true);
      // Web setup asks for a page at the add_payment_method stage with no env; an empty URL shows
      // a server error alert.
      AddPaymentMethodRequest request = new AddPaymentMethodRequest(createRequestHeaders(),
          null, getCityId2(), "add_payment_method", LocaleUtils
          .getLocale(this), response -> {
        showProgress(false);
        if (!TextUtils.isEmpty(response.getUrl())) {
          openPaymentSelection(response, checkResponse);
        } else {
          DialogUtils
              .showAlert(SignUpActivity.this, getString(via.rider.infra.R.string.error_server));
        }
      }, error -> {
        showProgress(false);
        showErrorDialog(error, null);
        logger.error(SignUpActivity.class.getSimpleName() + " addPayment.OnError", error);
      });
      request.send();
    } else {
      openAddPaymentMethod(buildCreditCardBundle(checkResponse, cbBinsResponse));
    }
  }

  /**
   * Request code 1 makes onActivityResult hide the progress overlay on return.
   */
  private void openAddPaymentMethod(final Bundle extras) {
    Intent intent = new Intent(this, AddPaymentMethodActivity.class);
    intent.putExtras(extras);
    startSlideActivityForResult(intent, 1);
  }

  @Override
  protected void setPhotoSelected(boolean isPhotoSelected) {
    super.setPhotoSelected(isPhotoSelected);
    // Swaps the default logo and the avatar. Both views may still be null before setupAvatar has
    // run, hence the check.
    if (defaultLogo != null && avatarView != null) {
      defaultLogo.setVisibility(isPhotoSelected ? View.GONE : View.VISIBLE);
      avatarView.setVisibility(isPhotoSelected ? View.VISIBLE : View.GONE);
    }
  }

  protected void showProgress(boolean show) {
    progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  @Override
  protected void setupAvatar(Bundle savedInstanceState) {
    // defaultLogo is assigned before super.setupAvatar, so it already exists if that setup calls
    // setPhotoSelected.
    defaultLogo = (ImageView) findViewById(R.id.ivDefaultLogo);
    defaultLogo.setOnClickListener(photoClickListener);

    super.setupAvatar(savedInstanceState);
  }

  /**
   * Logs the failure, hides progress and shows the error on the given activity; the throw and
   * catch only add a log line with the error's class and message.
   */
  private void onAccountCreationFailed(ViaRiderActivity activity, APIError error, View progressLayout) {
    EventsLogger.logCustomProperty("Sign up failed", "error", error.getMessage());
    progressLayout.setVisibility(View.GONE);
    // prepare an error dialog
    try {
      throw error;
    } catch (APIError e) {
      logger.error("CreditCardActivity.OnCreateAccountError APIError: " + e.getClass().toString() + ": " + e.getMessage());
      activity.showErrorDialog(error, null);
    }
    if (nextButton != null) {
      nextButton.setClickable(true);
    }
  }

  /**
   * Hands the web payment flow a callback through ConfigHolder, then opens the payment page. When
   * the callback reports a payment, a fresh SignUpRequest is built. For an existing method (isNew
   * false) it carries a PaymentMethodInit with the type and address, and the account is then
   * created with the current location.
   */
  private void openPaymentSelection(PaymentUrl params,  BillingSetupResponse billingSetupResponse) {
    PaymentResultListener paymentResultListener =
        new PaymentResultListener() {
          @Override
          public void onPaymentResult(final ViaRiderActivity activity,
              final String address,
              final String paymentType,
              final boolean isNew,
              View progressLayout, String source) {

            SignUpRequest signUpRequest = createRiderInfo(billingSetupResponse);
            if (!isNew) {
              signUpRequest.setPaymentMethodForInit(
                  new PaymentMethodInit(PaymentMethodType.forValue(paymentType), null, null, false, null, address, null, null, false));
            }
            BackgroundExecutor.getInstance().requestLocation(location -> createAccountWithLocation(activity, signUpRequest, GeoUtils.toServerLocation(GeoUtils.toLatLng(location)), progressLayout, source));
          }
        };
    // Stored before the page opens so the payment flow can look up the listener.
    ConfigHolder.getInstance().setConfig(paymentResultListener);

    WebPaymentsIntentBuilder intentBuilder = new WebPaymentsIntentBuilder();
    intentBuilder.setActivity(this);
    intentBuilder.setWebPage(params);
    intentBuilder.setRiderInfo(createRiderInfo(billingSetupResponse));
    intentBuilder.setBillingType(billingSetupResponse.getBillingType());
    // Uses request code 1, like native setup, so returning only hides progress.
    intentBuilder.setNeedToCheckSkip(true);
    // launch payment page
    startSlideActivityForResult(intentBuilder.buildIntent(),
        1);
  }

  /**
   * Each optional message or link is added only when non-empty. The location extras come from this
   * screen's getCurrentLocation, not from the given activity.
   */
  private void openMapAfterSignUp(ViaRiderActivity activity, String welcomeMessage,
                                  String wavMessage, String webLink, String appLink,
                                  Announcement emailVerificationAnnouncement,
                                  View progressLayout) {
    Intent intent = new Intent(activity, MapActivity.class);

    // Start the map in a new task, clearing the sign-up flow
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

    if (!TextUtils.isEmpty(welcomeMessage)) {
      intent.putExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA", welcomeMessage);
    }

    if (!TextUtils.isEmpty(wavMessage)) {
      intent.putExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA", wavMessage);
    }

    if (!TextUtils.isEmpty(webLink)) {
      intent.putExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA", webLink);
    }

    if (!TextUtils.isEmpty(appLink)) {
      intent.putExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA", appLink);
    }

    if (emailVerificationAnnouncement != null) {
      intent.putExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA", emailVerificationAnnouncement);
    }

    intent.putExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", true);

    intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", getCurrentLocation().getLat());
    intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", getCurrentLocation().getLng());

    activity.startSlideActivity(intent);
  }

  /**
   * Combines the snapshotted form values with the billing texts, public key and billing type from
   * the check response.
   */
  protected AccountInfoParcel buildAccountInfo(BillingSetupResponse billingSetupResponse) {
    return new AccountInfoParcel(firstName, lastName, email, phoneNumber, password,
        billingSetupResponse.getAboveCreditCardText(), billingSetupResponse.getBelowCreditCardText(),
        billingSetupResponse.getBraintreePublicKey(), billingSetupResponse.getBillingType());
  }

  /**
   * Handles a failed Google API client connection, resolving it when possible
   *
   * @param error ConnectionResult containing information as to what went wrong
   */
  @Override
  public void onApiClientConnectionFailed2(ConnectionResult error) {
    super.onApiClientConnectionFailed2(error);
    logger.debug("onConnectionFailed()");
    // try to resolve error if possible
    if (error.hasResolution()) {
      try {
        // The resolution result returns with request code 9000, which onActivityResult here passes
        // only to the base class.
        error.startResolutionForResult(this, 9000);
      } catch (IntentSender.SendIntentException e) {
        logger.error("connection failed: " + e);
      }
    } else {
      logger.debug("onConnectionFailed() with error: " + error.getErrorCode());
    }
  }

  public void scrollToView(final ScrollView scrollView, final int scrollY) {
    // Delay the scroll so it runs after the view has been focused.
    scrollView.postDelayed(new Runnable() {
      @Override
      public void run() {
        scrollView.smoothScrollTo(0, scrollY);
      }
    }, 150L);
  }

  /**
   * Opens code entry for the create-profile flow with request code 376; both callers here pass
   * false for triggeredByRider.
   */
  private void openVerificationCode(@NonNull Bundle extras, boolean triggeredByRider) {
    Intent intent = new Intent(this, EnterVerificationCodeActivity.class);
    intent.putExtras(extras);
    intent.putExtra("triggered_by_rider", triggeredByRider);
    intent
        .putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", VerificationFlow.CREATE_PROFILE);
    startSlideActivityForResult(intent, 376);
  }

  /**
   * Fills only the non-empty credential parts, using the credential id as the email. It then moves
   * the keyboard to password if that is empty, or else to phone if that is empty. Without a
   * credential, the keyboard is enabled on the name and email fields and first name is focused.
   */
  @Override
  protected void onCredentialReceived(@Nullable Credential credential) {
    if (credential != null) {
      if (!TextUtils.isEmpty(credential.getGivenName())) {
        firstNameField.setText(credential.getGivenName());
      }
      if (!TextUtils.isEmpty(credential.getFamilyName())) {
        lastNameField.setText(credential.getFamilyName());
      }
      if (!TextUtils.isEmpty(credential.getId())) {
        emailField.setText(credential.getId());
      }
      if (TextUtils.isEmpty(readText(passwordField))) {
        focusWithKeyboard(passwordField, 150L);
      } else {
        if (TextUtils.isEmpty(readText(phoneField))) {
          focusWithKeyboard(phoneField, 150L);
        }
      }
    } else {
      // no credential was received from authenticator
      setSoftInputShowOnFocus(true, firstNameField, lastNameField, emailField);
      focusWithKeyboard(firstNameField, 150L);
    }
  }

  @Override
  protected int getAppsFlyerId() {
    // Returns the back-arrow drawable resource id.
    return R.drawable.ic_keyboard_arrow_left_white_24dp;
  }


  @Override public int getLayoutRes() {
    return R.layout.activity_signup;
  }

  @Override public int getToolbarRes() {
    return R.id.toolbar;
  }

  @Override protected String getScreenName() {
    return "signup";
  }
}
