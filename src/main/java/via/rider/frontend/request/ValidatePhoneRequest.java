/*
 * Checks a new phone number with the server. The number and its PhoneDetails go, with credentials,
 * city and client details, into a PhoneRequest body that getViaApi().checkNewPhoneValid sends.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.entity.rider.PhoneDetails;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.PhoneRequest;
import via.rider.frontend.response.PhoneValidateResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.checkNewPhoneValid}.
 */
public class ValidatePhoneRequest extends BaseRequest<PhoneValidateResponse, PhoneRequest> {

    public ValidatePhoneRequest(Credentials2 credentials,
                                Long cityId,
                                ClientDetails clientDetails,
                                String phone,
                                PhoneDetails phoneDetails,
                                ResponseListener<PhoneValidateResponse> listener,
                                ErrorListener errorListener) {
        // PhoneRequest wants client details ahead of the city id, so those two swap places here.
        // phone and phoneDetails keep their order, and neither is checked for null.
        super(new PhoneRequest(credentials, clientDetails, cityId, phone, phoneDetails), listener, errorListener);
    }

    @Override
    protected Call<PhoneValidateResponse> createCall() {
        return getViaApi().checkNewPhoneValid(getRequestBody());
    }
}
