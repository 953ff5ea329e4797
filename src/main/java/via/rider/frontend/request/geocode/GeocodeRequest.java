package via.rider.frontend.request.geocode;

import androidx.annotation.Nullable;

import retrofit2.Call;

import via.rider.frontend.GoogleApi;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * A lookup on Google's geocoding services. This class geocodes an address (the answer is a
 * {@code GeocodeResponse}); subclasses ask other Google lookups by overriding
 * {@link #createCall(GoogleApi)}. {@link #createRequest} wraps the lookup into a request that is
 * sent with {@code send()}.
 *
 * @param <T> parsed response type
 */
public class GeocodeRequest<T> {

    private final String address;
    private final String apiKey;

    /**
     * address may be null and is passed to the lookup as is. The apiKey goes with every call.
     */
    public GeocodeRequest(@Nullable String address, String apiKey) {
        this.address = address;
        this.apiKey = apiKey;
    }

    public String getAddress() {
        return address;
    }

    public String getApiKey() {
        return apiKey;
    }

    public BaseRequest<T, GeocodeRequest<T>> createRequest(ResponseListener<T> listener, ErrorListener errorListener) {
        // This is an anonymous BaseRequest whose body is this object. Its createCall delegates
        // back to the outer instance, so a subclass override of createCall(GoogleApi) decides what
        // is sent.
        return new BaseRequest<T, GeocodeRequest<T>>(this, listener, errorListener) {
            @Override
            protected Call<T> createCall() {
                return GeocodeRequest.this.createCall(getGoogleApi());
            }
        };
    }

    /**
     * Geocodes the address; a subclass asking another lookup overrides this.
     */
    @SuppressWarnings("unchecked")
    protected Call<T> createCall(GoogleApi api) {
        // The cast is unchecked because of erasure. It holds only when T matches
        // getGoogleGeocode's response type. A subclass with another T must override this method,
        // or a ClassCastException appears where the result is used.
        return (Call<T>) api.getGoogleGeocode(apiKey, address);
    }
}
