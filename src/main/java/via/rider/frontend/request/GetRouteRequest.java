/*
 * Fetches a route by its identifier through getRoute. The constructor builds a RouteDetailsRequest
 * from credentials, city, the route identifier and client details, in that order. createCall sends
 * it, typing the reply as RouteResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.RouteDetailsRequest;
import via.rider.frontend.response.RouteResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getRoute}.
 */
public class GetRouteRequest extends BaseRequest<RouteResponse, RouteDetailsRequest> {

    /**
     * routeIdentifier is a String passed through unchanged. A null or empty value is not rejected
     * here.
     */
    public GetRouteRequest(Credentials2 credentials,
                           Long cityId,
                           String routeIdentifier,
                           ClientDetails clientDetails,
                           ResponseListener<RouteResponse> listener,
                           ErrorListener errorListener) {
        super(new RouteDetailsRequest(credentials, cityId, routeIdentifier, clientDetails), listener, errorListener);
    }

    /**
     * Returns the Call without sending it.
     */
    @Override
    protected Call<RouteResponse> createCall() {
        return getViaApi().getRoute(getRequestBody());
    }
}
