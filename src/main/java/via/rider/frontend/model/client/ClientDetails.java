/*
 * Wraps the client's info and status in one object serialised as "client_info" and
 * "client_status". Unlike its neighbours it has no @JsonIgnoreProperties, so whether an unknown
 * key fails deserialisation depends on the ObjectMapper's settings.
 */
package via.rider.frontend.model.client;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.clientdetails.ClientInfo;
import via.rider.frontend.entity.clientdetails.ClientStatus;

/**
 * Client info and status sent as "client_details" with requests.
 */
public class ClientDetails {
    private ClientInfo clientInfo;
    private ClientStatus clientStatus;

    @JsonCreator
    public ClientDetails(@JsonProperty("client_info") ClientInfo clientInfo,
                         @JsonProperty("client_status") ClientStatus clientStatus) {
        this.clientInfo = clientInfo;
        this.clientStatus = clientStatus;
    }

    @JsonProperty("client_info")
    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    @JsonProperty("client_status")
    public ClientStatus getClientStatus() {
        return clientStatus;
    }
}
