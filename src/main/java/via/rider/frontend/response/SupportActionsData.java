/*
 * Reads a header text and a list of SupportAction entries, with the request uuid passed to
 * BaseResponse, and skips unknown keys.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.model.support.action.SupportAction;
import via.rider.infra.frontend.response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SupportActionsData extends BaseResponse {
    private String headerText;
    /**
     * Each element is built by Jackson with SupportAction's own mapping; the list is null, not
     * empty, when support_actions_list is absent.
     */
    private List<SupportAction> supportActionsList;

    @JsonCreator
    public SupportActionsData(@JsonProperty("uuid") String uuid,
                              @JsonProperty("header_text") String headerText,
                              @JsonProperty("support_actions_list") List<SupportAction> supportActionsList) {
        super(uuid);
        this.headerText = headerText;
        this.supportActionsList = supportActionsList;
    }

    @JsonProperty("header_text")
    public String getHeaderText() {
        return headerText;
    }

    @JsonProperty("support_actions_list")
    public List<SupportAction> getSupportActionsList() {
        return supportActionsList;
    }
}
