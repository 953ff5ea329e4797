/*
 * Carries three phone strings exactly as received; nothing here parses them or checks that the
 * country code, full number and dialling code agree.
 */
package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The rider's phone number with its country: ISO country code, the full number and the country's
 * dialling code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PhoneDetails implements Serializable {
    private String isoCountryCode;
    /**
     * By its key this holds E.164 text, which writes a number as + followed by the country code
     * and subscriber number, with no spaces.
     */
    private String e164Format;
    private String countryPhoneCode;

    @JsonCreator
    public PhoneDetails(@JsonProperty("iso_country_code") String isoCountryCode,
                        @JsonProperty("e164_format") String e164Format,
                        @JsonProperty("country_phone_code") String countryPhoneCode) {
        this.isoCountryCode = isoCountryCode;
        this.e164Format = e164Format;
        this.countryPhoneCode = countryPhoneCode;
    }

    /**
     * The explicit key matters here: otherwise the getter's ISO capitalisation would give Jackson
     * a property name other than iso_country_code.
     */
    @JsonProperty("iso_country_code")
    public String getISOCountryCode() {
        return isoCountryCode;
    }

    @JsonProperty("e164_format")
    public String getE164Format() {
        return e164Format;
    }

    @JsonProperty("country_phone_code")
    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }
}
