package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A place-details reply of the Google Places API; the app reads none of its fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlacesResponse {
}
