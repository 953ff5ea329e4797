/*
 * Carries an app-configuration query: environment, city id, stage and current locale, plus client
 * details handed to BaseRequest2. Jackson builds it through the annotated constructor and writes
 * it back through the getters, which use the same JSON keys, so a request keeps its keys on a
 * round trip. Unlike the CityRequest2 types, it takes no whos_asking credentials.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.model.client.ClientDetails;

public class AppConfigRequest extends BaseRequest2 {

    private String mEnv;
    /**
     * Boxed Long, so a missing city_id stays null instead of becoming 0.
     */
    private Long mCityId;
    private String mStage;
    private String mCurrentLocale;

    @JsonCreator
    public AppConfigRequest(@JsonProperty("client_details") ClientDetails clientDetails,
                            @JsonProperty("env") String env,
                            @JsonProperty("city_id") Long cityId,
                            @JsonProperty("stage") String stage,
                            @JsonProperty("current_locale") String currentLocale) {
        super(clientDetails);
        mEnv = env;
        mCityId = cityId;
        mStage = stage;
        mCurrentLocale = currentLocale;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return mCityId;
    }

    @JsonProperty("current_locale")
    public String getCurrentLocale() {
        return mCurrentLocale;
    }

    @JsonProperty("env")
    public String getEnv() {
        return mEnv;
    }

    @JsonProperty("stage")
    public String getStage() {
        return mStage;
    }
}
