/*
 * Supplies the sharing configuration to a SharingConfigCallback, either from
 * ShareConfigurationRepository while its data is valid or by sending GetSharingOptionsRequest. A
 * server success saves the response and reports it. A failure shows an alert or hands auth errors
 * to AuthErrorHandler, and then reports the error. Both outcomes log a custom mParticle event that
 * compares connectivity before and after the request.
 */
package via.rider.bus;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import via.rider.activities.AuthErrorHandler;
import via.rider.activities.ViaRiderActivity;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.GetSharingOptionsRequest;
import via.rider.infra.R;
import via.rider.infra.analytics.EventsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.listeners.SharingConfigCallback;
import via.rider.repository.CityRepository;
import via.rider.repository.ShareConfigurationRepository;
import via.rider.util.DeviceInfoProvider;
import via.rider.util.DialogUtils;

public class ShareConfigFetcher {

    /**
     * Returns the saved share configuration if it is still valid,
     * otherwise requests it from the server.
     */
    public void fetchShareConfiguration(@NonNull ViaRiderActivity activity, @Nullable Credentials credentials, boolean showErrorAlert, @NonNull SharingConfigCallback listener) {
        // With no valid saved data and null credentials, the listener fails with a
        // NullPointerException and no request is sent.
        ShareConfigurationRepository shareConfigurationRepository = new ShareConfigurationRepository(activity);
        if (!shareConfigurationRepository.isDataValid()) {
            if (credentials != null) {
                fetchShareConfigFromServer(activity, credentials, showErrorAlert, listener);
            } else {
                listener.onConfigFailed(new NullPointerException("credentials object is null"));
            }
        } else {
            listener.onConfigLoaded(shareConfigurationRepository.getSharingResponse());
        }
    }

    /**
     * Requests the share configuration, saves the response and reports the result to the listener.
     * On failure an alert is shown if showErrorAlert is set.
     */
    public void fetchShareConfigFromServer(ViaRiderActivity activity, @Nullable Credentials credentials, boolean showErrorAlert, @Nullable SharingConfigCallback listener) {
        // Connectivity is sampled before sending, so the analytics event can compare it with the
        // state when the response arrives.
        boolean connectivityTestBeforApiCall = ConnectivityUtils.isConnected(activity);
        // The response and error handlers reach the activity through this weak reference for
        // saving and dialogs; get() returns null once the activity has been collected.
        WeakReference<ViaRiderActivity> activityWeakReference = new WeakReference<>(activity);
        CityRepository cityRepository = new CityRepository(activity);
        DeviceInfoProvider deviceDetails = new DeviceInfoProvider(activity);

        (new GetSharingOptionsRequest(credentials, cityRepository.getCity().getCityId(), deviceDetails.buildRequest(), response -> {
            EventsLogger.logCustomProperty("api_request_response", MParticle.EventType.Other,
                    buildConnectivityLog(activity, connectivityTestBeforApiCall, null));


            // The response is saved before the listener is called, so the listener sees the stored
            // data already updated.
            new ShareConfigurationRepository(activityWeakReference.get()).save(response);


            if(listener != null){
                listener.onConfigLoaded(response);
            }


        }, error -> {

            EventsLogger.logCustomProperty("api_request_failure", MParticle.EventType.Other,
                    buildConnectivityLog(activity, connectivityTestBeforApiCall, error));

            try {
                // Rethrowing the error lets the catch clauses pick the handling by runtime type.
                // Auth errors go to AuthErrorHandler and TException always shows its message.
                // Other APIErrors show an alert only when showErrorAlert is set and the activity
                // still exists, with an empty message replaced by error_server.
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handleAuthError(activityWeakReference.get(), e);
            } catch (TException te) {
                DialogUtils.showAlert(activityWeakReference.get(),
                        te.getMessage());
            } catch (APIError e) {
                if(showErrorAlert && activityWeakReference.get() != null) {
                    String errorMessage = TextUtils.isEmpty(error.getMessage()) ? activityWeakReference.get().getString(R.string.error_server) : error.getMessage();
                    DialogUtils.showAlert(activityWeakReference.get(), errorMessage);
                }

            }

            // The listener is told after any dialog, for every error type, including auth errors.
            if(listener != null){
                listener.onConfigFailed(error);
            }
        })).send();
    }

    /**
     * Always records connectivity before and after the request. The exception text, and its cause
     * when there is one, are added only for failures.
     */
    private Map<String, String> buildConnectivityLog(ViaRiderActivity activity, boolean connectionTestBeforeApiCall, Exception exception) {
        Map<String, String> eventContext = new HashMap<>();
        eventContext.put("connectivity_test_before_request", String.valueOf(connectionTestBeforeApiCall));
        eventContext.put("connectivity_test_after_request", String.valueOf(ConnectivityUtils.isConnected(activity)));

        if (exception != null) {
            eventContext.put("connectivity_test_exception", exception.toString());
            if (exception.getCause() != null) {
                eventContext.put("connectivity_test_exception_cause", exception.getCause().toString());
            }
        }

        return eventContext;
    }
}
