/*
 * Declares Retrofit calls that go straight to Google Maps web services for roads, places,
 * geocoding, directions and Street View metadata. Each annotation holds an absolute URL, so the
 * Retrofit base URL is ignored, and callers pass the API key as a query parameter.
 */
package via.rider.frontend;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import via.rider.frontend.response.GeocodeResponse;
import via.rider.frontend.response.PlacePredictionsResponse;
import via.rider.frontend.response.PlacesResponse;
import via.rider.frontend.response.RoutesResponse;
import via.rider.frontend.response.SnapToRoadResponse;

public interface GoogleApi {
    /**
     * The whole path goes out as one query string, and interpolate is written as "true" or
     * "false".
     */
    @GET("https://roads.googleapis.com/v1/snapToRoads")
    Call<SnapToRoadResponse> getSnapToRoad(@Query("path") String latlangArray, @Query("interpolate") boolean isInterpolate, @Query("key") String googleApiServerKey);

    @GET("https://maps.googleapis.com/maps/api/place/autocomplete/json")
    Call<PlacePredictionsResponse> getAutocomplete(@Query("input") String query, @Query("key") String googleApiKey, @Query("location") String viaLatLng,
                                                @Query("radius") String radius, @Query("sessiontoken") String uuid);

    /**
     * The fixed fields parameter limits place details to geometry and name, and Retrofit appends
     * placeid, key and sessiontoken after it.
     */
    @GET("https://maps.googleapis.com/maps/api/place/details/json?fields=geometry,name")
    Call<PlacesResponse> getPlaces(@Query("placeid") String placeId, @Query("key") String googleApiKey, @Query("sessiontoken") String uuid);

    @GET("https://maps.googleapis.com/maps/api/geocode/json")
    Call<GeocodeResponse> getGoogleReverseGeocode(@Query("key") String googleApiKey, @Query("latlng") String latLng);

    @GET("https://maps.googleapis.com/maps/api/geocode/json")
    Call<GeocodeResponse> getGoogleGeocode(@Query("key") String googleApiKey, @Query("address") String address);

    /**
     * Walking mode with no alternatives is fixed in the URL, so only origin, destination and key
     * vary.
     */
    @GET("https://maps.googleapis.com/maps/api/directions/json?mode=walking&alternatives=false")
    Call<RoutesResponse> getDirections(@Query("origin") String origin, @Query("destination") String destination, @Query("key") String googleApiKey);

    /**
     * Retrofit omits a query parameter whose value is null, so a null heading drops it.
     */
    @GET("https://maps.googleapis.com/maps/api/streetview/metadata")
    Call<Object> getStreetViewMetadata(@Query("location") String latLang, @Query("key") String googleApiServerKey, @Query("heading") Double heading);

}
