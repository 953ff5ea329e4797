/*
 * Asks the server to send a password reset to the account named by an e-mail address or a phone
 * number. onCreate pre-fills the field and wires the button to sendReset, which checks the input
 * and connectivity, shows progress and sends one ForgotPasswordRequest. On success an alert names
 * the channel used, and dismissing it returns RESULT_OK with a flag telling whether SMS was used.
 * On failure the error is logged and shown, and the form is usable again.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import dc.micro_transit.R;

import via.rider.frontend.request.ForgotPasswordRequest;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.util.DialogUtils;

/**
 * Forgot password: the rider types the e-mail address or phone number of the account and the
 * server sends a reset message there. The result tells the login screen whether it went by SMS
 * ("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT").
 */
public class ForgotPasswordActivity extends BaseToolbarActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(ForgotPasswordActivity.class);

    /**
     * Result extra key: true when the reset went by phone, false when it went by e-mail.
     */
    private static final String EXTRA_SMS_SENT = "via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT";

    private EditText contactField;
    private View sendButton;
    private View progressLayout;

    @Override
    public int getLayoutRes() {
        return R.layout.forgot_password_activity;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contactField = findViewById(R.id.etForgotPasswordContact);
        sendButton = findViewById(R.id.btnForgotPasswordSend);
        progressLayout = findViewById(R.id.progress_layout);

        // Pre-filled with the last e-mail used to log in; the rider can overwrite it.
        contactField.setText(loginEmailRepository.getLastLoginEmail());
        sendButton.setOnClickListener(v -> sendReset());
    }

    private void sendReset() {
        // Trimmed, so input of only spaces counts as empty and gets the required-field error.
        String contact = contactField.getText().toString().trim();
        if (TextUtils.isEmpty(contact)) {
            contactField.setError(getString(R.string.error_field_required));
            return;
        }
        // When offline, the connection dialog is shown and nothing is sent; the button stays
        // enabled.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this);
            return;
        }
        // An address with '@' is an e-mail; anything else is taken as a phone number.
        final boolean byEmail = contact.contains("@");
        KeyboardUtils.hideKeyboard(this);
        progressLayout.setVisibility(View.VISIBLE);
        // While the request is in flight the button is disabled, so repeat taps send no second
        // request; both callbacks enable it again.
        sendButton.setEnabled(false);
        new ForgotPasswordRequest(byEmail ? contact : null, byEmail ? null : contact, createRequestHeaders(), getCityId(),
                response -> {
                    progressLayout.setVisibility(View.GONE);
                    sendButton.setEnabled(true);
                    DialogUtils.showAlert(this,
                            getString(byEmail ? R.string.forgot_password_email_sent : R.string.forgot_password_sms_sent),
                            (dialog, which) -> {
                                Intent data = new Intent();
                                data.putExtra(EXTRA_SMS_SENT, !byEmail);
                                setResult(RESULT_OK, data);
                                finish();
                            });
                },
                error -> {
                    logger.error("forgot password failed", error);
                    progressLayout.setVisibility(View.GONE);
                    sendButton.setEnabled(true);
                    showErrorDialog(error, null);
                }).send();
    }
}
