/*
 * Reads the reply to a purchase: the request uuid goes to BaseResponse, while the account object
 * and a message string are kept here and read back through the getters. Either key missing from
 * the JSON leaves its field null, and unknown keys are ignored.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.account.RiderAccountInfo;
import via.rider.infra.frontend.response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MakePurchaseResponse extends BaseResponse {
    private RiderAccountInfo account;
    private String message;

    @JsonCreator
    public MakePurchaseResponse(@JsonProperty("uuid") String uuid,
                                @JsonProperty("account") RiderAccountInfo account,
                                @JsonProperty("message") String message) {
        super(uuid);
        this.account = account;
        this.message = message;
    }

    @JsonProperty("account")
    public RiderAccountInfo getAccount() {
        return account;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }
}
