/*
 * Wraps the fare breakdown the server returns for a ride request, read from pricing_breakdown
 * together with the request uuid.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.ride.model.FareBreakdown;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Frontend response to get the pricing breakdown for ride request.
 */
public class PricingBreakdownResponse extends BaseResponse {

    /**
     * Final and set once in the constructor. Null if the reply had no pricing_breakdown. The
     * breakdown is passed through without any computation here.
     */
    private final FareBreakdown mPricingBreakdown;

    @JsonCreator
    public PricingBreakdownResponse(
            @JsonProperty("uuid") String requestUuid,
            @JsonProperty("pricing_breakdown") FareBreakdown pricingBreakdown) {

        super(requestUuid);
        mPricingBreakdown = pricingBreakdown;
    }

    @JsonProperty("pricing_breakdown")
    public FareBreakdown getPricingBreakdown() {
        return mPricingBreakdown;
    }
}
