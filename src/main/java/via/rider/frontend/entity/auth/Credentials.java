/*
 * Adds only a Jackson creator to Credentials2, so stored JSON with user_type, id and auth_token
 * rebuilds an object that the superclass holds.
 */
package via.rider.frontend.entity.auth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.auth.UserType;

/**
 * Stored rider credentials; usable wherever a request asks for Credentials2.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Credentials extends Credentials2 {
    /**
     * Jackson calls this with the three named JSON fields. The class annotation skips unknown
     * fields, and absent fields arrive as null by default.
     */
    @JsonCreator
    public Credentials(@JsonProperty("user_type") UserType userType,
                       @JsonProperty("id") Long id,
                       @JsonProperty("auth_token") String authToken) {
        super(userType, id, authToken);
    }
}
