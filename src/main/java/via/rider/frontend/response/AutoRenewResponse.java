/*
 * Wraps a server reply whose only payload is the rider account under the account key, plus the
 * uuid handed to the base response.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.account.RiderAccountInfo;
import via.rider.infra.frontend.response.BaseResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AutoRenewResponse extends BaseResponse {
    /**
     * Null if the reply omits the account key, because the constructor stores whatever Jackson
     * passes.
     */
    private RiderAccountInfo riderAccount;

    @JsonCreator
    public AutoRenewResponse(@JsonProperty("uuid") String uuid,
                             @JsonProperty("account") RiderAccountInfo riderAccount) {
        super(uuid);
        this.riderAccount = riderAccount;
    }

    @JsonProperty("account")
    public RiderAccountInfo getRiderAccount() {
        return riderAccount;
    }
}
