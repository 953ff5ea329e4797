package via.rider.infra.frontend.repository.core

import androidx.lifecycle.LiveData

/**
 * How a [NetworkBoundResource] talks to local storage: load what is stored, decide whether to
 * fetch again, and save a fetched answer.
 */
interface StorageResourceBinder<ResultType> {

    fun loadPersistent(): LiveData<ResultType>

    /**
     * data is nullable and may be null here.
     */
    fun shouldFetch(data: ResultType?): Boolean

    fun savePersistent(item: ResultType)
}
