/*
 * Lets a signed-in rider change their password using the current and new password fields. A shared
 * watcher enables submit only while both fields have text. Focus changes toggle the floating
 * labels and hints. Submit sends a ChangePasswordRequest with the stored credentials, saves the
 * new credentials from the response, and shows the server's message. Dismissing that message
 * finishes the screen. When the screen was opened from the forgot-password flow, it first restarts
 * at HomeActivity. Leaving a forgot-password visit any other way goes to the login page through
 * the finish override. With no stored credentials, the rider is logged out.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import dc.micro_transit.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.ResizableImageView;
import via.rider.components.SimpleTextWatcher;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.ContactDataInvalid;
import via.rider.frontend.request.ChangePasswordRequest;
import via.rider.infra.analytics.RiderAnalytics;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.Optional;
import via.rider.analytics.signup.LoginScreenImpressionEvent;
import via.rider.analytics.signup.LogoutSuccessEvent;
import via.rider.bus.AppConfig;
import via.rider.util.DialogUtils;
import via.rider.util.login.LoginNavigator;
import via.rider.util.SessionLogoutUtils;

public class ChangePasswordActivity extends BaseToolbarActivity implements View.OnFocusChangeListener {

    private static final ViaLogger logger = ViaLogger.getLogger(ChangePasswordActivity.class);

    private CustomEditText currentPasswordInput;
    private CustomTextView currentPasswordLabel;
    private CustomEditText newPasswordInput;
    private CustomTextView newPasswordLabel;
    private CustomTextView submitButton;
    private View progressLayout;
    private ResizableImageView bottomImage;
    private List<EditText> passwordFields;

    /**
     * Read fresh on each call, because the success path clears the flag in the intent and later
     * calls must see false.
     */
    private boolean isStartedFromForgotPassword() {
        Intent intent = getIntent();
        return intent.getBooleanExtra("via.rider.activities.ChangePasswordActivity.START_FROM_FORGOT_PASSWORD", false);
    }

    /**
     * Each field gets its own watcher, but each one checks every field, so the button reflects
     * both. With current "abc" and new empty, it stays disabled; once both have text, it is
     * enabled.
     */
    private void addPasswordWatchers() {
        for (EditText field : passwordFields) {
            field.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    for (EditText passwordInputField : passwordFields) {
                        if (passwordInputField.length() <= 0) {
                            submitButton.setEnabled(false);
                            return;
                        }
                    }
                    submitButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * A label shows while its field has text or focus. The hint is blanked while focused so it is
     * not shown beside the label. INVISIBLE rather than GONE keeps the label's space, so the
     * fields do not shift.
     */
    private void updateViews() {
        currentPasswordLabel.setVisibility(currentPasswordInput.getText().length() > 0 ||
                currentPasswordInput.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        newPasswordLabel.setVisibility(newPasswordInput.getText().length() > 0 ||
                newPasswordInput.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        currentPasswordInput.setHint(currentPasswordInput.hasFocus() ? "" :
                getString(R.string.current_password));
        newPasswordInput.setHint(newPasswordInput.hasFocus() ? "" :
                getString(R.string.new_password));
    }

    public void changePassword() {
        // Submit stays unclickable until a dialog is dismissed, blocking duplicate requests. On
        // the no-connection path it is re-enabled at once, since no request is sent.
        submitButton.setClickable(false);
        KeyboardUtils.hideKeyboard(this, currentPasswordInput);
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, null);
            submitButton.setClickable(true);
            return;
        }
        progressLayout.setVisibility(View.VISIBLE);
        // Without stored credentials the request cannot be authenticated, so the else branch logs
        // the rider out instead.
        Optional<Credentials> credentialsOptional = credentialsRepository.getCredentials();
        if (credentialsOptional.isPresent()) {
            logger.debug("ChangePassword: request change password");
            new ChangePasswordRequest(credentialsOptional.get(), getClientDetails(), currentPasswordInput.getText().toString(),
                    newPasswordInput.getText().toString(), getCityId(), response -> {
                logger.debug("ChangePassword: password changed");
                progressLayout.setVisibility(View.GONE);
                Credentials newIdentity = response.getNewIdentity();
                // Storing the new identity right away means later requests use the token issued
                // for the new password.
                credentialsRepository.saveCredentials(newIdentity.getId(), newIdentity.getAuthToken());
                DialogUtils.showAlert(this, response.getMessage(), (dialog, which) -> {
                    submitButton.setClickable(true);
                    if (isStartedFromForgotPassword()) {
                        // Clearing the flag first stops finish() from also opening the login page.
                        // NEW_TASK with CLEAR_TASK makes Home the only screen in the task.
                        getIntent().putExtra("via.rider.activities.ChangePasswordActivity.START_FROM_FORGOT_PASSWORD", false);
                        Intent intent = new Intent(this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        launchActivity(intent);
                    }
                    finish();
                });
            }, error -> {
                logger.debug("ChangePassword: password not changed");
                progressLayout.setVisibility(View.GONE);
                try {
                    // Auth errors only re-enable submit. Invalid-data errors also clear both
                    // fields and refocus the current password. Other API errors use the standard
                    // dialog. Each path re-enables submit only when its dialog is dismissed.
                    throw error;
                } catch (AuthError authError) {
                    DialogUtils.showAlert(this, authError.getMessage(), (dialog, which) ->
                            submitButton.setClickable(true));
                } catch (ContactDataInvalid dataError) {
                    DialogUtils.showAlert(this, dataError.getMessage(), (dialog, which) -> {
                        currentPasswordInput.setText("");
                        newPasswordInput.setText("");
                        currentPasswordInput.requestFocus();
                        submitButton.setClickable(true);
                    });
                } catch (APIError apiError) {
                    showApiError(apiError, (dialog, which) -> submitButton.setClickable(true));
                }
            }).send();
        } else {
            RiderAnalytics.trackEvent(new LogoutSuccessEvent("/account/rider/password/change"));
            SessionLogoutUtils.logout(this);
        }
    }

    /**
     * Runs on every exit, including back. Only a forgot-password visit still flagged, meaning no
     * successful change, opens the login page, tagged with the ForgotPassword source.
     */
    @Override
    public void finish() {
        if (isStartedFromForgotPassword()) {
            LoginNavigator.openLoginPage(this, progressLayout, LoginScreenImpressionEvent.LoginSource.ForgotPassword);
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentPasswordInput = findViewById(R.id.etCurrentPassword);
        currentPasswordInput.setOnFocusChangeListener(this);

        currentPasswordLabel = findViewById(R.id.tvLabelCurrentPassword);

        newPasswordInput = findViewById(R.id.etNewPassword);
        newPasswordInput.setOnFocusChangeListener(this);
        newPasswordLabel = findViewById(R.id.tvLabelNewPassword);

        submitButton = findViewById(R.id.tvNext);
        submitButton.setOnClickListener(view -> changePassword());

        progressLayout = findViewById(R.id.progress_layout);

        bottomImage = findViewById(R.id.ivBottom);
        bottomImage.setVisibility(AppConfig.ProfileConfig.shouldShowFooterImage() ? View.VISIBLE : View.GONE);

        // Both inputs must be looked up before this list is built, and the list must exist before
        // addPasswordWatchers, whose watchers iterate it.
        passwordFields = Collections.unmodifiableList(Arrays.asList(
                currentPasswordInput, newPasswordInput));
        addPasswordWatchers();
    }

    /**
     * Both inputs share this listener, and any focus change refreshes both labels and hints, since
     * focus leaving one field usually enters the other.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        updateViews();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.change_password;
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
