package via.rider.infra.viewmodels.livedata

import androidx.lifecycle.LiveData

/**
 * A LiveData that never holds a value, for a source that has nothing to emit.
 */
class EmptyLiveData<T> private constructor() : LiveData<T>() {

    companion object {
        /**
         * JvmStatic lets Java call EmptyLiveData.create(); the private constructor makes this the
         * only way in.
         */
        @JvmStatic
        fun <T> create(): LiveData<T> = EmptyLiveData()
    }
}
