/*
 * Route point read from JSON: a LatLngPoint plus a stop point id, with a helper that converts the
 * point to a Google Maps LatLng.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;

import via.rider.frontend.model.geo.LatLngPoint;
import via.rider.util.GeoUtils;

public class RoutePoint {

  private LatLngPoint mLatLng;
  private int mStopPointId;

  @JsonCreator
  public RoutePoint(@JsonProperty("latlng") LatLngPoint latLng,
                    @JsonProperty("stop_point_id") int stopPointId) {
    mLatLng = latLng;
    // The stop id is a primitive int, so with Jackson's default settings a missing "stop_point_id"
    // becomes 0.
    mStopPointId = stopPointId;
  }

  /**
   * Ignored by Jackson, so the derived value is never written as an extra key; each call converts
   * again through GeoUtils.
   */
  @JsonIgnore
  public LatLng getGoogleLatLng() {
    return GeoUtils.toGoogleLatLng(this.mLatLng);
  }

  @JsonProperty("latlng")
  public LatLngPoint getLatLng() {
    return mLatLng;
  }

  public int getStopPointId() {
    return mStopPointId;
  }

  @Override
  public String toString() {
    return "RoutePoint{" +
      "mStopPointId=" + mStopPointId +
      ", mLatLng=" + getGoogleLatLng() +
      '}';
  }
}
