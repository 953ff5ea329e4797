/*
 * Holds a server reply made of a title, body text, a list of action buttons, a confirmation text
 * and an icon, each read from its own snake_case key. Jackson builds it through the annotated
 * constructor, and the getters write the same keys back.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.support.ActionButton;
import via.rider.frontend.entity.support.incident.icon.IncidentIcon;
import via.rider.infra.frontend.response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExecuteSupportActionResponse extends BaseResponse {
    private String title;
    private String body;
    /**
     * Kept as the list reference Jackson builds, in the order the server sent. It is null if the
     * key is missing and empty if the array is empty.
     */
    private List<ActionButton> buttons;
    private String confirmationText;
    /**
     * Read from support_action_response_icon. Every field here may be null on its own, so a reply
     * can carry buttons with no icon.
     */
    private IncidentIcon supportActionResponseIcon;

    @JsonCreator
    public ExecuteSupportActionResponse(@JsonProperty("uuid") String uuid,
                                        @JsonProperty("title") String title,
                                        @JsonProperty("body") String body,
                                        @JsonProperty("buttons") List<ActionButton> buttons,
                                        @JsonProperty("confirmation_text") String confirmationText,
                                        @JsonProperty("support_action_response_icon") IncidentIcon supportActionResponseIcon) {
        super(uuid);
        this.title = title;
        this.body = body;
        this.buttons = buttons;
        this.confirmationText = confirmationText;
        this.supportActionResponseIcon = supportActionResponseIcon;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("body")
    public String getBody() {
        return body;
    }

    @JsonProperty("buttons")
    public List<ActionButton> getButtons() {
        return buttons;
    }

    @JsonProperty("confirmation_text")
    public String getConfirmationText() {
        return confirmationText;
    }

    @JsonProperty("support_action_response_icon")
    public IncidentIcon getSupportActionResponseIcon() {
        return supportActionResponseIcon;
    }
}
