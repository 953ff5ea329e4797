/*
 * Signs a rider in with email and password. Annotations on the two fields are checked by a
 * Saripaar Validator. On success the screen checks connectivity, fetches a location in the
 * background and sends a ManualLoginRequest. A successful response stores credentials, registers
 * the user with the analytics frameworks and opens home as a new task. Errors show dialogs and
 * unlock the login buttons. Both login buttons share one click listener that locks them until
 * validation or the request ends, and enableClicks releases that lock. The email is prefilled from
 * the intent, the last login email or a credential hint. A text watcher enables the buttons only
 * while both fields have text. When an account integration is configured, a web login option is
 * shown and the header collapses while the keyboard is open.
 */
package via.rider.activities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.leanplum.Leanplum;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mparticle.MParticle;

import dc.micro_transit.R;

import via.rider.analytics.signup.LoginScreenImpressionEvent;
import via.rider.bus.AppConfig;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.frontend.account.AccountIntegrationConfig;
import via.rider.frontend.entity.location.RiderLatLng;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.ManualLoginRequest;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.ProposalDeeplink;
import via.rider.model.SignupSource;
import via.rider.model.TimestampedState;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.util.ApiErrorUtils;
import via.rider.util.BackgroundExecutor;
import via.rider.util.DialogUtils;
import via.rider.util.KeyboardVisibilityUtils;
import via.rider.util.MParticleIdentity;
import via.rider.util.login.LoginNavigator;

