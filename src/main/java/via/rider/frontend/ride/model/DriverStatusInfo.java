/*
 * Driver status read from JSON: an assignment state plus a title and subtitle, returned by getters
 * under the same keys.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class DriverStatusInfo implements Serializable {

  private final DriverAssignmentState mDriverStateType;

  private final String mTitle;

  private String mSubTitle;

  @JsonCreator
  public DriverStatusInfo(@JsonProperty("state") DriverAssignmentState driverStateType,
                          @JsonProperty("title") String title,
                          @JsonProperty("sub_title") String subTitle) {
    // A missing or null "state" falls back to assigned, so getDriverStateType never returns null;
    // e.g. {"title":"x"} yields assigned and serializes back with "state":"assigned".
    mDriverStateType = driverStateType == null ? DriverAssignmentState.assigned : driverStateType;
    mTitle = title;
    mSubTitle = subTitle;
  }

  @JsonProperty("state")
  public DriverAssignmentState getDriverStateType() {
    return mDriverStateType;
  }

  @JsonProperty("sub_title")
  public String getSubTitle() {
    return mSubTitle;
  }

  @JsonProperty("title")
  public String getTitle() {
    return mTitle;
  }
}
