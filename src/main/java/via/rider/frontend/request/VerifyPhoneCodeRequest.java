/*
 * Submits a verification code for a phone number. The number, its country code and the code go
 * with credentials, city and client details into a VerificationCodeRequest body, from which
 * getViaApi().checkVerification builds the call.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.request2.VerificationCodeRequest;
import via.rider.frontend.response.VerificationResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Sends {@code ViaApi.checkVerification}.
 */
public class VerifyPhoneCodeRequest extends BaseRequest<VerificationResponse, VerificationCodeRequest> {

    public VerifyPhoneCodeRequest(Credentials2 credentials,
                                  String phone,
                                  String countryCode,
                                  String verificationCode,
                                  Long cityId,
                                  ClientDetails clientDetails,
                                  ResponseListener<VerificationResponse> listener,
                                  ErrorListener errorListener) {
        // VerificationCodeRequest takes client details second and the city id last, while this
        // constructor takes the city after the three strings. All three strings are passed as
        // given, with no trimming or null check.
        super(new VerificationCodeRequest(credentials, clientDetails, phone, countryCode, verificationCode, cityId), listener, errorListener);
    }

    @Override
    protected Call<VerificationResponse> createCall() {
        return getViaApi().checkVerification(getRequestBody());
    }
}
