/*
 * Keeps A/B testing variables in one preference file, using BaseRepository's typed getters and
 * setters with keys supplied by callers, plus a fixed skip-set-pickup flag. getABValuesMap gathers
 * the string values of the keys listed in AppConstants.abTestKeys.
 */
package via.rider.repository;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import via.rider.AppConstants;
import via.rider.infra.repository.BaseRepository;

public class ABTestingRepository extends BaseRepository {
    private static final String AB_TESTING_PREFS = "via.rider.repository.AB_TESTING_PREFS";
    private static final String SKIP_SET_PICKUP = "via.rider.repository.AB_TESTING_SKIP_SET_PICKUP";

    public ABTestingRepository(Context context) {
        super(context, AB_TESTING_PREFS);
    }

    /**
     * A key with no stored value returns an empty string rather than null.
     */
    public String getABStringVariable(String key) {
        return getString(key, "");
    }

    public Integer getABIntegerVariable(String key, Integer defaultValue) {
        return getInt(key, defaultValue);
    }

    public Map<String, String> getABValuesMap() {
        Map<String, String> map = new HashMap<>();
        for (String key : AppConstants.abTestKeys) {
            String abStringVariable = getABStringVariable(key);
            // Empty values and the literal "NA" are left out. Example: a="x", b="NA" and c unset
            // give {a=x}.
            if (!TextUtils.isEmpty(abStringVariable) && !abStringVariable.equals("NA")) {
                map.put(key, abStringVariable);
            }
        }
        // Returns null rather than an empty map when no key qualifies, so callers have to check
        // for null.
        return map.isEmpty() ? null : map;
    }

    public Boolean isSkipSetPickupEnabled() {
        return getBoolean(SKIP_SET_PICKUP, false);
    }

    public boolean isABBooleanEnabled(String key) {
        // This one key defaults to true when nothing is stored, and every other key defaults to
        // false.
        if ("show_promocode_in_signup".equals(key)) {
            return isABBooleanEnabled(key, true);
        }

        return isABBooleanEnabled(key, false);
    }

    public boolean isABBooleanEnabled(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public void setABBooleanVariable(String key, boolean value) {
        setBoolean(key, value);
    }

    public void setABStringVariable(String key, String value) {
        setString(key, value);
    }

    public void setABIntegerVariable(String key, Integer value) {
        setInt(key, value);
    }

    public void setSkipSetPickupEnabled(boolean skip) {
        setBoolean(SKIP_SET_PICKUP, skip);
    }
}
