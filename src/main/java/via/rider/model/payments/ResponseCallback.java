/*
 * Bridges a Retrofit String call into an RxJava Single: any HTTP response emits its body as
 * success, and a transport failure emits the Throwable as an error.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;

import io.reactivex.SingleEmitter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Forwards a Retrofit String response to a Single emitter
class ResponseCallback implements Callback<String> {

    final SingleEmitter emitter;

    ResponseCallback(CreditGuardPaymentProvider creditGuardPaymentProvider, SingleEmitter emitter) {
        this.emitter = emitter;
    }

    @Override public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
        emitter.onSuccess(response.body());
    }
    @Override public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
        emitter.onError(t);
    }
}
