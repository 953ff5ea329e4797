/*
 * Runs the screen where a rider types a promo code and sends it to the server. Tapping Done or
 * pressing Enter disables Done, hides the keyboard and runs the Saripaar validator, which requires
 * a non-empty field. After validation passes, the connection and stored credentials are checked
 * and a use-promo-code request is sent. A successful response leads to a profile reload, which
 * stores the account, sets the new credit balance as the activity result and shows the server
 * message in a dialog. Errors from either request go to one listener, which chooses its handling
 * by error type.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;

import dc.micro_transit.R;

import via.rider.ViaRiderApplication;
import via.rider.bus.AccountManager;
import via.rider.bus.AppConfig;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.InvalidPromoCode;
import via.rider.frontend.request.GetProfileRequest;
import via.rider.frontend.request.UsePromoCodeRequest;
import via.rider.frontend.response.PromoCodeResponse;
import via.rider.analytics.preference.WavToggleEvent;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.Optional;
import via.rider.util.DialogUtils;
import via.rider.util.EmailIntentBuilder;
import via.rider.util.SessionLogoutUtils;

/**
 * Displays the screen with promo codes input text field
 * <p>
 * User can input the promo code and server is checked for its validity. In case of valid promo code, the user is
 * notified and current ride credit balance is returned
 */
