/*
 * Fetches personal meter info for one rider. The rider id, credentials, client details and city go
 * into a RiderRequest body, which createCall hands to getPersonalMeterInfo.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.RiderRequest;
import via.rider.frontend.response.PersonalMeterInfoResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.getPersonalMeterInfo}.
 */
public class PersonalMeterInfoRequest extends BaseRequest<PersonalMeterInfoResponse, RiderRequest> {

    /**
     * riderId and cityId are both Long, with riderId first and cityId last in both lists, so a
     * swap would compile unnoticed.
     */
    public PersonalMeterInfoRequest(Long riderId,
                                    Credentials2 credentials,
                                    ClientDetails clientDetails,
                                    Long cityId,
                                    ResponseListener<PersonalMeterInfoResponse> listener,
                                    ErrorListener errorListener) {
        super(new RiderRequest(riderId, credentials, clientDetails, cityId), listener, errorListener);
    }

    /**
     * Returns a new Retrofit Call each time, built from getRequestBody().
     */
    @Override
    protected Call<PersonalMeterInfoResponse> createCall() {
        return getViaApi().getPersonalMeterInfo(getRequestBody());
    }
}
