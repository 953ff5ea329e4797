/*
 * Holds two display strings, a header and a sub-header, read from the spread_the_love_box_header
 * and spread_the_love_box_sub_header keys. The class formats nothing and only returns them.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EnjoyTheRideStringsResponse extends BaseResponse {
    /**
     * Either string is null when its own key is missing, independently of the other, so a screen
     * may get a header without a sub-header.
     */
    private String spreadTheLoveBoxHeader;
    private String spreadTheLoveBoxSubHeader;

    @JsonCreator
    public EnjoyTheRideStringsResponse(@JsonProperty("uuid") String uuid,
                                       @JsonProperty("spread_the_love_box_header") String spreadTheLoveBoxHeader,
                                       @JsonProperty("spread_the_love_box_sub_header") String spreadTheLoveBoxSubHeader) {
        super(uuid);
        this.spreadTheLoveBoxHeader = spreadTheLoveBoxHeader;
        this.spreadTheLoveBoxSubHeader = spreadTheLoveBoxSubHeader;
    }

    @JsonProperty("spread_the_love_box_header")
    public String getSpreadTheLoveBoxHeader() {
        return spreadTheLoveBoxHeader;
    }

    @JsonProperty("spread_the_love_box_sub_header")
    public String getSpreadTheLoveBoxSubHeader() {
        return spreadTheLoveBoxSubHeader;
    }
}
