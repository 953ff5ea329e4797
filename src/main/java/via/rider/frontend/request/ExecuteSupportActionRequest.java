/*
 * Starts a support action on a ride. The constructor builds a StartActionRequest from the ride id,
 * the action id, an API version string and the usual credentials, city and client details.
 * createCall sends that body through executeSupportAction and types the reply as
 * ExecuteSupportActionResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request.v1.StartActionRequest;
import via.rider.frontend.response.ExecuteSupportActionResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.executeSupportAction}.
 */
public class ExecuteSupportActionRequest extends BaseRequest<ExecuteSupportActionResponse, StartActionRequest> {

    /**
     * The body takes clientDetails before cityId, the reverse of this constructor's order, so the
     * two are swapped when passed on. Keep that swap in mind when adding or moving parameters.
     */
    public ExecuteSupportActionRequest(Credentials2 credentials,
                                       Long cityId,
                                       ClientDetails clientDetails,
                                       String apiVersion,
                                       Long rideId,
                                       String actionId,
                                       ResponseListener<ExecuteSupportActionResponse> listener,
                                       ErrorListener errorListener) {
        super(new StartActionRequest(credentials, clientDetails, cityId, apiVersion, rideId, actionId), listener, errorListener);
    }

    /**
     * Builds the Call from the stored body without sending it.
     */
    @Override
    protected Call<ExecuteSupportActionResponse> createCall() {
        return getViaApi().executeSupportAction(getRequestBody());
    }
}
