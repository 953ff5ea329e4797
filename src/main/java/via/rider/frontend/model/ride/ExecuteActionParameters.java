/*
 * Holds the three possible targets of a support issue's action button: a driver phone number, a
 * support email and a URL. Jackson reads them from snake_case keys, and a reply may carry only
 * some of them, leaving the rest null.
 */
package via.rider.frontend.model.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Where the action button of a support issue leads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExecuteActionParameters implements Serializable {
    /**
     * None of these is format-checked here, so each arrives exactly as the server wrote it.
     */
    private String driverPhoneNumber;
    private String supportEmail;
    private String url;

    @JsonCreator
    public ExecuteActionParameters(@JsonProperty("driver_phone_number") String driverPhoneNumber,
                                   @JsonProperty("support_email") String supportEmail,
                                   @JsonProperty("url") String url) {
        this.driverPhoneNumber = driverPhoneNumber;
        this.supportEmail = supportEmail;
        this.url = url;
    }

    @JsonProperty("driver_phone_number")
    public String getDriverPhoneNumber() {
        return driverPhoneNumber;
    }

    @JsonProperty("support_email")
    public String getSupportEmail() {
        return supportEmail;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }
}
