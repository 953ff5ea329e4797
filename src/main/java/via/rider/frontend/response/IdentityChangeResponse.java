/*
 * Returns the credentials that replace the current identity, read from "new_identity", together
 * with a message. Both are stored as given and written back under the same keys.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;
import via.rider.frontend.entity.auth.Credentials;

public class IdentityChangeResponse extends BaseResponse {

    /**
     * Neither field is final, but nothing in the class changes them after construction.
     */
    private Credentials newIdentity;
    private String message;

    @JsonCreator
    public IdentityChangeResponse(@JsonProperty("uuid") String uuid,
                                  @JsonProperty("new_identity") Credentials newIdentity,
                                  @JsonProperty("message") String message) {
        super(uuid);
        this.newIdentity = newIdentity;
        this.message = message;
    }

    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("new_identity")
    public Credentials getNewIdentity() {
        return newIdentity;
    }
}
