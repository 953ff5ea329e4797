/*
 * Reads a single string under masked_phone, plus the request uuid handed to BaseResponse; if the
 * key is absent getMaskedPhone returns null, and any other key is skipped.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * The masked number to call the driver on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MaskedPhoneResponse extends BaseResponse {
    private String maskedPhone;

    @JsonCreator
    public MaskedPhoneResponse(@JsonProperty("uuid") String uuid,
                               @JsonProperty("masked_phone") String maskedPhone) {
        super(uuid);
        this.maskedPhone = maskedPhone;
    }

    @JsonProperty("masked_phone")
    public String getMaskedPhone() {
        return maskedPhone;
    }
}
