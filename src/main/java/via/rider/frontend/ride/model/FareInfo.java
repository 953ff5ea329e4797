/*
 * Pairs a currency string with a meter string exactly as received in JSON, immutable after
 * construction, and writes both back under the same keys.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class FareInfo implements Serializable {

    private final String currency;
    /**
     * The meter is kept as text; no numeric parsing happens here.
     */
    private final String meter;

    @JsonCreator
    public FareInfo(@JsonProperty("currency") String currency,
                    @JsonProperty("meter") String meter) {

        this.currency = currency;
        this.meter = meter;
    }

    @JsonProperty("currency")
    public String getCurrency() {
        return currency;
    }

    @JsonProperty("meter")
    public String getMeter() {
        return meter;
    }
}
