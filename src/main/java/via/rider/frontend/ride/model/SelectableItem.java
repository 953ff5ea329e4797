/*
 * Text and id pair read from JSON, plus a local selection flag read by isSelected and changed by
 * setSelected.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SelectableItem {

  private String mText;
  private Integer mId;
  /**
   * Ignored by Jackson, so selection never goes into or comes from JSON; it starts false for every
   * new item.
   */
  @JsonIgnore
  private boolean mIsSelected;

  @JsonCreator
  public SelectableItem(@JsonProperty("text") String text,
                        @JsonProperty("id") Integer id) {
    mText = text;
    mId = id;
  }

  @JsonProperty("id")
  public Integer getId() {
    return mId;
  }

  @JsonProperty("text")
  public String getText() {
    return mText;
  }

  public boolean isSelected() {
    return mIsSelected;
  }

  public void setSelected(boolean selected) {
    mIsSelected = selected;
  }
}
