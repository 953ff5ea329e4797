package via.rider.analytics.util;

import via.rider.analytics.events.LocationApisResponseEvent;

public class ParamValueMapper {

    /**
     * This function is used in order to map the route provider flag into LocationApisResponseEvent.MapsApiProvider
     *
     * @param useServerProxyAsProvider stating if we will use google route provider or ours
     * @return LocationApisResponseEvent.MapsApiProvider
     */
    public static LocationApisResponseEvent.MapsApiProvider toRouteProvider(boolean useServerProxyAsProvider) {
        // true maps to SERVER_PROXY and false maps to GOOGLE. There is no third outcome.
        return useServerProxyAsProvider ? LocationApisResponseEvent.MapsApiProvider.SERVER_PROXY :
                LocationApisResponseEvent.MapsApiProvider.GOOGLE;
    }

    /**
     * This function is used in order to map boolean into Yes/No values
     *
     * @param isYes boolean value we would like to map
     * @return Yes/No string respective to the boolean value
     */
    public static String toYesNo(boolean isYes) {
        // Returns exactly "Yes" or "No" with this capitalisation. Other events compare against
        // these same literal strings.
        return isYes ? "Yes" : "No";
    }
}
