/*
 * A single label text mapped to and from a JSON "label" key; DialogContent uses it for each
 * button.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RideLabel {

  private String mLabel;

  @JsonCreator
  public RideLabel(@JsonProperty("label") String label) {
    mLabel = label;
  }

  @JsonProperty("label")
  public String getLabel () { return mLabel; }
}
