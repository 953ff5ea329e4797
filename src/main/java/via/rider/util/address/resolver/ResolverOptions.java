package via.rider.util.address.resolver;

/**
 * How an AddressResolver works.
 */
public class ResolverOptions {
    /**
     * Read on every resolve call, both before the lookup and when its result arrives.
     */
    private final boolean cacheResults;

    /**
     * @param cacheResults whether resolved addresses are kept and reused for the same location
     */
    public ResolverOptions(boolean cacheResults) {
        this.cacheResults = cacheResults;
    }

    public boolean isCacheResults() {
        return cacheResults;
    }
}
