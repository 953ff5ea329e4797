package via.rider.infra.frontend;

/**
 * How many times a request is sent again after its call failed on the network (no answer from the
 * server). An answer from the server, even an error, is never retried.
 */
public class RetryPolicy {

    private final int mMaxRetries;

    private RetryPolicy(int maxRetries) {
        mMaxRetries = maxRetries;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getMaxRetries() {
        return mMaxRetries;
    }

    public static class Builder {
        /**
         * This defaults to 0, so a policy built without withMaxRetries never retries.
         */
        private int mMaxRetries;

        public Builder withMaxRetries(int maxRetries) {
            // The value is not checked.
            mMaxRetries = maxRetries;
            return this;
        }

        public RetryPolicy build() {
            return new RetryPolicy(mMaxRetries);
        }
    }
}
