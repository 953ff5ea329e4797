/*
 * Holds two nullable Integers: the constructor's min becomes first and max becomes second. Nothing
 * checks that first is not greater than second.
 */
package via.rider.eventbus.event;

import androidx.annotation.Nullable;

public class IntegerPair {
    private Integer first;
    private Integer second;
    public IntegerPair(@Nullable Integer min, @Nullable Integer max) {
        first = min;
        second = max;
    }

    public Integer getSecond() {
        return second;
    }

    public Integer getFirst() {
        return first;
    }
}
