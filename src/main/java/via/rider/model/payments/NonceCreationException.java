package via.rider.model.payments;

import androidx.annotation.Nullable;

/**
 * A payment nonce could not be created. Holds the gateway's exception and, when the gateway
 * reported one, its error code (an error with a code has already been reported to the rider).
 */
public class NonceCreationException extends Exception {
    /**
     * Null when the gateway reported no error code; getErrorCode, getResultCode and
     * getHandledError all return this one value.
     */
    private final Integer errorCode;

    public NonceCreationException(@Nullable Exception cause, @Nullable Integer errorCode) {
        // With no cause, a fixed message is used; with a cause, its message is used, and that
        // message may itself be null.
        super(cause != null ? cause.getMessage() : "Nonce creation failed", cause);
        this.errorCode = errorCode;
    }

    @Nullable
    public Integer getErrorCode() {
        return errorCode;
    }

    /**
     * Same as getErrorCode.
     */
    @Nullable
    public Integer getResultCode() {
        return errorCode;
    }

    /**
     * Same as getErrorCode: non-null when the gateway's error was already handled.
     */
    @Nullable
    public Integer getHandledError() {
        return errorCode;
    }
}
