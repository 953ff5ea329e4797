package via.rider.activities.multileg

import androidx.lifecycle.LiveData
import via.rider.frontend.entity.auth.Credentials
import via.rider.frontend.model.client.ClientDetails
import via.rider.frontend.request.MultilegRouteRequest
import via.rider.frontend.response.MultilegProposalResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder
import via.rider.infra.frontend.repository.core.Resource

/**
 * Fetches one multileg route proposal; every argument is passed through unchanged, nulls included.
 */
class MultilegRouteSource {

    fun fetchRoute(credentials: Credentials?, routeId: Long?, clientDetails: ClientDetails?, legId: String?): LiveData<Resource<MultilegProposalResponse>> {
        // A new resource is built on every call, so each call issues its own request and returns
        // its own LiveData. NetworkBoundResource sends the request from its own constructor, before
        // a subclass's properties are set, so the resource reads the arguments captured here.
        return object : NetworkBoundResource<MultilegProposalResponse>() {

            override val networkBinder: NetworkResourceBinder<MultilegProposalResponse>
                get() = object : NetworkResourceBinder<MultilegProposalResponse> {

                    override fun createCall(): BaseRequest<MultilegProposalResponse, *> {
                        return MultilegRouteRequest(credentials, routeId, clientDetails, legId)
                    }
                }
        }.asLiveData()
    }
}
