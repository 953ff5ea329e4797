/*
 * Fetches the details of one support action on a ride. The API version string, ride id and action
 * id go with the credentials, client details and city into a v1 ConfirmActionRequest. createCall
 * sends it to getSupportActionDetails, and the reply arrives as a RideSummaryResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request.v1.ConfirmActionRequest;
import via.rider.frontend.response.RideSummaryResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getSupportActionDetails}.
 */
public class SupportActionDetailsRequest extends BaseRequest<RideSummaryResponse, ConfirmActionRequest> {

    /**
     * The body takes clientDetails before cityId, the reverse of this constructor. apiVersion and
     * actionId are both String, so swapping them would still compile.
     */
    public SupportActionDetailsRequest(Credentials2 credentials,
                                       Long cityId,
                                       ClientDetails clientDetails,
                                       String apiVersion,
                                       Long rideId,
                                       String actionId,
                                       ResponseListener<RideSummaryResponse> listener,
                                       ErrorListener errorListener) {
        super(new ConfirmActionRequest(credentials, clientDetails, cityId, apiVersion, rideId, actionId), listener, errorListener);
    }

    /**
     * Builds a fresh Retrofit Call from getRequestBody() on each invocation.
     */
    @Override
    protected Call<RideSummaryResponse> createCall() {
        return getViaApi().getSupportActionDetails(getRequestBody());
    }
}
