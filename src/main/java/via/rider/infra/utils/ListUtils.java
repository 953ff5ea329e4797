package via.rider.infra.utils;

import java.util.Collection;
import java.util.List;

/**
 * Null-safe helpers for collections.
 */
public class ListUtils {

    public static boolean isEmpty(Collection<?> collection) {
        // Null counts as empty.
        return collection == null || collection.isEmpty();
    }

    public static int safeSize(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * Equal when both are null or both hold equal elements in the same order.
     */
    public static boolean safeEquals(List<?> first, List<?> second) {
        // Uses List.equals, so order matters; two nulls are equal, and one null against a list is
        // unequal.
        return first == null ? second == null : first.equals(second);
    }

    /**
     * True when object is a List whose elements are all instances of elementClass (an empty list
     * counts).
     */
    public static boolean isInstanceOf(Object object, Class<?> elementClass) {
        if (!(object instanceof List)) {
            return false;
        }
        // An empty list skips the loop and passes; a null element fails, since isInstance(null) is
        // false.
        for (Object element : (List<?>) object) {
            if (!elementClass.isInstance(element)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when list holds none of the given items (a null list holds none).
     */
    public static <T> boolean listDoesNotContainAny(Collection<T> list, Collection<T> items) {
        // Null items also give true, as there is nothing to look for; matching uses each element's
        // equals.
        if (list == null || items == null) {
            return true;
        }
        for (T item : items) {
            if (list.contains(item)) {
                return false;
            }
        }
        return true;
    }
}
