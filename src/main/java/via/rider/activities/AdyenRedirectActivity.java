/*
 * Runs one Adyen redirect action and returns its outcome as an activity result. onCreate registers
 * result and error observers on the RedirectComponent. It then parses the JSON from
 * "extra_redirect_data" into an Action and hands it to the component. The return from the redirect
 * arrives through onNewIntent and is forwarded to the component. A result finishes with RESULT_OK
 * and serialized data under "payment_data". Errors also finish with RESULT_OK, but put the
 * exception under "error_data". A resume after any pause finishes with RESULT_CANCELED.
 */
package via.rider.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.adyen.checkout.base.ActionComponentData;
import com.adyen.checkout.base.model.payments.response.Action;
import com.adyen.checkout.redirect.RedirectComponent;

import org.json.JSONException;
import org.json.JSONObject;

import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;

/**
 * An activity that wraps the Adyen {@link RedirectComponent}.
 */
public class AdyenRedirectActivity extends AppCompatActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(AdyenRedirectActivity.class);

    private RedirectComponent redirectComponent;
    private String redirectData;
    private boolean paused;

    /**
     * Returns null on failure after finishWithError has already called finish, so the caller
     * checks for null before handling the action.
     */
    private Action deserializeAction(JSONObject data) {
        Action action = null;
        try {
            action = Action.SERIALIZER.deserialize(data);
        } catch (Exception e) {
            finishWithError(e);
        }
        return action;
    }

    /**
     * Malformed JSON also ends the activity through finishWithError and yields null.
     */
    private JSONObject buildRedirectJson() {
        JSONObject result = null;
        try {
            result = new JSONObject(redirectData);
        } catch (JSONException e) {
            finishWithError(e);
        }
        return result;
    }

    private void observeRedirectResults() {
        // Both observers are registered before handleAction runs in onCreate, so outcomes the
        // component reports while handling the action reach them.
        redirectComponent.observe(this, response -> {
            logger.info("Adyen Redirect component result: " + ObjectUtils.resolveOrNull(response::toString));
            Intent data = new Intent();
            data.putExtra("payment_data", ActionComponentData.SERIALIZER.serialize(response).toString());
            setResult(RESULT_OK, data);
            finish();
        });
        redirectComponent.observeErrors(this, error -> {
            logger.error("Adyen Redirect component error: " + error.getErrorMessage(), error.getException());
            finishWithError(error.getException());
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        redirectComponent = RedirectComponent.PROVIDER.get(this);
        redirectData = getIntent().getStringExtra("extra_redirect_data");
        // If either the data or the component is missing, onCreate returns without setting a
        // result or finishing.
        if (redirectData == null || redirectComponent == null) {
            logger.error("onCreate: and redirect component and data are not presented");
            return;
        }
        logger.info("onCreate: and redirect component and data are presented");

        observeRedirectResults();

        JSONObject redirectJson = buildRedirectJson();
        Action action = deserializeAction(redirectJson);
        if (action != null) {
            redirectComponent.handleAction(this, action);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        logger.info(String.format("onNewIntent: intent = %1$s", intent));
        // The component is null only when onCreate bailed out; a redirect URI arriving then is
        // ignored.
        if (redirectComponent != null) {
            logger.info("onNewIntent: redirecting to adyen with url = " + intent.getData().toString());
            Uri uri = intent.getData();
            redirectComponent.handleRedirectResponse(uri);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set on every pause and never cleared, so the first resume after any pause ends the flow
        // as canceled.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Callers must look for the "error_data" extra, because this path reports RESULT_OK just like
     * success.
     */
    private void finishWithError(Exception e) {
        Intent intent = new Intent().putExtra("error_data", e);
        setResult(RESULT_OK, intent);
        finish();
    }
}
