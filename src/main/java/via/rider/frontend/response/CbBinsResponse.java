/*
 * Holds a list of strings read from the cb_bins key of a server reply and returns it unchanged.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Card number prefixes of commuter-benefit cards.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CbBinsResponse extends BaseResponse {
    private List<String> cBBins;

    @JsonCreator
    public CbBinsResponse(@JsonProperty("uuid") String uuid,
                          @JsonProperty("cb_bins") List<String> cBBins) {
        super(uuid);
        this.cBBins = cBBins;
    }

    /**
     * The key stays cb_bins on both read and write, even though the getter name differs from the
     * field name.
     */
    @JsonProperty("cb_bins")
    public List<String> getCBBins() {
        return cBBins;
    }
}
