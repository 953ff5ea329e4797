/*
 * Sends a phone number as a plain string together with a PhoneDetails object, scoped to a city
 * through CityRequest2. Jackson reads both through the creator constructor and writes them back
 * under phone and phone_details.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;
import via.rider.frontend.entity.rider.PhoneDetails;

public class PhoneRequest extends CityRequest2 {

    private String mPhone;
    private PhoneDetails mPhoneDetails;

    @JsonCreator
    public PhoneRequest(@JsonProperty("whos_asking") Credentials2 whosAsking,
                        @JsonProperty("client_details") ClientDetails clientDetails,
                        @JsonProperty("city_id") Long cityId,
                        @JsonProperty("phone") String phone,
                        @JsonProperty("phone_details") PhoneDetails phoneDetails) {
        // The parent constructor takes the city id before client details, the reverse of this
        // constructor's own parameter order.
        super(whosAsking, cityId, clientDetails);
        mPhone = phone;
        mPhoneDetails = phoneDetails;
    }

    @JsonProperty("phone")
    public String getPhone() {
        return this.mPhone;
    }

    @JsonProperty("phone_details")
    public PhoneDetails getPhoneDetails() {
        return this.mPhoneDetails;
    }

}
