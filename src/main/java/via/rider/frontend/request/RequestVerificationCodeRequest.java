/*
 * Starts phone verification. The phone number, country code and chosen CommunicationMethod go with
 * the credentials, city and client details into a PhoneCommunicationRequest, which createCall
 * sends to startVerification. The reply arrives as a VerificationResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.entity.verification.CommunicationMethod;
import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.PhoneCommunicationRequest;
import via.rider.frontend.response.VerificationResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.startVerification}.
 */
public class RequestVerificationCodeRequest extends BaseRequest<VerificationResponse, PhoneCommunicationRequest> {

    /**
     * The body takes clientDetails second and cityId last, unlike this constructor. phone and
     * countryCode are both String, so swapping them would still compile.
     */
    public RequestVerificationCodeRequest(Credentials2 credentials,
                                          String phone,
                                          String countryCode,
                                          CommunicationMethod communicationMethod,
                                          Long cityId,
                                          ClientDetails clientDetails,
                                          ResponseListener<VerificationResponse> listener,
                                          ErrorListener errorListener) {
        super(new PhoneCommunicationRequest(credentials, clientDetails, phone, countryCode, communicationMethod, cityId), listener, errorListener);
    }

    /**
     * Makes a new Retrofit Call from getRequestBody() on each invocation.
     */
    @Override
    protected Call<VerificationResponse> createCall() {
        return getViaApi().startVerification(getRequestBody());
    }
}
