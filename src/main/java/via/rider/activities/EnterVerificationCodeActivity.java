/*
 * Runs the phone verification step for both sign-up and profile editing. It shows a code-entry
 * screen for the phone number passed in the launching intent, lets the rider ask for a new code by
 * SMS or call once a countdown ends, and submits the entered code to the server, or checks it
 * locally in test mode. On success, proceedAfterVerification branches on the verification-flow
 * extra. Create-profile goes to a payment step (native screen or web page) or straight to an
 * account-availability check and the map. Edit-profile sends the updated profile and returns a
 * result to the caller. A server response may instead require a web verification page, whose
 * outcome arrives through a broadcast receiver that is registered before launch and unregistered
 * in onActivityResult.
 */
package via.rider.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import via.rider.ViaRiderApplication;
import via.rider.analytics.payment.AddPaymentCardEvent;
import via.rider.analytics.signup.PhoneVerificationSuccessEvent;
import via.rider.analytics.signup.RequestSmsVerificationCodeEvent;
import via.rider.analytics.signup.SmsVerificationCodeResultEvent;
import via.rider.access.ScreenName;
import via.rider.bus.AppConfig;
import via.rider.bus.ConfigHolder;
import via.rider.cardedit.WebPaymentsIntentBuilder;
import via.rider.components.CustomTextView;
import via.rider.components.CustomTypefaceSpan;
import via.rider.components.verification.InputCodeView;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.PhoneVerificationUserError;
import via.rider.frontend.account.ProfileForm;
import via.rider.frontend.account.SignUpRequest;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.billing.PaymentMethodInit;
import via.rider.frontend.model.billing.PaymentMethodType;
import via.rider.frontend.model.billing.RequirementLevel;
import via.rider.frontend.geo.LatLng2;
import via.rider.frontend.entity.rider.PhoneDetails;
import via.rider.frontend.entity.verification.CommunicationMethod;
import via.rider.frontend.entity.verification.WebViewState;
import via.rider.frontend.request.AccountAvailabilityRequest;
import via.rider.frontend.request.AddPaymentMethodRequest;
import via.rider.frontend.request.PaymentMethodsSender;
import via.rider.frontend.request.RequestVerificationCodeRequest;
import via.rider.frontend.request.VerifyPhoneCodeRequest;
import via.rider.frontend.response.AccountInfoResponse;
import via.rider.frontend.response.PaymentUrl;
import via.rider.frontend.response.VerificationResponse;
import via.rider.infra.R;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.listeners.PaymentMethodSelectionListener;
import via.rider.model.VerificationFlow;
import via.rider.model.viewmodels.SignupViewModel;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.UserPhotoRepository;
import via.rider.util.BackgroundExecutor;
import via.rider.util.DeviceInfoProvider;
import via.rider.util.DialogUtils;
import via.rider.util.GeoUtils;
import via.rider.util.PermissionHelper;
import via.rider.util.RtlUtils;
import via.rider.util.StringUtils;
import via.rider.util.TypefaceUtils;

/**
 * Listens for clicks on Next, resend and call, and also listens to the code view, so a code
 * reported as complete is submitted without pressing Next.
 */
public class EnterVerificationCodeActivity extends BaseToolbarActivity implements View.OnClickListener, InputCodeView.CodeEnteredListener {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(EnterVerificationCodeActivity.class);
    /**
     * Starts from the launch extra "triggered_by_rider" (default false), becomes true after any
     * successful resend request, and is sent with every code-result analytics event.
     */
    private boolean triggeredByRider;
    /**
     * The resend row and the call row below start disabled whenever startResendTimer runs, and the
     * timer re-enables them when it runs out.
     */
    private LinearLayout llResendCode;
    private LinearLayout llGiveCall;
    private CustomTextView btnNext;
    private RelativeLayout progressLayout;
    private InputCodeView inputCodeView;
    private CustomTextView tvPhoneNumberHeader;
    private CustomTextView tvTimerText;
    /**
     * Records the method of the last new-code request so it survives instance-state save and
     * restore.
     */
    private CommunicationMethod verificationType;
    /**
     * Holds the timer created by the most recent startResendTimer call; each call assigns a new
     * one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Needs the permission results forwarded from onRequestPermissionsResult so the callback
     * passed in showGeneralError can run.
     */
    private PermissionHelper permissionHelper = new PermissionHelper();

    /**
     * Both repositories are built in onCreate and handed to SignupViewModel when the account check
     * succeeds.
     */
    private UserHelpInfoRepository userHelpInfoRepository2;
    private UserPhotoRepository userPhotoRepository2;

    @Override
    public int getToolbarRes() {
        return dc.micro_transit.R.id.toolbar;
    }

    @Override
    public int getLayoutRes() {
        return dc.micro_transit.R.layout.activity_verification_code;
    }

    /**
     * Returns null when the extra is missing; proceedAfterVerification treats null the same as
     * RequirementLevel.NONE and skips the payment step.
     */
    @Nullable
    private RequirementLevel getBillingType() {
        return (RequirementLevel) getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_BILLING_TYPE");
    }

