package via.rider.frontend.request

import retrofit2.Call
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * Base of the Kotlin request wrappers: a subclass names its call as the `call` property, read
 * afresh each time the request is sent.
 */
abstract class BaseRouteRequest<T, B>(
    requestBody: B,
    listener: ResponseListener<T>?,
    errorListener: ErrorListener?) : BaseRequest<T, B>(requestBody, listener, errorListener) {

    /**
     * Implement this with a getter that builds a new Call on each read; a stored Call can run only
     * once.
     */
    abstract val call: Call<T>

    override fun createCall(): Call<T> = call
}
