package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A snap-to-roads reply of the Google Roads API; the app reads none of its fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SnapToRoadResponse {
}
