package via.rider.frontend.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackEmail {
    private String to;
    private String subject;

    @JsonCreator
    public FeedbackEmail(@JsonProperty("to") String to,
                         @JsonProperty("subject") String subject) {
        this.to = to;
        this.subject = subject;
    }

    @JsonProperty("to")
    public String getTo() {
        return to;
    }

    @JsonProperty("subject")
    public String getSubject() {
        return subject;
    }
}
