package via.rider.infra.frontend.repository.core

import androidx.annotation.MainThread
import androidx.annotation.RestrictTo
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.frontend.response.BaseResponse
import via.rider.infra.viewmodels.livedata.EmptyLiveData

/**
 * A generic class that can provide a resource backed by both a storage data source and the network.
 *
 * @param ResultType Type for the Resource data.
 */
abstract class NetworkBoundResource<ResultType : BaseResponse> @MainThread
constructor() {

    // Keep to attempt cancel ongoing call
    private var call: BaseRequest<ResultType, *>? = null

    // Storage source observed as loading while the call is in flight
    private var loadingSource: LiveData<ResultType>? = null

    /**
     * Pending result that may be either loading, success or failure.
     */
    private val result = object : MediatorLiveData<Resource<ResultType>>() {
        // Becoming active may resend a cancelled call; becoming inactive may cancel the ongoing
        // one.
        override fun onActive() {
            super.onActive()
            resendCall()
        }

        override fun onInactive() {
            super.onInactive()
            cancelCall()
        }
    }

    /**
     * Extend to declare how to communicate with the network data source.
     */
    @get:RestrictTo(RestrictTo.Scope.SUBCLASSES)
    protected open val networkBinder: NetworkResourceBinder<ResultType>?
        get() = null

    /**
     * Extend to declare how to communicate with the storage data source.
     */
    @get:RestrictTo(RestrictTo.Scope.SUBCLASSES)
    protected open val storageBinder: StorageResourceBinder<ResultType>?
        get() = null

    /**
     * Whether cancel ongoing request when data source is inactive or not.
     */
    open val cancelWhenInactive: Boolean
        get() = true

    /**
     * Whether resend request when data source is active or not (if was cancelled).
     */
    open val resendWhenActive: Boolean
        get() = false

    fun asLiveData(): LiveData<Resource<ResultType>> {
        return result as LiveData<Resource<ResultType>>
    }

    init {
        requestResource()

    }

    private fun requestResource() {
        // Loading is published before any source is attached, so observers see it first.
        result.value = Resource.loading(null)
        // Each binder getter is read once, so the storage and network paths below use the same
        // instances.
        val networkBinder = networkBinder
        val storageBinder = storageBinder
        if (storageBinder != null) {
            // Load the Resource from the storage data source and query to declare the handling logic of fetching from the remote

            val persistent = storageBinder.loadPersistent()
            result.addSource(persistent) { data ->
                result.removeSource(persistent)
                if (networkBinder != null && storageBinder.shouldFetch(data)) {
                    fetchResource(networkBinder, storageBinder, persistent)
                } else {
                    // No fetch: from now on, every storage emission is published as success.
                    result.addSource(persistent) { newData -> setValue(Resource.success(newData)) }
                }
            }
        } else if (networkBinder != null) {
            // Fetch the Resource from the server data source and pass an empty livedata as persistent
            fetchResource(networkBinder, null, EmptyLiveData.create())
        }
    }

    @MainThread
    internal fun setValue(resource: Resource<ResultType>) {
        // An equal Resource is not republished, so repeated storage emissions with unchanged data
        // do not notify observers twice.
        if (result.value != resource) {
            result.value = resource
        }
    }

    internal fun fetchResource(networkBinder: NetworkResourceBinder<ResultType>?, storageBinder: StorageResourceBinder<ResultType>?,
                               persistentSource: LiveData<ResultType>) {
        // If createCall() returns null, nothing is sent and the result stays at its last value.
        networkBinder?.createCall()?.let { request ->
            call = request
            if (storageBinder != null) {
                // When hits a cycle according to the binder's shouldFetch(), we'll load again from the storage data source while fetching from the network
                result.addSource(persistentSource) { data -> setValue(Resource.loading(data)) }
                loadingSource = persistentSource
                // Send the request
                request.send(
                    // Success logic
                    object : ResponseListener<ResultType> {
                        override fun onResponse(response: ResultType) {
                            // Detach the loading observer before saving, so the save cannot
                            // publish loading over the success that follows.
                            result.removeSource(persistentSource)
                            val processedResponse = networkBinder.onFetchSucceed(response)
                            storageBinder.savePersistent(processedResponse)
                            // A fresh storage LiveData is loaded after the save, so success
                            // carries what storage now holds rather than the raw response.
                            result.addSource(storageBinder.loadPersistent()) { newData -> setValue(Resource.success(newData)) }
                        }
                    },
                    // Fail logic
                    object : ErrorListener {
                        override fun onErrorResponse(e: APIError) {
                            // If the fetching fails, we'll re-initiate the load against the storage data source
                            result.removeSource(persistentSource)
                            val processedError = networkBinder.onFetchFailed(e)
                            // The same source is re-added with an error observer; later storage
                            // changes keep the processed error attached.
                            result.addSource(persistentSource) { newData -> setValue(Resource.error(processedError, newData)) }
                        }
                    })
            } else {
                // Send the request
                request.send(object : ResponseListener<ResultType> {
                    override fun onResponse(response: ResultType) {
                        networkBinder.run {
                            val processedResponse = onFetchSucceed(response)
                            setValue(Resource.success(processedResponse))
                        }
                    }
                }, object : ErrorListener {
                    override fun onErrorResponse(e: APIError) {
                        networkBinder.run {
                            val processedError = onFetchFailed(e)
                            setValue(Resource.error(processedError, null))
                        }
                    }
                })
            }
        }
    }

    /**
     * Cancel ongoing call
     */
    fun cancelCall(): Unit? {
        // Returns null when there is no call or cancelWhenInactive is false; otherwise cancel()
        // runs.
        return call?.takeIf { cancelWhenInactive }?.run {
            this.cancel()
        }
    }

    /**
     * Resend call
     */
    fun resendCall(): BaseRequest<ResultType, *>? {
        // Only a call that was cancelled while resendWhenActive is true triggers a full reload,
        // storage check included. The old request is returned; requestResource() stores any new
        // one in call.
        return call?.takeIf { resendWhenActive && it.isCancelled }?.run {
            loadingSource?.let { result.removeSource(it) }
            requestResource()
            this
        }
    }
}
