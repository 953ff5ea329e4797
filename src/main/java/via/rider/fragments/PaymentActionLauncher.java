package via.rider.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.Serializable;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import via.rider.activities.AdyenRedirectActivity;
import via.rider.activities.ViaRiderActivity;

/**
 * Runs a payment provider's action (Adyen's action JSON, e.g. a redirect to a PayPal approval page)
 * for the activity: a headless fragment starts {@link AdyenRedirectActivity} with it and emits the
 * activity's {@code payment_data} (the action's result details) as the payment string. An
 * {@code error_data} result or coming back without a result fails the Single.
 */
public class PaymentActionLauncher extends Fragment {

    private static final String TAG = "via.rider.fragments.PaymentActionLauncher";
    private static final int REQUEST_PAYMENT_ACTION = 1;

    private String action;
    private SingleEmitter<String> emitter;

    public static Single<String> launch(@NonNull ViaRiderActivity activity, @NonNull String action) {
        return Single.create(emitter -> {
            PaymentActionLauncher fragment = new PaymentActionLauncher();
            fragment.action = action;
            fragment.emitter = emitter;
            activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored with its activity finds the payment screen already started.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(getActivity(), AdyenRedirectActivity.class).putExtra("extra_redirect_data", action),
                    REQUEST_PAYMENT_ACTION);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String paymentData = data != null ? data.getStringExtra("payment_data") : null;
        Serializable error = data != null ? data.getSerializableExtra("error_data") : null;
        if (resultCode == Activity.RESULT_OK && error == null && paymentData != null) {
            finish(paymentData, null);
        } else {
            finish(null, error instanceof Throwable ? (Throwable) error : new IllegalStateException("payment action was not completed"));
        }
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
