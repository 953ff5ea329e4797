/*
 * Immutable carrier for boarding-pass data read from JSON. The annotated constructor fills four
 * final fields once, and each getter writes its value back under the same snake_case key.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * POJO for boarding pass related information.
 *
 */
public class BoardingPass implements Serializable {

  private final String boardingCode;
  private final String boardingPassInstructions;
  /**
   * A Boolean wrapper, so a missing or null "pop_up_display" stays null instead of turning into
   * false; callers must handle three states.
   */
  private final Boolean popUpDisplay;
  private final String timeStr;

  @JsonCreator
  public BoardingPass(@JsonProperty("boarding_code") String boardingCode,
                      @JsonProperty("boarding_pass_instructions") String boardingPassInstructions,
                      @JsonProperty("pop_up_display") Boolean popUpDisplay,
                      @JsonProperty("boarding_pass_time_str") String timeStr) {
    this.boardingCode = boardingCode;
    this.boardingPassInstructions = boardingPassInstructions;
    this.popUpDisplay = popUpDisplay;
    this.timeStr = timeStr;
  }

  @JsonProperty("boarding_code")
  public String getBoardingCode() {
    return boardingCode;
  }

  @JsonProperty("boarding_pass_instructions")
  public String getBoardingPassInstructions() {
    return boardingPassInstructions;
  }

  @JsonProperty("boarding_pass_time_str")
  public String getTimeStr() { return timeStr; }

  /**
   * Jackson sees this unprefixed accessor as a property only because of the annotation; without it
   * the key would vanish from the output.
   */
  @JsonProperty("pop_up_display")
  public Boolean popUpDisplay() { return popUpDisplay; }
}
