package via.rider.frontend.request.geocode;

import androidx.annotation.Nullable;

import retrofit2.Call;

import via.rider.frontend.GoogleApi;
import via.rider.frontend.response.PlacePredictionsResponse;

/**
 * Google place autocomplete for a query, optionally around a location ("lat,lng") within a
 * radius in metres, in the given autocomplete session.
 */
public class GoogleGeocodeRequest extends GeocodeRequest<PlacePredictionsResponse> {

    private final String radius;
    private final String location;
    private final String sessionToken;

    public GoogleGeocodeRequest(String query, String apiKey, @Nullable String radius, @Nullable String location,
                                @Nullable String sessionToken) {
        super(query, apiKey);
        this.radius = radius;
        this.location = location;
        this.sessionToken = sessionToken;
    }

    @Override
    protected Call<PlacePredictionsResponse> createCall(GoogleApi api) {
        // getAutocomplete takes location before radius, the reverse of the constructor, and the
        // inherited address field holds the query. Null radius, location or sessionToken values
        // are passed through unchanged.
        return api.getAutocomplete(getAddress(), getApiKey(), location, radius, sessionToken);
    }
}
