/*
 * Read-only dialog text from JSON: title, subtitle, body and a list of buttons, each a RideLabel
 * holding only its label text; values are set once in the constructor and returned as given.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * POJO for Dialog Content fields
 *
 */

public class DialogContent {
  private String mBody;
  private String mSubTitle;
  private String mTitle;
  private List<RideLabel> mButtons;

  @JsonCreator
  public DialogContent(@JsonProperty("body") String body,
                       @JsonProperty("subtitle") String subTitle,
                       @JsonProperty("title") String title,
                       @JsonProperty("buttons") List<RideLabel> buttons) {
    mBody = body;
    mSubTitle = subTitle;
    mTitle = title;
    mButtons = buttons;
  }

  @JsonProperty("body")
  public String getBody() {
    return mBody;
  }

  /**
   * Returns the very list passed to the constructor, so a caller's changes to it show through
   * here; null when "buttons" was absent.
   */
  @JsonProperty("buttons")
  public List<RideLabel> getButtons() {
    return mButtons;
  }

  @JsonProperty("subtitle")
  public String getSubTitle() {
    return mSubTitle;
  }

  @JsonProperty("title")
  public String getTitle() {
    return mTitle;
  }
}
