/*
 * Holds the optional settings of one in-trip support action, read from and written to JSON with
 * snake_case keys. Jackson builds an instance through the annotated constructor, and each getter
 * carries the same key name, so writing an object out and reading it back gives the same values.
 * Unknown keys in the input are skipped rather than rejected.
 */
package via.rider.frontend.model.support.action;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Parameters of an in-trip support action; which are set depends on the action.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TripActionParameters implements Serializable {
    /**
     * A field stays null when its key is missing from the JSON; categoryId is a boxed Long, so a
     * missing id arrives as null rather than zero.
     */
    private String maskedPhone;
    private String helpCenterUrl;
    private Long categoryId;
    private String zopimChatAccountKey;
    private EnrichmentData enrichmentData;

    @JsonCreator
    public TripActionParameters(@JsonProperty("masked_phone") String maskedPhone,
                                @JsonProperty("help_center_url") String helpCenterUrl,
                                @JsonProperty("category_id") Long categoryId,
                                @JsonProperty("zopim_chat_account_key") String zopimChatAccountKey,
                                @JsonProperty("enrichment_data") EnrichmentData enrichmentData) {
        this.maskedPhone = maskedPhone;
        this.helpCenterUrl = helpCenterUrl;
        this.categoryId = categoryId;
        this.zopimChatAccountKey = zopimChatAccountKey;
        this.enrichmentData = enrichmentData;
    }

    @JsonProperty("masked_phone")
    public String getMaskedPhone() {
        return maskedPhone;
    }

    @JsonProperty("help_center_url")
    public String getHelpCenterUrl() {
        return helpCenterUrl;
    }

    @JsonProperty("category_id")
    public Long getCategoryId() {
        return categoryId;
    }

    @JsonProperty("zopim_chat_account_key")
    public String getZopimChatAccountKey() {
        return zopimChatAccountKey;
    }

    @JsonProperty("enrichment_data")
    public EnrichmentData getEnrichmentData() {
        return enrichmentData;
    }
}
