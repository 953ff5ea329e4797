/*
 * Carries a server reply holding a message string and the rider account, read from the message and
 * account keys. Any other key is skipped rather than failing deserialization.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.account.RiderAccountInfo;
import via.rider.infra.frontend.response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AutoRefillResponse extends BaseResponse {
    private String message;
    /**
     * The JSON key is account, not rider_account, and getRiderAccount writes it back under that
     * same key.
     */
    private RiderAccountInfo riderAccount;

    @JsonCreator
    public AutoRefillResponse(@JsonProperty("uuid") String uuid,
                              @JsonProperty("message") String message,
                              @JsonProperty("account") RiderAccountInfo riderAccount) {
        super(uuid);
        this.message = message;
        this.riderAccount = riderAccount;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("account")
    public RiderAccountInfo getRiderAccount() {
        return riderAccount;
    }
}
