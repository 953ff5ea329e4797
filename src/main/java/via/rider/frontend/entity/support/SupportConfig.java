/*
 * Server flags for the support entry points, plus the help text. Both flags are primitive, so they
 * read as false when their keys are missing.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SupportConfig {
    /**
     * The field is named like a getter, hence the accessor getGetHelpText; its JSON key is still
     * get_help_text because the key is set explicitly.
     */
    private String getHelpText;
    private boolean showChatSupportIcon;
    private boolean showHelpCenter;

    @JsonCreator
    public SupportConfig(@JsonProperty("get_help_text") String getHelpText,
                         @JsonProperty("show_chat_support_icon") boolean showChatSupportIcon,
                         @JsonProperty("show_help_center") boolean showHelpCenter) {
        this.getHelpText = getHelpText;
        this.showChatSupportIcon = showChatSupportIcon;
        this.showHelpCenter = showHelpCenter;
    }

    @JsonProperty("get_help_text")
    public String getGetHelpText() {
        return getHelpText;
    }

    @JsonProperty("show_chat_support_icon")
    public boolean isShowChatSupportIcon() {
        return showChatSupportIcon;
    }

    @JsonProperty("show_help_center")
    public boolean isShowHelpCenter() {
        return showHelpCenter;
    }
}
