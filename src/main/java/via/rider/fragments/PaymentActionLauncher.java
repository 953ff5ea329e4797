package via.rider.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import via.rider.activities.ViaRiderActivity;
import via.rider.infra.logging.ViaLogger;

/**
 * Runs a payment provider's redirect action (a JSON object with a "url", e.g. a PayPal approval
 * page) for the activity: a headless fragment opens the URL in the browser and, when the activity
 * comes back with the provider's return URL ("example.rider.adyen://..." as its intent data),
 * emits that URL as the payment string. Coming back without it fails the Single.
 */
public class PaymentActionLauncher extends Fragment {

    private static final ViaLogger logger = ViaLogger.getLogger(PaymentActionLauncher.class);
    private static final String TAG = "via.rider.fragments.PaymentActionLauncher";
    private static final String RETURN_SCHEME = "example.rider.adyen";

    private String actionUrl;
    private SingleEmitter<String> emitter;
    private boolean launched;
    // The first resume follows the browser launch itself; the next one is the rider coming back.
    private boolean isFirstResume = true;

    public static Single<String> launch(@NonNull ViaRiderActivity activity, @NonNull String action) {
        return Single.create(emitter -> {
            String url;
            try {
                url = new JSONObject(action).optString("url", null);
            } catch (JSONException e) {
                emitter.onError(e);
                return;
            }
            if (TextUtils.isEmpty(url)) {
                emitter.onError(new IllegalArgumentException("payment action has no url"));
                return;
            }
            PaymentActionLauncher fragment = new PaymentActionLauncher();
            fragment.actionUrl = url;
            fragment.emitter = emitter;
            activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl)));
            launched = true;
        } catch (ActivityNotFoundException e) {
            logger.error("No browser for the payment action", e);
            finish(null, e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!launched || getActivity() == null) {
            return;
        }
        if (!isFirstResume) {
            Uri data = getActivity().getIntent() != null ? getActivity().getIntent().getData() : null;
            if (data != null && RETURN_SCHEME.equals(data.getScheme())) {
                finish(data.toString(), null);
            } else {
                finish(null, new IllegalStateException("payment action was not completed"));
            }
        }
        isFirstResume = false;
    }

    private void finish(String result, Throwable error) {
        if (emitter != null && !emitter.isDisposed()) {
            if (error != null) {
                emitter.onError(error);
            } else {
                emitter.onSuccess(result);
            }
        }
        emitter = null;
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
