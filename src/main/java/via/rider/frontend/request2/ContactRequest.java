/*
 * Sends an email address and a phone number with a city id and client details. Unlike the city
 * requests, it extends BaseRequest2 directly and so carries no whos_asking credentials. All four
 * values come in through the annotated constructor.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.client.ClientDetails;

public class ContactRequest extends BaseRequest2
{
    private final String email;
    private final String phone;
    private Long cityId;

    @JsonCreator
    public ContactRequest(@JsonProperty("email") String email,
                          @JsonProperty("phone") String phone,
                          @JsonProperty("client_details") ClientDetails clientDetails,
                          @JsonProperty("city_id") Long cityId
                          )
    {
        super(clientDetails);
        this.email = email;
        this.phone = phone;
        this.cityId = cityId;
    }

    /**
     * No NON_NULL rule is set on any of these properties, so a null email, phone or city id is not
     * dropped here.
     */
    @JsonProperty("city_id")
    public Long getCityId()
    {
        return cityId;
    }

    @JsonProperty("email")
    public String getEmail()
    {
        return email;
    }

    @JsonProperty("phone")
    public String getPhone()
    {
        return phone;
    }
}