    /**
     * Returns an empty string when the phone-details extra is missing, otherwise the E.164 form
     * used for the header.
     */
    private String getE164PhoneNumber() {
        PhoneDetails phoneDetails = getPhoneDetails();
        return phoneDetails != null ? phoneDetails.getE164Format() : "";
    }

    /**
     * Reads the details from an extra whose key uses the credit-card screen's namespace; null
     * means verify and resend requests are never sent.
     */
    private PhoneDetails getPhoneDetails() {
        PhoneDetails phoneDetails = null;
        if (getIntent().hasExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO")) {
            phoneDetails = (PhoneDetails) getIntent().getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO");
        }
        return phoneDetails;
    }

    /**
     * The sign-up data carried through this screen; it feeds the account-availability check, the
     * web payment builder and the support message text.
     */
    private SignUpRequest getRiderInfoForInit() {
        SignUpRequest riderInfo = null;
        if (getIntent().hasExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT")) {
            riderInfo = (SignUpRequest) getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT");
        }
        return riderInfo;
    }

    /**
     * Null when the extra is absent, in which case proceedAfterVerification does nothing and
     * resend analytics report "signup".
     */
    private VerificationFlow getVerificationFlow() {
        VerificationFlow verificationFlow = null;
        if (getIntent().hasExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW")) {
            verificationFlow = (VerificationFlow) getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW");
        }
        return verificationFlow;
    }

    @Override
    public int getNavigationIconRes() {
        return dc.micro_transit.R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    /**
     * Disables Next along with clearing, so Next comes back only when the code view reports a
     * complete code again through onCodeEntered.
     */
    final void resetCodeInput() {
        inputCodeView.clearCode();
        btnNext.setEnabled(false);
    }


    /**
     * On activity restore, set the code type
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // The key is checked first because a saved state may not contain it, and then
        // verificationType keeps its current value.
        super.onRestoreInstanceState(state);
        if (state.containsKey("verification_type")) {
            verificationType = (CommunicationMethod) state.getSerializable("verification_type");
        }
    }

    /**
     * On activity save instance state save the last selected code type
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("verification_type", verificationType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts resend method timeout count down
     *
     * @param millisInFuture - resend method timeout
     */
    private void startResendTimer(long millisInFuture) {
        LOGGER.debug("SMSVerification: startProgress()");
        llGiveCall.setEnabled(false);
        llResendCode.setEnabled(false);
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            public void onTick(long millisUntilFinished) {
                LOGGER.debug("SMSVerification: timer onTick " + millisUntilFinished);
                if (millisUntilFinished < 1000) {
                    tvTimerText.setVisibility(View.GONE);
                    llGiveCall.setEnabled(true);
                    llResendCode.setEnabled(true);
                } else {
                    setTimerText(millisUntilFinished / 1000);
                }
            }

            public void onFinish() {
                LOGGER.debug("SMSVerification: timer onFinish()");
                tvTimerText.setVisibility(View.GONE);
                llGiveCall.setEnabled(true);
                llResendCode.setEnabled(true);
            }
        }.start();
        tvTimerText.setVisibility(View.VISIBLE);
    }

    /**
     * Updates phone number
     *
     * @param updatedRiderInfo - rider info with the new phone number
     */
    private void updatePhoneNumber(ProfileForm updatedRiderInfo) {
        // The progress layout stays visible on success because the screen finishes; on error it is
        // hidden and the error dialog leaves the rider on this screen.
        setProgressVisible(true);

        new PaymentMethodsSender(
                getCredentials(),
                getCityId2(),
                updatedRiderInfo,
                createRequestHeaders(),
                paymentMethodsResponse -> {
                    LOGGER.debug("SMSVerification: phone number updated");
                    saveMParticleUser(paymentMethodsResponse.getRiderProfile());
                    // One of the analytics saves runs only when the framework config flag is on;
                    // the other saves always run.
                    if (AppConfig.FrameworksConfig.isLeanplumEnabled()) {
                        saveUserAnalytics(paymentMethodsResponse.getRiderProfile());
                    }
                    setZendeskIdentity(paymentMethodsResponse.getRiderProfile());
                    saveUserInfo(paymentMethodsResponse.getRiderProfile());
                    // The result carries the server message and, only when present, the
                    // announcement, under keys in the edit-account namespace.
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE", paymentMethodsResponse.getMessage());
                    if (paymentMethodsResponse.getAnnouncement() != null) {
                        resultIntent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT", paymentMethodsResponse.getAnnouncement());
                    }
                    setResult(RESULT_OK, resultIntent);
                    finish();
                },
                error -> {
                    LOGGER.debug("SMSVerification: phone number was not updated");
                    setProgressVisible(false);
                    showErrorDialog(error, null);
                }).send();
    }

    @Override
    public void onCodeEntered(String code, boolean correctCode) {
        // A complete code both enables Next and submits at once, so pressing Next afterwards is a
        // retry path that the busy check in submitVerificationCode guards.
        btnNext.setEnabled(correctCode);
        if (correctCode) {
            submitVerificationCode();
        }
    }

