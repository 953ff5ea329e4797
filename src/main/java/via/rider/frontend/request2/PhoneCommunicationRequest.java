/*
 * Carries a phone number, its country code and a chosen CommunicationMethod alongside the
 * credentials, city id and client details kept by CityRequest2. Jackson reads and writes the three
 * extra values under phone, country_code and way_of_communication; phone and country code stay
 * separate strings and are neither combined nor checked here.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.entity.verification.CommunicationMethod;

public class PhoneCommunicationRequest extends CityRequest2 {

    private String mPhone;
    private String mCountryCode;
    private CommunicationMethod mWayOfCommunication;

    /**
     * City id comes last here while CityRequest2 receives it second; none of the six values is
     * checked before being stored, so any may be null.
     */
    @JsonCreator
    public PhoneCommunicationRequest(@JsonProperty("whos_asking") Credentials2 creds,
                                     @JsonProperty("client_details") ClientDetails clientDetails,
                                     @JsonProperty("phone") String phone,
                                     @JsonProperty("country_code") String countryCode,
                                     @JsonProperty("way_of_communication") CommunicationMethod wayOfCommunication,
                                     @JsonProperty("city_id") Long cityId) {
        super(creds, cityId, clientDetails);
        mPhone = phone;
        mCountryCode = countryCode;
        mWayOfCommunication = wayOfCommunication;
    }

    @JsonProperty("country_code")
    public String getCountryCode() {
        return mCountryCode;
    }

    @JsonProperty("phone")
    public String getPhone() {
        return mPhone;
    }

    @JsonProperty("way_of_communication")
    public CommunicationMethod getWayOfCommunication() {
        return mWayOfCommunication;
    }
}
