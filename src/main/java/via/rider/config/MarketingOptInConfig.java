/*
 * Holds the marketing opt-in and signup settings that Jackson binds from JSON. Values enter only
 * through the annotated constructor into final fields. The getters are annotated with the same
 * keys, so serializing an instance reproduces the input names.
 */
package via.rider.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class MarketingOptInConfig implements Serializable {

  private final boolean shouldShowMarketingOptIn;
  /**
   * Boxed on purpose of type, so an absent key leaves null rather than false, and callers can tell
   * a missing value from an explicit false.
   */
  private final Boolean defaultStateMarketingOptIn;
  private final Boolean mIsOptOutCheckbox;
  private final boolean mIsAdminSignup;
  private final boolean mAutomaticCustomLogin;
  /**
   * The list is stored exactly as passed, without a copy, and is null when the key is absent.
   */
  private final List<String> mIntegrationTypes;

  /**
   * Primitive booleans default to false when their key is missing. The two Boolean parameters
   * instead stay null in that case.
   */
  @JsonCreator
  public MarketingOptInConfig(@JsonProperty("should_show_marketing_checkbox") boolean shouldShowMarketingOptIn,
                              @JsonProperty("is_marketing_checkbox_checked") Boolean defaultStateMarketingOptIn,
                              @JsonProperty("is_marketing_checkbox_opt_out") Boolean isOptOutCheckbox,
                              @JsonProperty("is_admin_signup") boolean isAdminSignup,
                              @JsonProperty("automatic_custom_login") boolean automaticCustomLogin,
                              @JsonProperty("integration_types") List<String> integrationTypes) {
    this.shouldShowMarketingOptIn = shouldShowMarketingOptIn;
    this.defaultStateMarketingOptIn = defaultStateMarketingOptIn;
    this.mIsOptOutCheckbox = isOptOutCheckbox;
    this.mIsAdminSignup = isAdminSignup;
    this.mAutomaticCustomLogin = automaticCustomLogin;
    this.mIntegrationTypes = integrationTypes;
  }

  @JsonProperty("is_marketing_checkbox_checked")
  public Boolean defaultStateMarketingOptIn() {
    return defaultStateMarketingOptIn;
  }

  @JsonProperty("integration_types")
  public List<String> getIntegrationTypes() {
    return mIntegrationTypes;
  }

  @JsonProperty("is_admin_signup")
  public boolean isAdminSignup() {
    return mIsAdminSignup;
  }

  @JsonProperty("automatic_custom_login")
  public boolean isAutomaticCustomLogin() {
    return mAutomaticCustomLogin;
  }

  /**
   * Returns the boxed value. Unboxing it into a boolean throws a NullPointerException when the key
   * was absent.
   */
  @JsonProperty("is_marketing_checkbox_opt_out")
  public Boolean isMarketingOptOut() {
    return mIsOptOutCheckbox;
  }

  @JsonProperty("should_show_marketing_checkbox")
  public boolean shouldShowMarketingOptIn() {
    return shouldShowMarketingOptIn;
  }
}