    /**
     * Reads the rider info from the given activity's intent rather than this one's, so payment
     * callbacks running on another screen use that screen's extras; null when the extra is
     * missing.
     */
    private SignUpRequest getRiderInfoFrom(ViaRiderActivity activity) {
        SignUpRequest riderInfo = null;
        if (activity.getIntent().hasExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT")) {
            riderInfo = (SignUpRequest) activity.getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT");
        }
        return riderInfo;
    }

    /**
     * The layout's visibility also serves as the busy flag that submitVerificationCode checks
     * before sending a request.
     */
    public void setProgressVisible(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * In right-to-left layouts the first character is moved to the end, e.g. "+15550100" becomes
     * "15550100+", before the number is put into the header template.
     */
    private void setPhoneNumberHeader(String phoneNumber) {
        LOGGER.debug("SMSVerification: setPhoneNumber: " + phoneNumber);
        String filteredPhoneNumber;
        if (RtlUtils.isRtl(getBaseContext())) {
            filteredPhoneNumber = phoneNumber.substring(1).concat("+");
        } else {
            filteredPhoneNumber = phoneNumber;
        }
        String headline = getString(dc.micro_transit.R.string.enter_code_header_text, filteredPhoneNumber);
        SpannableStringBuilder builder = new SpannableStringBuilder(headline);

        // Regular face covers the text before the number and medium face covers the number, e.g.
        // headline length 40 and number length 9 give 0..30 regular and 30..39 medium. The offsets
        // line up only when the template puts the number just before one final character.
        builder.setSpan(new CustomTypefaceSpan(TypefaceUtils.getTypeface(this, dc.micro_transit.R.string.typeface_regular)), 0, headline.length() - filteredPhoneNumber.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new CustomTypefaceSpan(TypefaceUtils.getTypeface(this, dc.micro_transit.R.string.typeface_medium)), headline.length() - filteredPhoneNumber.length() - 1, headline.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        tvPhoneNumberHeader.setText(builder);
    }

    /**
     * The method is recorded before the connectivity check, so it is saved even when the request
     * never goes out. Offline shows the connection dialog. Test mode only clears the input and
     * restarts the 30 s countdown. Otherwise a request goes out only when phone details exist.
     */
    private void requestNewCode(CommunicationMethod communicationMethod) {
        this.verificationType = communicationMethod;
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, null);
            return;
        }
        PhoneDetails phoneDetails = getPhoneDetails();
        if (appSettings.isTestModeEnabled()) {
            LOGGER.debug("SMSVerification: fake verification mechanism");
            resetCodeInput();
            startResendTimer(30000L);
        } else if (phoneDetails != null) {
            setProgressVisible(true);
            new RequestVerificationCodeRequest(credentialsRepository.getCredentials().orElse(null), phoneDetails.getE164Format(), phoneDetails.getCountryPhoneCode(), communicationMethod, getCityId2(), createRequestHeaders(),
                    response -> {
                        LOGGER.debug("SMSVerification: request new code response received");
                        // The input is cleared on any response. Only a successful one sets
                        // triggeredByRider, logs analytics and restarts the countdown; an
                        // unsuccessful one leaves the rows enabled.
                        resetCodeInput();
                        setProgressVisible(false);
                        if (response.isSuccess()) {
                            triggeredByRider = true;
                            RiderAnalytics.trackEvent(new RequestSmsVerificationCodeEvent(
                                            true,
                                            communicationMethod,
                                            VerificationFlow.EDIT_PROFILE.equals(getVerificationFlow()) ? "edit_phone" : "signup"
                                    )
                            );
                            startResendTimer(30000L);
                        }
                    },
                    error -> {
                        LOGGER.debug("SMSVerification: request new code error received");
                        setProgressVisible(false);
                        // General errors open the support dialog through showGeneralError. User
                        // errors close the screen only for an illegal phone. Any other error
                        // clears the input when the dialog is dismissed.
                        if (error instanceof PhoneVerificationGeneralError) {
                            showGeneralError(phoneDetails, error);
                        } else if (error instanceof PhoneVerificationUserError) {
                            showErrorDialog(error, (dialog, which) -> {
                                // isIllegalPhone returns a Boolean that may be null, so it is
                                // checked before unboxing.
                                if (((PhoneVerificationUserError) error).isIllegalPhone() != null && ((PhoneVerificationUserError) error).isIllegalPhone()) {
                                    finish();
                                }
                            });
                        } else {
                            showErrorDialog(error, (dialog, which) -> resetCodeInput());
                        }
                    }
            ).send();
        }
    }

