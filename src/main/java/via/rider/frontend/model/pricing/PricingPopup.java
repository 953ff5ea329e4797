package via.rider.frontend.model.pricing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The pricing popup of a pricing reply; the app reads none of its fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PricingPopup {
}
