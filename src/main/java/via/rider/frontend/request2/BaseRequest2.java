/*
 * Abstract root of the request payloads: it holds optional client details and adds a
 * rider_service_flag taken from the current account each time it is serialized. Its toString
 * renders the whole object as JSON, including the getters of any subclass, so logging a request
 * shows its JSON form.
 */
package via.rider.frontend.request2;

import android.util.Log;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import via.rider.ViaRiderApplication;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.response.AccountResponse;
import via.rider.infra.frontend.IBaseReq;

public abstract class BaseRequest2 implements IBaseReq {
    /**
     * NON_NULL on both field and getter, so subclasses that pass null here produce JSON with no
     * client_details key at all.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("client_details")
    private ClientDetails mClientDetails;

    @JsonCreator
    public BaseRequest2(@JsonProperty("client_details") ClientDetails clientDetails) {
        this.mClientDetails = clientDetails;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("client_details")
    public ClientDetails getClientDetails() {
        return mClientDetails;
    }

    /**
     * Read fresh from the application's account manager on every call, so the flag follows
     * whichever account is loaded when serialization runs; with no account it is 0.
     */
    @JsonProperty("rider_service_flag")
    public int getServiceType() {
        AccountResponse account = ViaRiderApplication.getInstance().getAccountManager().getAccount();
        return account != null ? account.getServerProvider() : 0;
    }

    @Override
    @NonNull
    public String toString() {
        String asString;
        try {
            // A new ObjectMapper on each call; on a serialization failure the error is logged and
            // an empty string is returned instead of throwing.
            asString = new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            asString = "";
            Log.e("BaseReq", "toString() error: ", e);
        }
        return asString;
    }
}
