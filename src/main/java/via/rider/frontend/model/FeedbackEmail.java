/*
 * Draft of a support e-mail (recipient, subject and body) as the server sends it, for example
 * under "contact_us" in a phone-verification error.
 */
package via.rider.frontend.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown keys are ignored, and any missing key leaves its field null, so each part of the draft
 * may be absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackEmail {
    private String to;
    private String subject;
    private String body;

    @JsonCreator
    public FeedbackEmail(@JsonProperty("to") String to,
                         @JsonProperty("subject") String subject,
                         @JsonProperty("body") String body) {
        this.to = to;
        this.subject = subject;
        this.body = body;
    }

    @JsonProperty("to")
    public String getTo() {
        return to;
    }

    @JsonProperty("subject")
    public String getSubject() {
        return subject;
    }

    @JsonProperty("body")
    public String getBody() {
        return body;
    }
}
