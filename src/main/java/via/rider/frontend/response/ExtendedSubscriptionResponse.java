/*
 * Holds the display data of one offer read from a server reply: an id, a header and sub-header, a
 * colour, an image URL, a price, a tax flag, two detail texts, and a terms text with a link.
 * Nothing is converted; every value is returned exactly as the JSON gave it.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Details of a ride pass offer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExtendedSubscriptionResponse extends BaseResponse {
    private String id;
    private String header;
    private String subHeader;
    /**
     * Kept as a string. The class does not parse it, so a malformed colour value fails only where
     * a caller parses it.
     */
    private String color;
    private String imageUrl;
    /**
     * A string, not a number, so the class does no arithmetic or currency formatting. The getter
     * returns whatever text the server sent.
     */
    private String price;
    /**
     * Primitive, so with Jackson's default settings a missing include_tax key yields false, not
     * null. A caller cannot tell an absent key from an explicit false.
     */
    private boolean includeTax;
    private String mainDetails;
    private String secondaryDetails;
    private String termsStr;
    /**
     * Only a string; the class does not check that it forms a valid link.
     */
    private String termsLink;

    @JsonCreator
    public ExtendedSubscriptionResponse(@JsonProperty("uuid") String uuid,
                                        @JsonProperty("id") String id,
                                        @JsonProperty("header") String header,
                                        @JsonProperty("sub_header") String subHeader,
                                        @JsonProperty("color") String color,
                                        @JsonProperty("image_url") String imageUrl,
                                        @JsonProperty("price") String price,
                                        @JsonProperty("include_tax") boolean includeTax,
                                        @JsonProperty("main_details") String mainDetails,
                                        @JsonProperty("secondary_details") String secondaryDetails,
                                        @JsonProperty("terms_str") String termsStr,
                                        @JsonProperty("terms_link") String termsLink) {
        super(uuid);
        this.id = id;
        this.header = header;
        this.subHeader = subHeader;
        this.color = color;
        this.imageUrl = imageUrl;
        this.price = price;
        this.includeTax = includeTax;
        this.mainDetails = mainDetails;
        this.secondaryDetails = secondaryDetails;
        this.termsStr = termsStr;
        this.termsLink = termsLink;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("header")
    public String getHeader() {
        return header;
    }

    @JsonProperty("sub_header")
    public String getSubHeader() {
        return subHeader;
    }

    @JsonProperty("color")
    public String getColor() {
        return color;
    }

    @JsonProperty("image_url")
    public String getImageUrl() {
        return imageUrl;
    }

    @JsonProperty("price")
    public String getPrice() {
        return price;
    }

    @JsonProperty("include_tax")
    public boolean isIncludeTax() {
        return includeTax;
    }

    @JsonProperty("main_details")
    public String getMainDetails() {
        return mainDetails;
    }

    @JsonProperty("secondary_details")
    public String getSecondaryDetails() {
        return secondaryDetails;
    }

    @JsonProperty("terms_str")
    public String getTermsStr() {
        return termsStr;
    }

    @JsonProperty("terms_link")
    public String getTermsLink() {
        return termsLink;
    }
}
