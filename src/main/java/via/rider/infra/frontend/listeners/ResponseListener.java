package via.rider.infra.frontend.listeners;

/**
 * Receives the parsed body of a successful request, on the main thread.
 */
public interface ResponseListener<T> {

    /**
     * response can be null, for example for a 2xx answer with no content.
     */
    void onResponse(T response);
}
