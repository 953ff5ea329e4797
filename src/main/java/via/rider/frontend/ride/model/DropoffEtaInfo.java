/*
 * Holds drop-off ETA texts and one flag from JSON, set once in the constructor and written back
 * under the same keys.
 */
package via.rider.frontend.ride.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class DropoffEtaInfo implements Serializable {

  private final List<DoEtaText> doEtaTexts;
  private final Boolean isDoEtaPredicatedByAlgo;

  @JsonCreator
  public DropoffEtaInfo(@JsonProperty("dropoff_eta_texts") List<DoEtaText> doEtaTexts,
                        @JsonProperty("is_do_eta_predicted_by_algo") Boolean isDoEtaPredicatedByAlgo) {
    this.doEtaTexts = doEtaTexts;
    this.isDoEtaPredicatedByAlgo = isDoEtaPredicatedByAlgo;
  }

  @JsonProperty("dropoff_eta_texts")
  public List<DoEtaText> getDoEtaTexts() {
    return doEtaTexts;
  }

  /**
   * Jackson does not auto-detect an is-getter that returns a Boolean wrapper, so the annotation
   * exposes it; null means the flag was absent.
   */
  @JsonProperty("is_do_eta_predicted_by_algo")
  public Boolean isDoEtaPredicatedByAlgo() {
    return isDoEtaPredicatedByAlgo;
  }
}
