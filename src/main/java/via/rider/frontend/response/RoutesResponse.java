/*
 * Holds route results and their status. The constructor stores the "routes" list and "status" as
 * received, and the getters serialize them under the same keys.
 */
package via.rider.frontend.response;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.infra.frontend.response.BaseResponse;
import via.rider.frontend.model.route.DirectionsRoute;
import via.rider.frontend.model.route.RouteStatus;

public class RoutesResponse extends BaseResponse {
    private RouteStatus mStatus;
    private List<DirectionsRoute> mRoutes;

    @JsonCreator
    public RoutesResponse(@JsonProperty("uuid") String uuid,
                          @JsonProperty("status") RouteStatus status,
                          @JsonProperty("routes") List<DirectionsRoute> routes) {
        super(uuid);

        mStatus = status;
        mRoutes = routes;
    }

    @JsonProperty("routes")
    public List<DirectionsRoute> getRoutes() {
        return mRoutes;
    }

    @JsonProperty("status")
    @Nullable
    public RouteStatus getStatus() {
        return mStatus;
    }
}
