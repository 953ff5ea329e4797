package via.rider.infra.frontend.repository.core

/**
 * State of a [Resource].
 */
enum class Status {
    /**
     * Data may already be present while loading.
     */
    LOADING,
    SUCCESS,
    ERROR
}
