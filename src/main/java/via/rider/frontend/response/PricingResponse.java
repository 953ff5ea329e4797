/*
 * Carries pricing data: a pricing scheme, a popup, a pricing type string and a currency, all
 * filled once by the @JsonCreator constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;
import via.rider.frontend.model.pricing.PricingPopup;
import via.rider.frontend.model.pricing.PricingScheme;

public class PricingResponse extends BaseResponse {
    private PricingScheme mScheme;
    private PricingPopup mPopup;
    /**
     * Pricing type and currency are plain strings with no check on their values here, so callers
     * get exactly what the JSON held.
     */
    private String mPricingType;
    private String mCurrency;

    /**
     * pricingType is bound to "pricing_type" and currency is bound to "currency", the name
     * under which getCurrency is serialized.
     */
    @JsonCreator
    public PricingResponse(@JsonProperty("uuid") String uuid,
                           @JsonProperty("pricing_scheme") PricingScheme scheme,
                           @JsonProperty("pricing_popup") PricingPopup popup,
                           @JsonProperty("pricing_type") String pricingType,
                           @JsonProperty("currency") String currency) {
        super(uuid);
        mScheme = scheme;
        mPopup = popup;
        mPricingType = pricingType;
        mCurrency = currency;
    }

    /**
     * No key is fixed by annotation here, so renaming this method would also rename its serialized
     * key. The output would then no longer match the constructor's "currency" parameter.
     */
    public String getCurrency() {
        return mCurrency;
    }

    @JsonProperty("pricing_popup")
    public PricingPopup getPopup() {
        return mPopup;
    }

    @JsonProperty("pricing_type")
    public String getPricingType() {
        return mPricingType;
    }

    @JsonProperty("pricing_scheme")
    public PricingScheme getScheme() {
        return mScheme;
    }
}
