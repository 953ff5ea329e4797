package via.rider.infra.utils;

/**
 * Reads a value through a chain of getters that may break on a null link.
 */
public class ObjectUtils {

    /**
     * A getter chain, e.g. {@code () -> a.getB().getC()}.
     */
    public interface Resolver<T> {
        T resolve();
    }

    /**
     * The chain's value, or empty when it is null or a link of the chain is null.
     */
    public static <T> Optional<T> resolve(Resolver<T> resolver) {
        // Any NullPointerException thrown inside the chain yields empty, not only one from a null
        // link.
        try {
            return Optional.ofNullable(resolver.resolve());
        } catch (NullPointerException e) {
            return Optional.empty();
        }
    }

    public static <T> T resolveOrNull(Resolver<T> resolver) {
        return resolve(resolver).orElse(null);
    }

    /**
     * other is returned when the chain gives null or breaks; other may itself be null.
     */
    public static <T> T resolveOrElse(Resolver<T> resolver, T other) {
        return resolve(resolver).orElse(other);
    }

    /**
     * True when object is an instance of one of the classes (false for null).
     */
    public static boolean isInstanceOfAny(Object object, Class<?>... classes) {
        // Null never matches; with no classes given, the result is false.
        if (object != null) {
            for (Class<?> c : classes) {
                if (c.isInstance(object)) {
                    return true;
                }
            }
        }
        return false;
    }
}
