/*
 * Three requirement levels, each carrying its lowercase name as a description; getDescription
 * returns that string, while name() stays uppercase.
 */
package via.rider.frontend.ride.model;

import java.io.Serializable;

public enum LabelRequirement implements Serializable {
  NONE("none"), OPTIONAL("optional"), MANDATORY("mandatory");

  private String mDescription;

  LabelRequirement(String description) {
    this.mDescription = description;
  }

  public String getDescription() {
    return mDescription;
  }
}
