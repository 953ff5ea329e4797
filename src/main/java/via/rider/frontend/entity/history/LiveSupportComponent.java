/*
 * Holds two display strings read from the keys title and button_title. It is Serializable so it
 * can be carried inside a serialized HistoryDetails, and unknown keys in its JSON are skipped.
 */
package via.rider.frontend.entity.history;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The "report an issue" box of a past ride.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveSupportComponent implements Serializable {
    private String title;
    /**
     * Null when button_title is absent; nothing here supplies a default label.
     */
    private String buttonTitle;

    @JsonCreator
    public LiveSupportComponent(@JsonProperty("title") String title,
                                @JsonProperty("button_title") String buttonTitle) {
        this.title = title;
        this.buttonTitle = buttonTitle;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("button_title")
    public String getButtonTitle() {
        return buttonTitle;
    }
}