    /**
     * Create-profile with billing required goes to the payment step. Create-profile without
     * billing checks account availability at the current location. Edit-profile sends the updated
     * profile only when that extra exists. Any other flow value does nothing.
     */
    private void proceedAfterVerification() {
        if (VerificationFlow.CREATE_PROFILE.equals(getVerificationFlow())) {
            // A null billing type and NONE both skip payment and go straight to the
            // account-availability check.
            if (getBillingType() != null && !getBillingType().equals(RequirementLevel.NONE)) {
                // Decides between the web payment page and the native add-payment screen,
                // defaulting to false when the configuration value can't be resolved.
                boolean isPaymentWebView = ObjectUtils.resolveOrElse(() -> getRiderConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor(), false);
                if (isPaymentWebView) {
                    setProgressVisible(true);
                    // Asks for the payment page with a null environment and the
                    // "add_payment_method" stage. An empty URL shows a server error and keeps the
                    // rider here. A request error falls back to the native add-payment screen.
                    new AddPaymentMethodRequest(createRequestHeaders(), null, getCityId2(), "add_payment_method", LocaleUtils.getLocale(this), paymentUrl -> {
                        setProgressVisible(false);

                        if (!TextUtils.isEmpty(paymentUrl.getUrl())) {
                            startPaymentMethodFlow(paymentUrl);
                        } else {
                            DialogUtils.showAlert(EnterVerificationCodeActivity.this, getString(R.string.error_server));
                        }


                    }, apiError -> {
                        setProgressVisible(false);
                        openAddPaymentMethod();
                        LOGGER.error(EnterVerificationCodeActivity.class.getSimpleName() + "onPhoneVerified.onError", apiError);
                    }).send();
                } else {
                    openAddPaymentMethod();
                }
            } else {
                // Runs after a location is obtained. It passes this screen's progress layout, no
                // payment source name, and false for both the email-verification and edit flags,
                // so a successful result is tracked through trackSignupBilling.
                BackgroundExecutor.getInstance().executeWithLocation(location -> checkAccountAvailability(EnterVerificationCodeActivity.this, getRiderInfoForInit(), GeoUtils.toServerLocation(GeoUtils.toLatLng(location)), progressLayout, null, false, false));
            }
        } else if (VerificationFlow.EDIT_PROFILE.equals(getVerificationFlow())) {
            if (getIntent().hasExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO")) {
                updatePhoneNumber((ProfileForm) getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO"));
            }
        }
    }

    private void openAddPaymentMethod() {
        // All of this screen's extras, including phone details, rider info and billing type, are
        // forwarded to the next screen. This screen then finishes, so back does not return to code
        // entry.
        Intent addPaymentMethodIntent = new Intent(EnterVerificationCodeActivity.this, AddPaymentMethodActivity.class);
        addPaymentMethodIntent.putExtras(getIntent());
        startSlideActivity(addPaymentMethodIntent);
        finish();
    }

    private void trackVerificationSuccess() {
        RiderAnalytics.trackEvent(new PhoneVerificationSuccessEvent(getVerificationFlow()));
    }

    /**
     * Makes phone verification request
     */
    private void submitVerificationCode() {
        // Offline shows the connection dialog and sends nothing; the entered code stays in place.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, null);
            return;
        }
        PhoneDetails phoneDetails = getPhoneDetails();

        // When appSettings.isTestModeEnabled() is true, no server call is made. The entered code is compared
        // against a fixed value, and the same success path (save number, analytics, proceed) runs
        // locally.
        if (appSettings.isTestModeEnabled()) {
            LOGGER.debug("SMSVerification: fake verification mechanism");
            // Without phone details, test mode does nothing, not even an error alert.
            if (phoneDetails != null) {
                if (inputCodeView.getCode().equals("1234")) {
                    ViaRiderApplication.getInstance().getDeeplinkStore().savePhoneNumber(phoneDetails.getE164Format());
                    trackCodeEntry(true);
                    trackVerificationSuccess();
                    proceedAfterVerification();
                } else {
                    DialogUtils.showAlert(EnterVerificationCodeActivity.this, getString(dc.micro_transit.R.string.verify_phone_fake_error_msg), (dialog, which) -> resetCodeInput());
                }
            }
        } else {
            // A visible progress layout means a verify request is already in flight, so a second
            // one is not started. The layout stays visible along the success path until a later
            // step hides it or the screen finishes.
            if ((progressLayout.getVisibility() != View.VISIBLE) && (phoneDetails != null)) {
                setProgressVisible(true);
                new VerifyPhoneCodeRequest(
                        credentialsRepository.getCredentials().orElse(null),
                        phoneDetails.getE164Format(),
                        phoneDetails.getCountryPhoneCode(),
                        inputCodeView.getCode(),
                        getCityId2(),
                        createRequestHeaders(),
                        response -> {
                            // Analytics are recorded and the number is saved to the deep-link
                            // store before branching, so both happen whether or not web
                            // verification follows.
                            if (response.isSuccess()) {
                                trackCodeEntry(true);
                                trackVerificationSuccess();
                                ViaRiderApplication.getInstance().getDeeplinkStore().savePhoneNumber(phoneDetails.getE164Format());
                                // Web verification is used only when the state exists and both
                                // environment and stage are non-empty, e.g. an empty stage falls
                                // through to onCodeVerified.
                                if (response.getWebViewState() != null && !TextUtils.isEmpty(response.getWebViewState().getEnv()) && !TextUtils.isEmpty(response.getWebViewState().getStage())) {
                                    openWebVerification(response, phoneDetails);
                                } else {
                                    onCodeVerified(response, phoneDetails);
                                }
                            } else {
                                // trackCodeEntry runs before the alert's reset, so the event still
                                // reads the code that was entered.
                                trackCodeEntry(false);
                                setProgressVisible(false);
                                DialogUtils.showAlert(EnterVerificationCodeActivity.this, getString(dc.micro_transit.R.string.enter_code_default_error), (dialog, which) -> resetCodeInput());
                            }
                        },
                        error -> {
                            trackCodeEntry(false);
                            LOGGER.debug("SMSVerification: code not verified");
                            setProgressVisible(false);
                            if (error instanceof PhoneVerificationGeneralError) {
                                showGeneralError(phoneDetails, error);
                            } else if (error instanceof PhoneVerificationUserError) {
                                showErrorDialog(error, (dialog, which) -> {
                                    if (((PhoneVerificationUserError) error).isIllegalPhone() != null && ((PhoneVerificationUserError) error).isIllegalPhone()) {
                                        finish();
                                    } else {
                                        resetCodeInput();
                                    }
                                });
                            } else {
                                showErrorDialog(error, (dialog, which) -> resetCodeInput());
                            }
                        }
                ).send();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 50 matches the web verification launch. The receiver is unregistered for
        // any result, and a cancel also closes this screen; success arrives through the broadcast
        // instead of the result intent.
        if (requestCode == 50) {
            WebVerificationActivity.unregisterResultReceiver(this, phoneVerificationReceiver);
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Next submits the current code, the call row requests a new code by CALL, and the resend
        // row requests one by SMS.
        switch (v.getId()) {
            case dc.micro_transit.R.id.btnNext:
                LOGGER.debug("SMSVerification: click next btn");
                submitVerificationCode();
                break;
            case dc.micro_transit.R.id.llGiveCall:
                LOGGER.debug("SMSVerification: click on give a call btn");
                requestNewCode(CommunicationMethod.CALL);
                break;
            case dc.micro_transit.R.id.llResendCode:
                LOGGER.debug("SMSVerification: click on resend code btn");
                requestNewCode(CommunicationMethod.SMS);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call row is set enabled here, but startResendTimer runs a few lines later and
        // disables both rows until its 30 s countdown ends. The header is built from the E.164
        // number, and triggeredByRider is read last from the launch extras.
        super.onCreate(savedInstanceState);
        userPhotoRepository2 = new UserPhotoRepository(this);
        userHelpInfoRepository2 = new UserHelpInfoRepository(this);
        progressLayout = findViewById(dc.micro_transit.R.id.progress_layout);
        tvPhoneNumberHeader = findViewById(dc.micro_transit.R.id.tvPhoneNumberHeader);
        tvTimerText = findViewById(dc.micro_transit.R.id.tvTimerText);
        btnNext = findViewById(dc.micro_transit.R.id.btnNext);
        btnNext.setOnClickListener(this);
        inputCodeView = findViewById(dc.micro_transit.R.id.inputCodeView);
        inputCodeView.setCodeEnteredListener(this);
        inputCodeView.focusFirstCharacter();
        llResendCode = findViewById(dc.micro_transit.R.id.llResendCode);
        llResendCode.setEnabled(false);
        llResendCode.setOnClickListener(this);
        llGiveCall = findViewById(dc.micro_transit.R.id.llGiveCall);
        llGiveCall.setEnabled(true);
        llGiveCall.setOnClickListener(this);
        // The footer image is shown or hidden according to the profile config.
        findViewById(dc.micro_transit.R.id.ivBottom).setVisibility(AppConfig.ProfileConfig.shouldShowFooterImage() ? View.VISIBLE : View.GONE);
        setPhoneNumberHeader(getE164PhoneNumber());
        startResendTimer(30000L);
        Intent intent = getIntent();
        if(intent!=null) {
            Bundle bundle = intent.getExtras();
            if(bundle!=null) {
                triggeredByRider = bundle.getBoolean("triggered_by_rider", false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the helper so the callback registered in showGeneralError receives
        // the granted flag.
        permissionHelper.onRequestPermissionsResult2(this, requestCode, permissions, grantResults);
    }

    /**
     * Asks for the storage permission for logs, then shows the phone verification error dialog
     */
    private void showGeneralError(PhoneDetails details, APIError error) {
        // Requests storage permission with request code 2 and a prompt about logs. The callback
        // receives whether it was granted and opens the verification error dialog with a prefilled
        // support message and a timer listener, clearing the code on dismiss. Callers check that
        // the error is a general error and that details is non-null before calling.
        permissionHelper.requestPermission(
            this,
            getString(dc.micro_transit.R.string.permission_storage_prompt_for_logs),
            2,
            granted ->
                DialogUtils.showPhoneVerificationError(
                    EnterVerificationCodeActivity.this,
                    getPhoneVerificationMessage(details.getE164Format()),
                    (PhoneVerificationGeneralError) error,
                    new EnterVerificationCodeTimerListener(EnterVerificationCodeActivity.this),
                    (dialog, which) -> resetCodeInput(),
                    granted
                ),
            Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void trackCodeEntry(boolean success) {
        // Reads the code from the view at call time, so it must run before resetCodeInput clears
        // it.
        RiderAnalytics.trackEvent(new SmsVerificationCodeResultEvent(success, triggeredByRider, getVerificationFlow(), inputCodeView.getCode()));
    }

    /**
     * Splits the template into light text before the number, the number in medium, and light text
     * after it. The number is located with indexOf, e.g. a number starting at index 10 with length
     * 2 gets medium on 10..12, and light resumes at 13 up to one character before the end.
     */
    private void setTimerText(long seconds) {
        LOGGER.debug("SMSVerification: setTimerText: " + seconds);
        String secondsText = String.valueOf(seconds);
        String headline = getString(dc.micro_transit.R.string.enter_code_timer_text, secondsText);
        SpannableStringBuilder builder = new SpannableStringBuilder(headline);

        builder.setSpan(new CustomTypefaceSpan(TypefaceUtils.getTypeface(this, dc.micro_transit.R.string.typeface_light)), 0, headline.length() - secondsText.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new CustomTypefaceSpan(TypefaceUtils.getTypeface(this, dc.micro_transit.R.string.typeface_medium)), headline.indexOf(secondsText), headline.indexOf(secondsText) + secondsText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new CustomTypefaceSpan(TypefaceUtils.getTypeface(this, dc.micro_transit.R.string.typeface_light)), headline.indexOf(secondsText) + secondsText.length() + 1, headline.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        tvTimerText.setText(builder);
    }

    /**
     * Requests the verification page with the environment and stage from the response. The page
     * opens only when both the page URL and the success redirect URL are non-empty. The receiver
     * is registered before launch so the broadcast result is not missed.
     */
    private void openWebVerification(@NonNull VerificationResponse response, @NonNull PhoneDetails details) {
        WebViewState webViewState = response.getWebViewState();
        new AddPaymentMethodRequest(createRequestHeaders(), webViewState.getEnv(), getCityId2(), webViewState.getStage(), LocaleUtils.getLocale(this),
                success -> {
                    setProgressVisible(false);
                    if (!TextUtils.isEmpty(success.getUrl()) && !TextUtils.isEmpty(success.getSuccessRedirectUrl())) {
                        LOGGER.debug("VerificationResponse: opening web verification page");

                        WebVerificationActivity.registerResultReceiver(this, phoneVerificationReceiver);
                        startSlideActivityForResult(
                                new Intent(EnterVerificationCodeActivity.this, WebVerificationActivity.class) {{
                                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", success.getUrl());
                                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", success.getTitle());
                                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", success.getSuccessRedirectUrl());
                                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE", success.getWebViewType());

                                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE", response);
                                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS", details);
                                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS", true);

                                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE", "signup_sms");
                                }},
                                50
                        );
                    } else {
                        LOGGER.error("VerificationResponse: no URLs specified");
                        DialogUtils.showAlert(EnterVerificationCodeActivity.this, getString(R.string.error_server));
                    }
                },
                error -> {
                    setProgressVisible(false);
                    showErrorDialog(error, (dialog, which) -> resetCodeInput());
                }
        ).send();
    }

    /**
     * Called both right after a successful code check and from the broadcast receiver, so success
     * is checked again here because a broadcast response may carry a failure.
     */
    private void onCodeVerified(@NonNull VerificationResponse verificationResponse, @NonNull PhoneDetails details) {
        LOGGER.debug("SMSVerification: code verified");
        if (verificationResponse.isSuccess()) {
            proceedAfterVerification();
        } else {
            setProgressVisible(false);
            DialogUtils.showAlert(EnterVerificationCodeActivity.this, getString(dc.micro_transit.R.string.enter_code_default_error), (dialog, which) -> resetCodeInput());
        }
    }

    /**
     * Acts only when the broadcast has both the response and phone-details extras, sets
     * activityStarted, and then hands them to onCodeVerified.
     */
    private BroadcastReceiver phoneVerificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE") && intent.hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS")) {
                activityStarted = true;
                onCodeVerified((VerificationResponse) intent.getSerializableExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE"), (PhoneDetails) intent.getSerializableExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS"));
            }
        }
    };

    private void startPaymentMethodFlow(PaymentUrl webPage) {
        // Stored in the ConfigHolder singleton so the web payments screen can call back into this
        // screen. It takes rider info from the calling activity, attaches the chosen payment
        // method unless skip is true, and then checks availability with skip as the
        // email-verification flag and isEdit set to true.
        PaymentMethodSelectionListener configListener = new PaymentMethodSelectionListener() {

            @Override
            public void onPaymentMethodSelected(ViaRiderActivity currentActivity, String featureName, String paymentMethod, boolean skip, View animationView, String sourceName) {
                SignUpRequest sugnUpRequest = getRiderInfoFrom(currentActivity);

                if (!skip) {
                    sugnUpRequest.setPaymentMethodForInit(new PaymentMethodInit(PaymentMethodType.forValue(paymentMethod), null, null, false, null, featureName, null, null, false));
                }
                BackgroundExecutor.getInstance().executeWithLocation(location -> checkAccountAvailability(currentActivity, sugnUpRequest, GeoUtils.toServerLocation(GeoUtils.toLatLng(location)), animationView, sourceName, skip, true));
            }
        };

        ConfigHolder.getInstance().setConfig(configListener);
        WebPaymentsIntentBuilder intentBuilder = new WebPaymentsIntentBuilder();
        intentBuilder.setActivity(this);
        intentBuilder.setWebPage(webPage);
        intentBuilder.setBillingType(getBillingType());
        intentBuilder.setRiderInfo(getRiderInfoForInit());
        intentBuilder.setNeedToCheckSkip(true);


        // This screen is not finished here, unlike openAddPaymentMethod, so it stays below the
        // payment screen; openMapAfterSignup later finishes it.
        startSlideActivity(intentBuilder.buildIntent());
    }


    /**
     * Offline shows the connection dialog on the given activity and returns without hiding the
     * progress view. Otherwise the result goes to onAccountSuccess or onAccountError with the same
     * view and flags, and failures are tagged for investigation under this class.
     */
    private void checkAccountAvailability(
            ViaRiderActivity activity,
            SignUpRequest signUpRequest,
            LatLng2 latLng,
            View progressLayout,
            String fromPaymentsUsername,
            boolean forEmailVerification,
            boolean isEdit
    ) {
        if (!ConnectivityUtils.isConnected(activity)) {
            DialogUtils.showConnectionDialog(activity, null);
            return;
        }

        new AccountAvailabilityRequest(
                signUpRequest,
                activity.createRequestHeaders(),
                activity.getCityId2(),
                latLng,
                result -> onAccountSuccess(activity, result, progressLayout, fromPaymentsUsername, forEmailVerification, isEdit),
                error -> onAccountError(activity, error, progressLayout, forEmailVerification, isEdit))
                .setFailureInvestigation(new RequestFailureInvestigation(EnterVerificationCodeActivity.class, "onAccountAvailable"))
                .send();

    }

    private void onAccountError(ViaRiderActivity activity, APIError error, View progressLayout, boolean forEmailVerification, boolean isEdit) {
        // The voucher code falls back to an empty string when any link in the rider-info chain
        // can't be resolved.
        String voucherCode = ObjectUtils.resolveOrElse(
                () -> getRiderInfoFrom(activity).getPaymentMethodForInit().getVoucherCode(),
                ""
        );

        // Billing analytics are recorded only when rider info and its payment method for init
        // exist. The event is sent with the "Success" screen code and the "onError" event name,
        // plus the frontend error.
        if(getRiderInfoFrom(activity) != null && getRiderInfoFrom(activity).getPaymentMethodForInit() != null) {
            trackSignupBilling(
                    forEmailVerification,
                    !TextUtils.isEmpty(voucherCode)?voucherCode:"",
                    (getRiderInfoFrom(activity).getPaymentMethodForInit().getCreditCardDetails() != null) &&
                            (getRiderInfoFrom(activity).getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails() != null) &&
                            getRiderInfoFrom(activity).getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(),

                    "Success",
                    ObjectUtils.resolveOrElse(
                            () -> getRiderInfoFrom(activity).getPaymentMethodForInit().getPaymentMethod(),
                            null
                    ),
                    "onError",
                    "server",
                    error.getFrontendError(),
                    isEdit
            );
        }

        // The failure is logged and the caller's progress view is hidden before the error dialog
        // shows on the caller's activity, which may be a different screen from this one.
        EventsLogger.logCustomProperty("Sign up failed", "error", error.getMessage());
        progressLayout.setVisibility(View.GONE);
        activity.showErrorDialog(error, null);

    }

    private void onAccountSuccess(ViaRiderActivity via, AccountInfoResponse response, View progressLayout, String fromPaymentSourceName, boolean forEmailVerification, boolean isEdit) {
        // A non-empty payment source name means the call came from the web payment flow, so
        // trackSignupEvent records it. Otherwise trackSignupBilling runs, but only when rider info
        // and its payment method for init exist.
        if (!TextUtils.isEmpty(fromPaymentSourceName)) {

            trackSignupEvent(forEmailVerification,
                    (((getRiderInfoFrom(via).getPaymentMethodForInit().getCreditCardDetails() != null) &&
                            (getRiderInfoFrom(via).getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails() != null) &&
                            getRiderInfoFrom(via).getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails().isCommuterBenefit())),
                    "Success",
                    "onSuccess",
                    "",
                    "",
                    isEdit,
                    fromPaymentSourceName);
        } else {
            if (getRiderInfoFrom(via) != null && getRiderInfoFrom(via).getPaymentMethodForInit() != null) {
                trackSignupBilling(forEmailVerification,
                        !TextUtils.isEmpty(getRiderInfoFrom(via).getPaymentMethodForInit().getVoucherCode()) ? getRiderInfoFrom(via).getPaymentMethodForInit().getVoucherCode() : "",
                        (((getRiderInfoFrom(via).getPaymentMethodForInit().getCreditCardDetails() != null) &&
                                (getRiderInfoFrom(via).getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails() != null) &&
                                getRiderInfoFrom(via).getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails().isCommuterBenefit())),
                        "Success",
                        ObjectUtils.resolveOrElse(
                                () -> getRiderInfoFrom(via).getPaymentMethodForInit().getPaymentMethod(),
                                null
                        ),
                        "onSuccess",
                        "",
                        "",
                        isEdit);
            }

        }

        // The view model is scoped to this activity even when the call came from another screen,
        // and it handles the response with the stored repositories, the credentials and the city.
        SignupViewModel signupViewModel = ViewModelProviders.of(this).get(SignupViewModel.class);
        signupViewModel.handleSignupResponse(response,
                credentialsRepository,
                userHelpInfoRepository2,
                loginEmailRepository,
                getIntent(),
                LOGGER,
                userPhotoRepository2,
                getCredentials(),
                getCityId2(),
                fromPaymentSourceName
        );

        // The WAV message from getMessageForWav is used when non-empty; otherwise getWavMessage is
        // passed instead.
        openMapAfterSignup(response.getMessage(), TextUtils.isEmpty(response.getMessageForWav()) ? response.getWavMessage() : response.getMessageForWav(),
                response.getWebLink(),
                response.getAppLink(),
                response.getEmailVerificationAnnouncement(),
                via);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * The map screen starts in a cleared task and receives only the messages, links and
     * announcement that are non-empty or non-null, plus the after-signup flag and the calling
     * activity's current location. This screen and the calling activity are then finished, each
     * only if not already finishing.
     */
    private void openMapAfterSignup(final String message, final String messageForWav, final String webLink, final String appLink, final Announcement emailVerificationAnnouncement, ViaRiderActivity viaRiderActivity) {
        Intent mapIntent = new Intent(viaRiderActivity, MapActivity.class);
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (!TextUtils.isEmpty(message)) {
            mapIntent.putExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA", message);
        }
        if (!TextUtils.isEmpty(messageForWav)) {
            mapIntent.putExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA", messageForWav);
        }
        if (!TextUtils.isEmpty(webLink)) {
            mapIntent.putExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA", webLink);
        }
        if (!TextUtils.isEmpty(appLink)) {
            mapIntent.putExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA", appLink);
        }
        if (emailVerificationAnnouncement != null) {
            mapIntent.putExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA", emailVerificationAnnouncement);
        }
        mapIntent.putExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", true);
        mapIntent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", viaRiderActivity.getCurrentLocation().getLat());
        mapIntent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", viaRiderActivity.getCurrentLocation().getLng());
        viaRiderActivity.startSlideActivity(mapIntent);

        if (!isFinishing()) {
            finish();
        }
        if (viaRiderActivity != null && !viaRiderActivity.isFinishing()) {
            viaRiderActivity.finish();
        }

    }

    /**
     * Create-profile with rider info fills the sign-up template with name, phone, email, app
     * version, device model and city. Edit-profile fills the edit template with the Base64-encoded
     * credential id, or the encoded "unknown" string when no credentials exist. Any other case
     * returns an empty string.
     */
    private String getPhoneVerificationMessage(@NonNull String phoneNumber) {
        SignUpRequest info = getRiderInfoForInit();
        if (VerificationFlow.CREATE_PROFILE.equals(getVerificationFlow()) && info != null) {
            return getString(dc.micro_transit.R.string.verify_phone_email_signup,
                    info.getPersonName().getFirstName(),
                    info.getPersonName().getLastName(),
                    phoneNumber,
                    info.getContactDetails().getEmail(),
                    DeviceInfoProvider.getVersionName(this),
                    DeviceInfoProvider.getDeviceModel(),
                    getCityId2()
            );
        } else if (VerificationFlow.EDIT_PROFILE.equals(getVerificationFlow())) {
            Credentials2 credentials = credentialsRepository.getCredentials().orElse(null);
            return getString(dc.micro_transit.R.string.verify_phone_email_edit,
                    StringUtils.base64Encode(credentials != null ? credentials.getId() : getString(dc.micro_transit.R.string.unknown)),
                    phoneNumber,
                    DeviceInfoProvider.getVersionName(this),
                    DeviceInfoProvider.getDeviceModel(),
                    getCityId2()
            );
        }
        return "";
    }

    /**
     * Builds the add-card event with "signup" as the source and the Billing screen, passing the
     * promo code and payment method type through.
     */
    private void trackSignupBilling(boolean forEmailVerification, String promocode, boolean commuterBenefit, String screenCode, PaymentMethodType paymentMethodType, String event, String errorDetails, String errorMessage, boolean isEdit) {
        RiderAnalytics.trackEvent(new AddPaymentCardEvent(forEmailVerification,
                commuterBenefit,
                screenCode,
                event,
                errorDetails,
                errorMessage,
                "",
                promocode,
                "signup",
                null,
                null,
                false,
                ScreenName.Billing,
                isEdit));
    }

    /**
     * Builds the add-card event using the constructor that takes a payment source name and no
     * promo code or payment method type.
     */
    private void trackSignupEvent(boolean forEmailVerification, boolean commuterBenefit, String screenCode, String event, String errorMessage, String errorDetails, boolean isEdit, String source) {
        RiderAnalytics.trackEvent(new AddPaymentCardEvent(forEmailVerification,
                commuterBenefit,
                screenCode,
                event,
                errorMessage,
                errorDetails,
                "",
                "signup",
                ScreenName.Billing,
                source,
                isEdit));
    }
}
