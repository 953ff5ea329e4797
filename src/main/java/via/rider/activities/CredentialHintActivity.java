/*
 * Abstract base for input screens that can ask Google's hint picker for an account credential with
 * an ID token and pass the result to subclasses. requestCredentialHint launches the picker under
 * request code 768, and onActivityResult matches that code and hands the credential, or null, to
 * onCredentialReceived. The other helpers manage focus, the soft keyboard and reading text from
 * fields.
 */
package via.rider.activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.auth.api.credentials.HintRequest;

import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.CredentialsAutofillUtils;

public abstract class CredentialHintActivity extends BaseToolbarActivity {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(CredentialHintActivity.class);

    /**
     * True only when the configuration enables autofill and the device reports support; false is
     * the fallback for the configuration lookup.
     */
    protected boolean shouldAutofillCredentials() {
        return ObjectUtils.resolveOrElse(
                () -> getRiderConfigurationRepository().getAppConfigurationMap().shouldEnableCredentialsAutofill(), false)
                && CredentialsAutofillUtils.isSupported(this);
    }

    protected void requestCredentialHint() {
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setPrompt(3)
                        .setShowCancelButton(true)
                        .build())
                .setPhoneNumberIdentifierSupported(false)
                .setEmailAddressIdentifierSupported(false)
                .setIdTokenRequested(true)
                .setAccountTypes("https://accounts.google.com")   // IdentityProviders.GOOGLE
                .build();

        PendingIntent intent = Credentials.getClient(
                this,
                new CredentialsOptions.Builder().forceEnableSaveDialog().build())
                .getHintPickerIntent(hintRequest);
        try {
            // If sending fails, the error is only logged and no result callback follows.
            startIntentSenderForResult(intent.getIntentSender(), 768, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            LOGGER.error("Signup Hint: could not start hint picker Intent", e);
        }
    }

    protected void setSoftInputShowOnFocus(boolean show, EditText... editTexts) {
        // Null or empty input is a no-op.
        if (editTexts == null || editTexts.length <= 0) return;
        for (EditText editText : editTexts) {
            editText.setShowSoftInputOnFocus(show);
        }
    }

    @Override
    @CallSuper
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 768) {
            // A resultCode of -1 reads the credential extra. Any other code passes null, so
            // subclasses always get a callback for this request.
            if (resultCode == -1) {
                this.onCredentialReceived(
                        (Credential) data.getParcelableExtra("com.google.android.gms.credentials.Credential"));
            } else {
                this.onCredentialReceived((Credential) null);
            }
        }
        // super runs after the hint handling so that results for other request codes still reach
        // the parent.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize is always set; the added state bits depend on autofill support.
        int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | (CredentialsAutofillUtils.isSupported(this) ? 3 : 4);
        getWindow().setSoftInputMode(softInputMode);
    }

    protected void makeFocusable(@NonNull View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Default focus is only set on SDK 28 and above; older versions just request focus.
        if (Build.VERSION.SDK_INT >= 28) {
            view.setFocusedByDefault(true);
        }
        view.requestFocus();
    }

    protected void focusWithKeyboard(@NonNull EditText editText, long millis) {
        editText.requestFocus();
        // Focus is taken at once, and the keyboard is forced open on the main thread after millis.
        ActivityUtil.scheduleOnMainThread(() -> KeyboardUtils.forceShowKeyboard(editText, this), millis);
    }

    @NonNull
    protected String readText(@NonNull EditText editText) {
        return ObjectUtils.resolveOrElse(() -> editText.getText().toString(), "");
    }

    /**
     * The default only logs; subclasses override it, and credential is null when the picker
     * returned no result.
     */
    protected void onCredentialReceived(@Nullable Credential credential) {
        LOGGER.debug("Signup Hint: user credentials received");
    }
}
