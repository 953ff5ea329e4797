/*
 * Immutable set of six strings (a title, two hints, button text and two colors) for code entry,
 * filled once from JSON and returned unchanged by the getters.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Hint texts and colors for code entry
 */
public class CodeEntryHint implements Serializable {

  private final String title;

  private final String codeHint;

  private final String noteHint;

  private final String buttonText;

  /**
   * Both colors are kept as the raw JSON strings; nothing here parses or checks them, so a bad
   * value only surfaces where it is used.
   */
  private final String backgroundColor;

  private final String iconColor;

  public CodeEntryHint(
          @JsonProperty("title") String title,
          @JsonProperty("code_hint") String codeHint,
          @JsonProperty("note_hint") String noteHint,
          @JsonProperty("button_text") String buttonText,
          @JsonProperty("background_color") String backgroundColor,
          @JsonProperty("icon_color") String iconColor) {
    this.title = title;
    this.codeHint = codeHint;
    this.noteHint = noteHint;
    this.buttonText = buttonText;
    this.backgroundColor = backgroundColor;
    this.iconColor = iconColor;
  }

  @JsonProperty("background_color")
  public String getBackgroundColor() {
    return backgroundColor;
  }


  @JsonProperty("button_text")
  public String getButtonText() {
    return buttonText;
  }


  @JsonProperty("code_hint")
  public String getCodeHint() {
    return codeHint;
  }

  @JsonProperty("icon_color")
  public String getIconColor() {
    return iconColor;
  }

  @JsonProperty("note_hint")
  public String getNoteHint() {
    return noteHint;
  }


  @JsonProperty("title")
  public String getTitle() {
    return title;
  }
}
