/*
 * Requests the getCommuterBenefits data of a city, typed as CbBinsResponse. The constructor builds
 * a plain CityRequest2 from credentials, city and client details, and createCall hands that body
 * to the API method.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.CityRequest2;
import via.rider.frontend.response.CbBinsResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getCommuterBenefits}.
 */
public class FetchCbBinsRequest extends BaseRequest<CbBinsResponse, CityRequest2> {

    /**
     * Takes no ride or payment data. The body carries only the common credentials, city and client
     * details.
     */
    public FetchCbBinsRequest(Credentials2 credentials,
                              Long cityId,
                              ClientDetails clientDetails,
                              ResponseListener<CbBinsResponse> listener,
                              ErrorListener errorListener) {
        super(new CityRequest2(credentials, cityId, clientDetails), listener, errorListener);
    }

    /**
     * The Call is created from the stored body and is not sent here.
     */
    @Override
    protected Call<CbBinsResponse> createCall() {
        return getViaApi().getCommuterBenefits(getRequestBody());
    }
}
