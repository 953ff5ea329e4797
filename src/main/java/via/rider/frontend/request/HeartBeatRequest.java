/*
 * Reports the client's state to the server through heartBeat: an optional location sample, a
 * proposal id, the battery level and a background flag. The constructor wraps these in a
 * LocationUpdateRequest, applies the timeout through setTimeout and keeps it in a field.
 * createCall passes both that stored timeout and the body to the API method.
 */
package via.rider.frontend.request;

import java.util.Collections;

import retrofit2.Call;

import via.rider.frontend.geo.LocationData;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.LocationUpdateRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.heartBeat}. The timeout goes both to the call itself and to the "timeout" header the server reads.
 */
public class HeartBeatRequest extends BaseRequest<HeartBeatResponse, LocationUpdateRequest> {
    /**
     * Kept because createCall runs after construction and needs the same value that went to
     * setTimeout.
     */
    private final long timeoutMillis;

    public HeartBeatRequest(Credentials2 credentials,
                            Long proposalId,
                            LocationData locationData,
                            ClientDetails clientDetails,
                            Long cityId,
                            Integer batteryLevel,
                            boolean isBackground,
                            long timeoutMillis,
                            ResponseListener<HeartBeatResponse> listener,
                            ErrorListener errorListener) {
        // A single sample becomes a one-element immutable list. A null sample gives a null list
        // rather than a list holding null.
        super(new LocationUpdateRequest(credentials, cityId, locationData != null ? Collections.singletonList(locationData) : null, clientDetails, proposalId, batteryLevel, isBackground), listener, errorListener);
        // Java requires the superclass constructor to run first, so the timeout can only be
        // applied after super. The final field is assigned afterwards and is read later in
        // createCall.
        setTimeout(timeoutMillis);
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    protected Call<HeartBeatResponse> createCall() {
        // Passes the field rather than a fresh value, so every Call made from this request carries
        // the timeout given at construction.
        return getViaApi().heartBeat(timeoutMillis, getRequestBody());
    }
}