public class LoginActivity extends CredentialHintActivity implements Validator.ValidationListener,
        View.OnFocusChangeListener {

    private static final ViaLogger logger = ViaLogger.getLogger(LoginActivity.class);

    /**
     * Reads the annotations on the fields below. The order attributes run the required check
     * first, then email format, then the password rule.
     */
    private Validator validator;
    @Required(order = 1, messageResId = R.string.error_field_required)
    @Email(order = 2, messageResId = R.string.error_invalid_email)
    private CustomEditText emailField;
    @Password(order = 3, messageResId = R.string.error_field_required)
    private CustomEditText passwordField;
    private CustomTextView emailLabel;
    private CustomTextView passwordLabel;
    private View loginForm;
    private View loginStatus;
    private TextView loginStatusMessage;
    private View forgotPasswordLink;
    private View dontHaveAccountLink;
    private View bottomImage;
    private EmailVerificationRepository emailVerificationRepository;
    private CustomTextView nextButton;
    private CustomButton extraLoginButton;
    private CustomTextView headerText;
    /**
     * Natural header height, measured once in onCreate. It is the height the header animates back
     * to when the keyboard closes.
     */
    private int headerHeight;
    private ValueAnimator headerAnimator;
    private LinearLayout webLoginContainer;
    private LinearLayout webLoginButton;
    private UserHelpInfoRepository userHelpInfoRepository;
    /**
     * Where the login screen was opened from. It is read from the intent in onCreate, restored
     * from saved state and reported in onStart. It stays null when neither source has it.
     */
    private LoginScreenImpressionEvent.LoginSource entryPoint;

    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // x ^ true is the same as !x. While the email field has focus, the keyboard opens on
            // focus only when credential autofill is not wanted. Once the user types, isEmailEmpty
            // turns false, and so does shouldAutofillCredentials, which turns the keyboard back
            // on.
            if (ObjectUtils.resolveOrElse(() -> emailField.hasFocus(), false)) {
                setSoftInputShowOnFocus(true ^ shouldAutofillCredentials(), emailField);
            }

            // Both fields need at least one character. For example, email "a" with an empty
            // password disables both buttons and sets their disabled TalkBack descriptions.
            final boolean isEditTextsEnabled = emailField != null
                    && passwordField != null
                    && emailField.length() > 0
                    && passwordField.length() > 0;

            nextButton.setContentDescription(getString(
                    isEditTextsEnabled ?
                            R.string.talkback_login_btn_login_enabled :
                            R.string.talkback_login_btn_login_disabled
            ));
            nextButton.setEnabled(isEditTextsEnabled);
            extraLoginButton.setEnabled(isEditTextsEnabled);
            extraLoginButton.setContentDescription(
                    getString(
                            !isEditTextsEnabled ?
                                    R.string.talkback_login_btn_login_disabled :
                                    R.string.talkback_login_btn_login_enabled
                    )
            );
        }
    };

    private boolean isEmailEmpty() {
        return TextUtils.isEmpty(readText(emailField));
    }

    /**
     * onActivityResult writes this flag back into the activity's own intent, and openHome forwards
     * it to the home screen.
     */
    private boolean wasSmsSent() {
        return getIntent().getBooleanExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", false);
    }

    private void openSignUp() {
        Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
        intent.putExtra("via.rider.activities.CommonSignUpActivity.EXTRA_START_FROM_LOGIN", true);
        // Marks the sign-up as started from login. The "is_idm_login_extra" flag is set to false.
        intent.putExtra("is_idm_login_extra", false);

        startSlideActivity(intent);
    }

    private void openForgotPassword() {
        EventsLogger.logCustomEvent("signup_forgot_password_click", MParticle.EventType.Other);
        // Request code 1 is the one onActivityResult checks for.
        startSlideActivityForResult(new Intent(this, ForgotPasswordActivity.class), 1);
    }

    /**
     * Releases the lock set by clickListener. Every validation failure and every error path calls
     * it, so the buttons stay locked only while a check or request is in flight.
     */
    final void enableClicks() {
        nextButton.setClickable(true);
        extraLoginButton.setClickable(true);
    }

    /**
     * Floating labels: each label shows while its field has text or focus. The placeholder hint is
     * blanked while the field is focused so it does not repeat the label.
     */
    private void updateHints() {
        emailLabel.setVisibility(emailField.getText().length() > 0 || emailField.hasFocus() ?
                View.VISIBLE : View.INVISIBLE);
        passwordLabel.setVisibility(passwordField.getText().length() > 0 || passwordField.hasFocus() ?
                View.VISIBLE : View.INVISIBLE);
        emailField.setHint(emailField.hasFocus() ? "" : getString(R.string.prompt_email));
        passwordField.setHint(passwordField.hasFocus() ? "" : getString(R.string.prompt_password));
    }

    @Override
    protected boolean shouldAutofillCredentials() {
        // Autofill is wanted only when the parent allows it and the email is still empty, so a
        // prefilled email turns it off.
        return super.shouldAutofillCredentials() && isEmailEmpty();
    }

    /**
     * Both buttons are locked before validation so repeated taps cannot start a second login. The
     * listeners called back by the validator unlock them.
     */
    private CustomTextView.OnClickListener clickListener = new CustomTextView.OnClickListener() {
        public void onClick(View v) {
            //noinspection ConstantConditions
            nextButton.setClickable(false);
            //noinspection ConstantConditions
            extraLoginButton.setClickable(false);
            validator.validate();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a RESULT_OK from the forgot-password screen is handled. Its SMS flag is copied into
        // this activity's intent, where wasSmsSent and openHome read it.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getIntent().putExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT",
                    data.getBooleanExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", false));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            final Bundle extras = getIntent().getExtras();

            // Without the extra, entryPoint keeps its null default.
            if (extras != null && extras.containsKey("login_entry_point")) {
                entryPoint = (LoginScreenImpressionEvent.LoginSource) getIntent()
                        .getSerializableExtra("login_entry_point");
            }
        }

        userHelpInfoRepository = new UserHelpInfoRepository(this);
        emailVerificationRepository = new EmailVerificationRepository(this);
        // drop() is called on the stored credentials and ride-details repositories each time this
        // screen is created, before any login. The email-resent flag is reset here as well.
        credentialsRepository.drop();
        rideDetailsRepository.drop();
        emailVerificationRepository.setEmailResent(false);

        bottomImage = findViewById(R.id.ivLoginBottomImage);
        emailLabel = findViewById(R.id.tvLabelEmail);
        passwordLabel = findViewById(R.id.tvLabelPassword);
        // Set up the login form.
        emailField = findViewById(R.id.etEmail);
        passwordField = findViewById(R.id.etPassword);

        emailField.setOnFocusChangeListener(this);
        passwordField.setOnFocusChangeListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Turn off autofill for the email field
            emailField.setAutoFillType(View.AUTOFILL_TYPE_NONE);
        }

        // When the footer image is enabled, it hides while the keyboard is open. Otherwise it is
        // always gone.
        if (AppConfig.ProfileConfig.shouldShowFooterImage()) {
            KeyboardVisibilityUtils.addKeyboardVisibilityListener(this, (isShown, keyboardHeight) ->
                    bottomImage.setVisibility(isShown ? View.GONE : View.VISIBLE));
        } else {
            bottomImage.setVisibility(View.GONE);
        }

        // Email precedence: the intent extra comes first, then the last saved login email. A
        // credential received later can still overwrite it in onCredentialReceived.
        emailField.setText(getIntent().getStringExtra("via.rider.account.EMAIL"));

        if (emailField.getText().toString().isEmpty()) {
            emailField.setText(loginEmailRepository.getLastLoginEmail());
        }

        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        // With an email already present, focus moves straight to the password.
        if (!emailField.getText().toString().isEmpty()) {
            passwordField.requestFocus();
        }

        // The keyboard's done action on the password field goes through the same click path. It
        // fires only while the button is clickable, so it respects the lock, and it consumes the
        // action even when locked.
        passwordField.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == R.id.login || id == EditorInfo.IME_NULL) {
                if (nextButton.isClickable()) {
                    clickListener.onClick(nextButton);
                }
                return true;
            }
            return false;
        });

        // TalkBack needs explicit content descriptions on older devices
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            emailField.setContentDescription(getResources().getString(R.string.talkback_login_email));
            passwordField.setContentDescription(getResources().getString(R.string.talkback_login_password));
        }

        loginForm = findViewById(R.id.login_form);
        loginStatus = findViewById(R.id.login_status);
        loginStatusMessage = findViewById(R.id.login_status_message);

        validator = new Validator(this);
        validator.setValidationListener(this);

        extraLoginButton = findViewById(R.id.btnExtraLogin);
        extraLoginButton.setOnClickListener(clickListener);

        nextButton = findViewById(R.id.tvNext);
        nextButton.setOnClickListener(clickListener);
        //noinspection ConstantConditions
        nextButton.setClickable(true);

        forgotPasswordLink = findViewById(R.id.forgot_password_link);
        forgotPasswordLink.setOnClickListener(v -> openForgotPassword());

        dontHaveAccountLink = findViewById(R.id.dont_have_account_link);
        dontHaveAccountLink.setOnClickListener(v -> {
            if (!ConnectivityUtils.isConnected(this)) {
                DialogUtils.showConnectionDialog(this, (DialogInterface.OnClickListener) null);
            } else {
                openSignUp();
            }
        });

        emailField.addTextChangedListener(textWatcher);
        passwordField.addTextChangedListener(textWatcher);

        headerText = findViewById(R.id.tvLoginHeader);
        // Measuring with an unspecified spec before layout gives the header's natural height,
        // which the keyboard animation uses as its full size.
        headerText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        headerHeight = headerText.getMeasuredHeight();

        webLoginContainer = findViewById(R.id.llWebLoginContainer);
        // A new login session decides whether an account integration exists. If it does, the extra
        // button and web login are shown and the header follows the keyboard; if not, both are
        // hidden.
        LoginNavigator.LoginSession nextLoginSession = LoginNavigator.newSession();
        AccountIntegrationConfig integrationConfig = nextLoginSession.getIntegration();
        String providerName = nextLoginSession.getIntegrationName();

        if (integrationConfig != null) {
            extraLoginButton.setVisibility(View.VISIBLE);
            webLoginContainer.setVisibility(View.VISIBLE);
            webLoginButton = findViewById(R.id.llWebLoginBtn);
            webLoginButton.setOnClickListener(v ->
                    LoginNavigator.loginWithIntegration(this, integrationConfig, providerName));
            KeyboardVisibilityUtils.addKeyboardVisibilityListener(this, (isShown, keyboardHeight) ->
                    animateHeader(headerHeight, isShown));
        } else {
            webLoginContainer.setVisibility(View.GONE);
            extraLoginButton.setVisibility(View.GONE);
        }

        // In autofill mode the email field does not raise the keyboard and the form is made
        // focusable instead. Otherwise the keyboard is allowed, and after a 300 ms delay focus
        // goes to the email if it is empty, else to the password.
        if (shouldAutofillCredentials()) {
            setSoftInputShowOnFocus(false, emailField);
            makeFocusable(loginForm);
        } else {
            setSoftInputShowOnFocus(true, emailField);
            focusWithKeyboard(isEmailEmpty() ? emailField : passwordField, 300L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ends a running header animation so its update listener stops resizing the header after
        // the activity is destroyed.
        if (headerAnimator != null && headerAnimator.isRunning()) {
            headerAnimator.end();
        }
    }

    private void animateHeader(int headerHeight, boolean isShown) {
        // Keyboard shown: the header animates from full height to 0; keyboard hidden: from 0 back
        // to full height. For example, a 120 px header with the keyboard opening goes 120 to 0
        // linearly over 100 ms. Each call replaces the field, so onDestroy only ends the latest
        // animator.
        headerAnimator = ValueAnimator.ofInt(isShown ? headerHeight : 0, isShown ? 0 : headerHeight);
        headerAnimator.setInterpolator(new LinearInterpolator());
        headerAnimator.addUpdateListener(valueAnimator -> {
            headerText.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
            headerText.requestLayout();
        });
        headerAnimator.setDuration(100L);
        headerAnimator.start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            showKeyboardIfNeeded(v);
        }

        updateHints();
    }

    private void showKeyboardIfNeeded(@NonNull View view) {
        // Forces the keyboard only for an empty email field whose show-on-focus was switched off
        // by autofill mode. Tapping an empty email field therefore still brings up the keyboard.
        if (view.getId() == R.id.etEmail && isEmailEmpty() && view instanceof EditText
                && !((EditText) view).getShowSoftInputOnFocus()) {
            KeyboardUtils.forceShowKeyboard(emailField, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The typed email is saved on every pause, whether or not login succeeded, so onCreate can
        // prefill it next time.
        if (loginEmailRepository != null && emailField != null) {
            loginEmailRepository.save(emailField.getText().toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Overrides the value read from the intent in onCreate with the saved one.
        entryPoint = (LoginScreenImpressionEvent.LoginSource) savedInstanceState
                .getSerializable("login_entry_point");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("login_entry_point", entryPoint);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // An impression event is sent on every start, including returns from other screens such as
        // forgot password.
        RiderAnalytics.trackEvent(new LoginScreenImpressionEvent(entryPoint));
    }

    /**
     * Handles the validation errors of the email and password editText fields
     *
     * @param failedView the view that failed validation
     * @param rule       the rule that failed the validation
     */
    @Override
    public void onValidationFailed(View failedView, Rule<?> rule) {
        // Unlocks the buttons that clickListener locked before validation.
        enableClicks();

        String message = rule.getFailureMessage();

        // An EditText gets focus and an inline error; any other failed view gets a toast.
        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((EditText) failedView).setError(message);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called when validation of the email and password passes
     */
    @Override
    public void onValidationSucceeded() {
        // When offline, the buttons stay locked until the connection dialog's button unlocks them.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this,
                    (dialog, which) -> enableClicks());
        } else {
            KeyboardUtils.hideKeyboard(this);
            loginStatusMessage.setText(R.string.login_progress_logging_in);
            showProgress(true);

            // The request waits for a location fix. The form is already hidden behind the progress
            // view while it waits.
            BackgroundExecutor.getInstance().fetchLocation(new BackgroundExecutor.CredentialCallback() {
                @Override
                public void onLocationReceived(RiderLatLng location) {
                    attemptLogin(location);
                }
            });
        }
    }

    public static Intent createIntent(Context context,
                                      LoginScreenImpressionEvent.LoginSource entryPoint) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("login_entry_point", entryPoint);

        return intent;
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    private void showProgress(final boolean show) {
        //noinspection ConstantConditions
        loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
        loginStatus.setVisibility(show ? View.VISIBLE : View.GONE);

        // The web login container is toggled only when the integration made the extra button
        // visible; otherwise it stays gone.
        if (extraLoginButton.getVisibility() == View.VISIBLE) {
            webLoginContainer.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    private void openHome(String messageToRider) {
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK makes home the root of a new task, so back does not
        // return to login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (messageToRider != null) {
            intent.putExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA", messageToRider);
        }

        if (getIntent() != null && getIntent().hasExtra("proposal_deeplink_extra")) {
            intent.putExtra("proposal_deeplink_extra",
                    (ProposalDeeplink) getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }

        intent.putExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", wasSmsSent());
        intent.putExtra("via.rider.activities.AbstractHomeActivity.IS_AFTER_LOGIN_EXTRA", true);

        startActivity(intent);
    }

    private void attemptLogin(RiderLatLng location) {
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        EventsLogger.logCustomEvent("manual_login_attempt_click");

        // Success order: analytics identity, help-info record, credentials, remembered email, then
        // opening home and the Leanplum update.
        new ManualLoginRequest(email, password, getCityId(), createRequestHeaders(), location,
                responseValue -> {
                    MParticleIdentity.loginToMParticle(
                            SignupSource.MANUAL,
                            email,
                            responseValue.getWhoAmI().getId().toString());

                    if (AppConfig.FrameworksConfig.isAppsFlyerEnabled()) {
                        AppsFlyerLib.getInstance().setCustomerUserId(
                                "" + responseValue.getWhoAmI().getId());
                    }

                    // A help-info record with dismissed set to false is added only for a user id
                    // that has none yet, so a returning user keeps the earlier state.
                    if(userHelpInfoRepository.getUserHelpInfoById(responseValue.getWhoAmI().getId()) == null) {
                        final TimestampedState userHelpInfo = new TimestampedState(responseValue.getWhoAmI().getId());
                        userHelpInfo.setDismissed(false);
                        userHelpInfoRepository.add(userHelpInfo);
                    }

                    credentialsRepository.saveCredentials(responseValue.getWhoAmI().getId(),
                            responseValue.getWhoAmI().getAuthToken());
                    loginEmailRepository.setIsIdmLogin(false);
                    loginEmailRepository.save(email);
                    openHome(responseValue.getMessage());
                    if (AppConfig.FrameworksConfig.isLeanplumEnabled()) {
                        Leanplum.setUserId(String.valueOf(responseValue.getWhoAmI().getId()));
                        logger.debug("requestLogin() Leanplum.setUserId(" + responseValue.getWhoAmI().getId() + ")");
                        Leanplum.forceContentUpdate();
                    }
                }, error -> {
            showProgress(false);
            try {
                // Rethrowing the error sorts it by type. An AuthError shows an alert whose button
                // clears and refocuses the password. An APIError goes to ApiErrorUtils, and a
                // generic dialog appears only if that call returns false. Any other exception just
                // unlocks the buttons. AuthError is caught first, so it takes the password-reset
                // path.
                throw error;
            } catch (AuthError authError) {
                DialogUtils.showAlert(LoginActivity.this, error.getMessage(), (dialog, which) -> {
                    enableClicks();
                    passwordField.getText().clear();
                    passwordField.requestFocus();
                    KeyboardUtils.showKeyboard(LoginActivity.this);
                });

            } catch (APIError apiError) {
                logger.error("LoginActivity.requestLogin.onErrorResponse APIError: "
                        + apiError.getClass().toString() + " + e.getMessage(): " + apiError.getMessage());
                if (!ApiErrorUtils.handleApiError(this, apiError,
                        new LoginDialogCallback(this))) {
                    showErrorDialog(apiError,
                            (dialog, which) -> enableClicks());
                }
            } catch (Exception e){
                enableClicks();
            }
        }).send();
    }

    @Override
    public void onApiClientConnected(Bundle connectionHint) {
        super.onApiClientConnected(connectionHint);
        // Once the parent's API client connects, a location is fetched to resolve the city. Any
        // failure is tagged with this class and method for investigation.
        BackgroundExecutor.getInstance().fetchLocation(new BackgroundExecutor.CredentialCallback() {
            @Override
            public void onLocationReceived(RiderLatLng location) {
                fetchCityOrFail(location, null,
                        new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
            }
        });
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.login;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    public void onApiClientConnectionFailed(ConnectionResult result) {
        super.onApiClientConnectionFailed(result);
        logger.error("onConnectionFailed()");
        if (result.hasResolution()) {
            try {
                // Starts the resolution that Google Play services offers. The result arrives in
                // onActivityResult, which handles only request 1 itself and passes the rest to
                // super.
                result.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.error("connection failed: " + e);
            }
        } else {
            logger.error("onConnectionFailed() with error: " + result.getErrorCode());
        }
    }

    @Override
    protected int getBackDescriptionRes() {
        return R.string.talkback_back_to_login_signup;
    }

    @Override
    protected void onCredentialReceived(@Nullable Credential credential) {
        super.onCredentialReceived(credential);

        // With a credential ID, the email is filled, and the password is focused if it is empty.
        // With an empty ID, the email is focused only if it is still empty. With no credential,
        // the keyboard is turned back on for the email field and it is focused.
        if (credential != null) {
            if (!TextUtils.isEmpty(credential.getId())) {
                emailField.setText(credential.getId());

                if (TextUtils.isEmpty(readText(passwordField))) {
                    focusWithKeyboard(passwordField, 300L);
                }
            } else if (TextUtils.isEmpty(readText(emailField))) {
                focusWithKeyboard(emailField, 300L);
            }
        } else {
            setSoftInputShowOnFocus(true, emailField);
            focusWithKeyboard(emailField, 300L);
        }
    }
}