public class PromoCodesActivity extends BaseToolbarActivity implements Validator.ValidationListener, View.OnClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(PromoCodesActivity.class);

    /**
     * Saripaar reads this annotation when validator.validate() runs, so an empty field ends in
     * onValidationFailed with the R.string.error_field_required message.
     */
    @Required(order = 1, messageResId = R.string.error_field_required)
    private CustomEditText promoCodeInput;

    private Validator validator;
    private CustomTextView doneButton;
    private CustomTextView errorText;

    private RelativeLayout promoCodeContainer;
    private RelativeLayout progressLayout;
    private CustomTextView screenTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        promoCodeContainer = findViewById(R.id.promo_code_container);
        // The validator is bound to this activity and inspects its annotated fields, so
        // promoCodeInput must be assigned before any submit; that happens further down in
        // onCreate, before any click can occur.
        validator = new Validator(this);
        validator.setValidationListener(this);

        doneButton = findViewById(R.id.toolbarDone);
        doneButton.setOnClickListener(this);
        errorText = findViewById(R.id.promo_code_error);

        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        promoCodeInput = findViewById(R.id.promo_code_et);
        promoCodeInput.setHint(R.string.promo_codes_hint_authorized);
        promoCodeInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Done is enabled only while the field has text, and any edit clears an earlier
                // error message. Prefilling from the intent below also passes through here and
                // enables Done.
                doneButton.setEnabled(s.length() > 0);
                errorText.setVisibility(View.GONE);
            }
        });
        promoCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both a hardware Enter key event and the keyboard's Done action count as submit;
                // a null event happens with IME actions, hence the null check.
                boolean setEnterListener = (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                                           || actionId == EditorInfo.IME_ACTION_DONE;
                if (setEnterListener) {
                    // Because submitPromoCode disables Done, this check keeps Enter from sending a
                    // second request while one is in flight.
                    if (doneButton != null && doneButton.isEnabled()) {
                        submitPromoCode();
                    }
                    // Returning true consumes the Enter or Done action even when nothing is
                    // submitted.
                    return true;
                }
                return false;
            }
        });
        promoCodeContainer.setVisibility(View.VISIBLE);

        // Prefill the input with the code from the intent:
        if (getIntent() != null && getIntent().hasExtra("promo_code")) {
            String promoCodeText = getIntent().getStringExtra("promo_code");
            promoCodeInput.setText(promoCodeText);
            // The cursor is placed at the end of the prefilled code.
            promoCodeInput.setSelection(promoCodeText.length());
        }

        findViewById(R.id.ivBottom).setVisibility(AppConfig.ProfileConfig.shouldShowFooterImage() ? View.VISIBLE : View.GONE);

        if (toolbar != null) {
            screenTitle = toolbar.findViewById(R.id.tvScreenTitle);
            AccountManager accountManager = ViaRiderApplication.getInstance().getDataComponent();
            // The toolbar title is replaced only when the account supplies a non-empty promo menu
            // name.
            if (!TextUtils.isEmpty(accountManager.getPromoMenuName())) {
                screenTitle.setText(accountManager.getPromoMenuName());
            }
        }
    }

    @Override
    protected int getAppsFlyerId() {
        return (R.drawable.ic_keyboard_arrow_left_white_24dp);
    }

    @Override
    protected String getTitleKey() {
        return "via.rider.repository.PROMO_CODES_TOOLBAR_TITLE";
    }

    private void submitPromoCode() {
        // Done is disabled before validation so that repeated taps are ignored; each outcome path
        // below decides when to enable it again.
        doneButton.setEnabled(false);
        errorText.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(promoCodeInput.getWindowToken(), 0);
        // The result arrives asynchronously through onValidationSucceeded or onValidationFailed.
        validateForm();
    }

    /**
     * Validates the form
     */
    private void validateForm() {
        validator.validate();
    }

    @Override
    public void onValidationSucceeded() {
        // With no connection no request is sent, so Done is enabled again at once.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, null);
            doneButton.setEnabled(true);

        } else {
            // The progress overlay stays up until the profile reload finishes or the error
            // listener hides it.
            progressLayout.setVisibility(View.VISIBLE);
            Optional<Credentials2> credentials = credentialsRepository.getCredentials();
            // With no stored credentials the session is ended instead of sending the request.
            if (!credentials.isPresent()) {
                SessionLogoutUtils.logout(this);
                return;
            }

            String promoCode = promoCodeInput.getText().toString();
            EventsLogger.logCustomProperty("Entered promo code", "code", promoCode);

            // Both listeners hold this activity, so the response and error callbacks can update
            // its views.
            UsePromoCodeRequest usePromoCodeRequest = new UsePromoCodeRequest(credentials.get(), getCityId(),
                    promoCode, createRequestHeaders(), new UsePromoCodeResponseListener(this),
                    new UsePromoCodeErrorListener(this));

            usePromoCodeRequest.send();
        }
    }

    @Override
    public void onValidationFailed(View view, Rule<?> rule) {
        errorText.setText(rule.getFailureMessage());
        errorText.setVisibility(View.VISIBLE);
        // A validation failure sends no request, so Done is enabled again right away.
        doneButton.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        // Only the toolbar Done button is registered with this listener.
        switch (view.getId()) {
            case R.id.toolbarDone:
                submitPromoCode();
                break;

        }
    }

    /**
     * Refreshes the rider profile after the promo code was used and shows the message of the server response
     */
    class UsePromoCodeResponseListener implements ResponseListener<PromoCodeResponse> {

        final PromoCodesActivity activity;

        private UsePromoCodeResponseListener(PromoCodesActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(final PromoCodeResponse promoCodeResponse) {
            // Once the code is accepted, a second request fetches the rider profile. Done and the
            // progress overlay are restored only after that profile arrives, and its errors use
            // the same error listener as the promo request.
            GetProfileRequest profileRequest = new GetProfileRequest(getCredentials(), getCityId(),
                    createRequestHeaders(), false, profile -> {

                        ViaRiderApplication.getInstance().getDataComponent().setAccount(profile);

                        doneButton.setEnabled(true);
                        progressLayout.setVisibility(View.GONE);

                        if (promoCodeResponse != null) {

                            Intent intent = new Intent();
                            // The balance string is returned to the calling screen under the
                            // RideCreditActivity balance key, with RESULT_OK.
                            intent.putExtra("via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE",
                                    promoCodeResponse.getRiderAccount().getAccountBalance().getBalanceAsString());
                            setResult(Activity.RESULT_OK, intent);
                        }

                        // Codes flagged as WAV log a WAV toggle event and show a two-button
                        // dialog: OK goes to PromoLinkClickListener with this response, Cancel
                        // goes to PromoCodesExitListener. Other codes show a single-button dialog
                        // handled by PromoCodesDialogDismissListener.
                        if (promoCodeResponse.isWavCode()) {
                            RiderAnalytics.trackEvent(new WavToggleEvent(true, true));
                            DialogUtils.showAlert(PromoCodesActivity.this, promoCodeResponse.getMessage(),
                                    getString(R.string.ok),
                                    new PromoLinkClickListener(UsePromoCodeResponseListener.this, promoCodeResponse),
                                    getString(R.string.cancel),
                                    new PromoCodesExitListener(UsePromoCodeResponseListener.this),
                                    false);
                        } else {
                            DialogUtils.showAlert(activity, promoCodeResponse.getMessage(),
                                    new PromoCodesDialogDismissListener(UsePromoCodeResponseListener.this));
                        }
                    }, new UsePromoCodeErrorListener(PromoCodesActivity.this));

            // The failure investigation tags this profile request with the listener class and a
            // label before it is sent.
            profileRequest.setFailureInvestigation(new RequestFailureInvestigation(
                    UsePromoCodeResponseListener.class, "OnUsePromoCodeResponse.onResponse")).send();
        }
    }

    protected void openPromoLinks(PromoCodeResponse promoCodeResponse) {
        // Links are opened only if at least one of the app link and the web link is non-empty;
        // both are passed on and EmailIntentBuilder.openApp chooses between them.
        if (!TextUtils.isEmpty(promoCodeResponse.getAppLink()) || !TextUtils.isEmpty(promoCodeResponse.getWebLink())) {
            EmailIntentBuilder.openApp(this, promoCodeResponse.getAppLink(),
                    promoCodeResponse.getWebLink());
        }
    }

    /**
     * Handles error while using promo code and shows a relevant message
     */
    private class UsePromoCodeErrorListener implements ErrorListener {

        final Activity activity;

        UsePromoCodeErrorListener(Activity activity) {
            logger.debug("OnUsePromoCodeError");
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(APIError error) {
            // Rethrowing the error lets the catch clauses sort it by subtype. The specific types
            // must come before APIError, or they would never be reached.
            progressLayout.setVisibility(View.GONE);
            try {
                throw error;
            } catch (InvalidPromoCode invalidPromoCode) {
                // For an invalid code, Done stays disabled until the rider dismisses the dialog.
                showInvalidCodeDialog(invalidPromoCode.getMessage());
            } catch (AuthError e) {
                // Auth errors go to AuthErrorHandler, and Done is not re-enabled here.
                AuthErrorHandler.handleAuthError(PromoCodesActivity.this, e);
            } catch (APIError e) {
                // Any other API error, for example from the profile reload, enables Done again and
                // shows the generic error dialog.
                doneButton.setEnabled(true);
                PromoCodesActivity.this.showErrorDialog(e, null);
            }
        }

        private void showInvalidCodeDialog(String message) {
            // Focus returns to the input so the rider can correct the code; the keyboard is
            // reopened only when the dialog button is clicked.
            promoCodeInput.requestFocus();
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doneButton.setEnabled(true);
                    KeyboardUtils.showKeyboard(PromoCodesActivity.this);
                }
            };
            DialogUtils.showAlert(activity, message, clickListener);
        }
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_promo_codes;
    }
}
