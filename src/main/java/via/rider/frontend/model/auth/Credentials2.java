/*
 * Identifies the caller to the server by account type, numeric id and auth token, mapped to
 * "user_type", "id" and "auth_token" and fixed after construction.
 */
package via.rider.frontend.model.auth;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Who is asking: the rider id and auth token sent as "whos_asking" with most requests.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Credentials2 {
    /**
     * UserType's only constant is RIDER; the field is null when "user_type" is absent.
     */
    private UserType userType;
    private Long id;
    /**
     * The getter serialises this token as "auth_token" wherever these credentials are embedded in
     * a request.
     */
    private String authToken;

    @JsonCreator
    public Credentials2(@JsonProperty("user_type") UserType userType,
                        @JsonProperty("id") Long id,
                        @JsonProperty("auth_token") String authToken) {
        this.userType = userType;
        this.id = id;
        this.authToken = authToken;
    }

    @JsonProperty("user_type")
    public UserType getUserType() {
        return userType;
    }

    @JsonProperty("id")
    public Long getId() {
        return id;
    }

    @JsonProperty("auth_token")
    public String getAuthToken() {
        return authToken;
    }
}
