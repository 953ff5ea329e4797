/*
 * Reads a popup's header and message text and a show_method string, passing the uuid to
 * BaseResponse; Jackson fills each field from the annotated constructor and leaves it null when
 * its key is absent.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * A popup to show before booking.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PopupResponse extends BaseResponse {
    private String popupHeader;
    private String popupMessage;
    /**
     * Kept as a free-form string, so a value the app does not know passes through unchanged rather
     * than failing the parse.
     */
    private String showMethod;

    @JsonCreator
    public PopupResponse(@JsonProperty("uuid") String uuid,
                         @JsonProperty("popup_header") String popupHeader,
                         @JsonProperty("popup_message") String popupMessage,
                         @JsonProperty("show_method") String showMethod) {
        super(uuid);
        this.popupHeader = popupHeader;
        this.popupMessage = popupMessage;
        this.showMethod = showMethod;
    }

    @JsonProperty("popup_header")
    public String getPopupHeader() {
        return popupHeader;
    }

    @JsonProperty("popup_message")
    public String getPopupMessage() {
        return popupMessage;
    }

    /**
     * When the popup is due, e.g. "post_book".
     */
    @JsonProperty("show_method")
    public String getShowMethod() {
        return showMethod;
    }
}
