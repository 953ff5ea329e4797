/*
 * Starts a route fetch for the given route and the stored legId and splits the resulting resource
 * stream into three plain callbacks: a progress flag, the response and the error. Each
 * observeRoute call creates a new request and a new observer bound to the given lifecycle owner.
 */
package via.rider.activities.multileg

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import via.rider.frontend.entity.auth.Credentials
import via.rider.frontend.model.client.ClientDetails
import via.rider.frontend.response.MultilegProposalResponse
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status

class MultilegRouteViewModel : ViewModel() {
    private val routeSource = MultilegRouteSource()

    /**
     * Read on each observeRoute call, so it must be set before calling to affect that fetch.
     */
    var legId: String? = null

    fun observeRoute(
            credentials: Credentials?, routeId: Long?, clientDetails: ClientDetails?, lifecycleOwner: LifecycleOwner,
            progressObserver: Observer<Boolean>, observer: Observer<MultilegProposalResponse>,
            errorObserver: Observer<Exception>) {
        // Every call starts its own request; calling again does not remove observers from earlier
        // calls.
        routeSource.fetchRoute(credentials, routeId, clientDetails, legId)
                .observe(lifecycleOwner, RouteResourceObserver(progressObserver, observer, errorObserver))
    }

    /**
     * LOADING turns progress on. SUCCESS and ERROR both turn it off before passing on the data or
     * the error, so progress is cleared before the result arrives.
     */
    internal class RouteResourceObserver(private val progressObserver: Observer<Boolean>, private val observer: Observer<MultilegProposalResponse>,
                                         private val errorObserver: Observer<Exception>) : Observer<Resource<MultilegProposalResponse>> {
        override fun onChanged(resource: Resource<MultilegProposalResponse>) {
            when (resource.status) {
                Status.LOADING -> {
                    progressObserver.onChanged(true)
                }
                Status.SUCCESS -> {
                    progressObserver.onChanged(false)
                    // Success passes the data on as it is.
                    observer.onChanged(resource.data)
                }
                Status.ERROR -> {
                    progressObserver.onChanged(false)
                    errorObserver.onChanged(resource.error)
                }
            }
        }
    }
}
