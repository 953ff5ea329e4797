package via.rider.frontend.model.ride;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Details of the ride MapActivity shows; it reads none of its fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RideDetails {
}
