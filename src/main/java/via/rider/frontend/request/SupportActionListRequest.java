/*
 * Builds a BasicApiRequest body from the caller's credentials, client details, city, API version
 * and ride id. It hands that body and both listeners to BaseRequest, and createCall turns the body
 * into the support-actions Retrofit call on getViaApi().
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request.v1.BasicApiRequest;
import via.rider.frontend.response.ActionsResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getSupportActionsList}.
 */
public class SupportActionListRequest extends BaseRequest<ActionsResponse, BasicApiRequest> {

    public SupportActionListRequest(Credentials2 credentials,
                                    Long cityId,
                                    ClientDetails clientDetails,
                                    String apiVersion,
                                    Long rideId,
                                    ResponseListener<ActionsResponse> listener,
                                    ErrorListener errorListener) {
        // BasicApiRequest takes client details before the city id, which is the reverse of this
        // constructor's parameter order, so the two arguments are swapped here.
        super(new BasicApiRequest(credentials, clientDetails, cityId, apiVersion, rideId), listener, errorListener);
    }

    @Override
    protected Call<ActionsResponse> createCall() {
        return getViaApi().getSupportActionsList(getRequestBody());
    }
}
