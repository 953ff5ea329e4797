/*
 * Carries a phone number, country code and verification code alongside the credentials, city id
 * and client details kept by CityRequest2, written under phone, country_code and
 * verification_code. The three strings are stored as given, with no format or length checks here.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class VerificationCodeRequest extends CityRequest2 {

    private String mPhone;
    private String mCountryCode;
    private String mVerificationCode;

    /**
     * City id comes last here while CityRequest2 receives it second; Jackson binds by key, so only
     * direct callers depend on the order.
     */
    @JsonCreator
    public VerificationCodeRequest(@JsonProperty("whos_asking") Credentials2 creds,
                                   @JsonProperty("client_details") ClientDetails clientDetails,
                                   @JsonProperty("phone") String phone,
                                   @JsonProperty("country_code") String countryCode,
                                   @JsonProperty("verification_code") String verificationCode,
                                   @JsonProperty("city_id") Long cityId) {
        super(creds, cityId, clientDetails);
        mPhone = phone;
        mCountryCode = countryCode;
        mVerificationCode = verificationCode;
    }

    @JsonProperty("country_code")
    public String getCountryCode() {
        return mCountryCode;
    }
    @JsonProperty("phone")
    public String getPhone() {
        return mPhone;
    }

    /**
     * Returns the stored verification code, which Jackson writes under verification_code; no other
     * getter exposes it.
     */
    @JsonProperty("verification_code")
    public String getWayOfCommunication() {
        return mVerificationCode;
    }
}
