/*
 * Holds destination rules that Jackson reads from JSON: a map from integer keys to
 * PolygonPermissions under "polygon_settings" and an error text under "destination_blocked_error".
 * The annotated getters write both back under the same keys.
 */
package via.rider.frontend.geo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class DestinationRestrictions {

    /**
     * Jackson turns each JSON object key into an Integer, so a non-numeric key fails
     * deserialization. The map stays null if the property is absent.
     */
    private Map<Integer, PolygonPermissions> mPolygonPermissionsMap;

    private String mDestinationBlockedErrorMessage;

    @JsonCreator
    public DestinationRestrictions(@JsonProperty("polygon_settings") Map<Integer, PolygonPermissions> polygonPermissionsMap,
                                   @JsonProperty("destination_blocked_error") String destinationBlockedErrorMessage) {
        mPolygonPermissionsMap = polygonPermissionsMap;
        mDestinationBlockedErrorMessage = destinationBlockedErrorMessage;
    }

    @JsonProperty("destination_blocked_error")
    public String getDestinationBlockedErrorMessage() {
        return mDestinationBlockedErrorMessage;
    }

    @JsonProperty("polygon_settings")
    public Map<Integer, PolygonPermissions> getPolygonPermissionsMap() {
        return mPolygonPermissionsMap;
    }
}
