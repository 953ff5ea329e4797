/*
 * Compares items by score alone through Comparable and equals. The order value is stored alongside
 * but takes part in neither.
 */
package via.rider.model;

import androidx.annotation.NonNull;

public class RankedItem implements Comparable {
    /**
     * Held and exposed, but ignored by compareTo and equals.
     */
    private int order;
    private int score;

    public RankedItem(int order, int score) {
        setOrder(order);
        setScore(score);
    }

    public int getOrder() {
        return order;
    }

    public int getScore() {
        return score;
    }

    public void setOrder(int orderRank) {
        order = orderRank;
    }

    /**
     * Returns 0 for equal scores, consistent with equals; a higher score sorts after a lower one.
     */
    @Override
    public int compareTo(@NonNull Object another) {
        if (this == another) {
            return 0;
        } else {
            // Any object that is not a RankedItem compares as greater, so this item sorts before
            // it.
            if (!(another instanceof RankedItem))
                return -1;

            // Scores 3 and 7 give a negative result, placing the item with score 3 first.
            return Integer.compare(this.getScore(), ((RankedItem) another).getScore());
        }
    }

    public void setScore(int scoreRank) {
        score = scoreRank;
    }

    /**
     * Items with equal scores are equal even when their order values differ.
     */
    @Override
    public boolean equals(Object another) {
        if (this == another)
            return true;

        if (!(another instanceof RankedItem))
            return false;

        RankedItem anotherItem = (RankedItem) another;
        return this.getScore() == anotherItem.getScore();
    }

}
