/*
 * A holder for a value that may be absent, where presence is just a null check on one final field.
 * The constructor is private, so every empty holder is the shared EMPTY instance, and of() rejects
 * null. Equality, hashing and text all follow the held value.
 */
package via.rider.infra.utils;

import java.util.NoSuchElementException;

/**
 * A value that may be absent (as java.util.Optional, which older Android lacks).
 */
public final class Optional<T> {

    /**
     * The one empty instance, returned by empty() and by ofNullable(null).
     */
    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T mValue;

    private Optional(T value) {
        mValue = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        // The unchecked cast cannot fail when used, because EMPTY holds no value of any type.
        return (Optional<T>) EMPTY;
    }

    /**
     * @throws NullPointerException if value is null
     */
    public static <T> Optional<T> of(T value) {
        if (value == null) {
            throw new NullPointerException("Optional.of(null)");
        }
        return new Optional<>(value);
    }

    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? empty() : new Optional<>(value);
    }

    public boolean isPresent() {
        return mValue != null;
    }

    /**
     * @throws NoSuchElementException if no value is present
     */
    public T get() {
        if (mValue == null) {
            throw new NoSuchElementException("No value present");
        }
        return mValue;
    }

    public T orElse(T other) {
        return mValue != null ? mValue : other;
    }

    @Override
    public boolean equals(Object o) {
        // Two holders are equal when both are empty or their values are equal, e.g.
        // ofNullable("a") equals of("a").
        return o instanceof Optional && (mValue == null ? ((Optional<?>) o).mValue == null : mValue.equals(((Optional<?>) o).mValue));
    }

    @Override
    public int hashCode() {
        // Empty gives 0, so equal holders always hash alike.
        return mValue == null ? 0 : mValue.hashCode();
    }

    @Override
    public String toString() {
        return mValue == null ? "Optional.empty" : "Optional[" + mValue + "]";
    }
}
