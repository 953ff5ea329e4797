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

    @JsonCreator
    public PopupResponse(@JsonProperty("uuid") String uuid,
                         @JsonProperty("popup_header") String popupHeader,
                         @JsonProperty("popup_message") String popupMessage) {
        super(uuid);
        this.popupHeader = popupHeader;
        this.popupMessage = popupMessage;
    }

    @JsonProperty("popup_header")
    public String getPopupHeader() {
        return popupHeader;
    }

    @JsonProperty("popup_message")
    public String getPopupMessage() {
        return popupMessage;
    }
}
