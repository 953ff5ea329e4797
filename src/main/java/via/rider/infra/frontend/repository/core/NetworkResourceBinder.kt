package via.rider.infra.frontend.repository.core

import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.error.APIError

/**
 * How a [NetworkBoundResource] talks to the server: the request to send, and what to make of its
 * answer or error (by default both are passed on unchanged).
 */
interface NetworkResourceBinder<ResultType> {

    /**
     * The request to send; null sends nothing.
     */
    fun createCall(): BaseRequest<ResultType, *>?

    fun onFetchSucceed(response: ResultType): ResultType = response

    /**
     * The returned exception replaces the APIError; return the error itself to keep its subtype.
     */
    fun onFetchFailed(error: APIError): Exception = error
}
