/*
 * A title with a list of SuggestionOption entries read from JSON; the constructor stores both as
 * given and the getters return them unchanged, so a missing key yields null.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class OptionsPrompt {

  private String title;

  private List<SuggestionOption> options;

  @JsonCreator
  public OptionsPrompt(@JsonProperty("title") String title,
                       @JsonProperty("options") List<SuggestionOption> options) {
    this.title = title;
    this.options = options;
  }

  @JsonProperty("options")
  public List<SuggestionOption> getOptions() { return options; }

  @JsonProperty("title")
  public String getTitle() { return title; }
}
