/*
 * Submits a promo code for a city, sent with the CityRequest2 credentials and client details.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.auth.Credentials2;
import via.rider.frontend.model.client.ClientDetails;

public class PromoCodeRequest extends CityRequest2 {

    private String promoCode;
    /**
     * Fixed to true and not taken from the constructor, so every request written out reports
     * wav_multi_city_support as true.
     */
    private final boolean mSupportWavMulticity = true;

    @JsonCreator
    public PromoCodeRequest(@JsonProperty("whos_asking") Credentials2 whosAsking,
                            @JsonProperty("city_id") Long cityId,
                            @JsonProperty("promo_code") String promoCode,
                            @JsonProperty("client_details") ClientDetails clientDetails) {
        super(whosAsking, cityId, clientDetails);
        this.promoCode = promoCode;
    }

    /**
     * Written under promo_code, matching the key the constructor reads.
     */
    @JsonProperty("promo_code")
    public String getPromoCode() {
        return promoCode;
    }

    @JsonProperty("wav_multi_city_support")
    public boolean isSupportWavMulticity() {
        return mSupportWavMulticity;
    }

}
