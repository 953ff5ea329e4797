package via.rider.util;

import java.util.concurrent.TimeUnit;

import io.reactivex.Single;

import via.rider.infra.logging.ViaLogger;

/**
 * Logging and timeout helpers for the payment (card encryption and nonce) chains.
 */
public class EncryptionLogger {

    /**
     * Logs one step's result, or its error when there is one.
     */
    public static void logResult(ViaLogger logger, String method, String name, Object result, Throwable error) {
        if (error != null) {
            logger.error(method + ": " + name + " failed", error);
        } else {
            logger.debug(method + ": " + name + " = " + result);
        }
    }

    /**
     * The single's value, or fallback when it does not answer in time.
     */
    public static <T> Single<T> withTimeout(Single<T> single, T fallback, long timeout, TimeUnit unit) {
        // Any error from the single, not only the timeout's TimeoutException, is replaced by the
        // fallback.
        return single.timeout(timeout, unit).onErrorReturnItem(fallback);
    }
}
