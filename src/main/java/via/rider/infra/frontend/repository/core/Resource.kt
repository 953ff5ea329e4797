package via.rider.infra.frontend.repository.core

/**
 * A value with its loading state: data (possibly stale while loading or after an error) and the
 * error of a failed fetch. Data-class equality lets an unchanged Resource be skipped.
 */
data class Resource<out T>(val status: Status, val data: T?, val error: Exception?) {

    companion object {
        fun <T> loading(data: T?): Resource<T> = Resource(Status.LOADING, data, null)

        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)

        /**
         * Unlike the others, this takes the error first. The error may be null, and data keeps the
         * last known value.
         */
        fun <T> error(error: Exception?, data: T?): Resource<T> = Resource(Status.ERROR, data, error)
    }
}
