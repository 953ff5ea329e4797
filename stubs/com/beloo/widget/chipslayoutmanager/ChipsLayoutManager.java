// Stand-in for the ChipsLayoutManager library (not served by the registry). It lays chips out in
// rows like words in a paragraph: left to right, wrapping to a new row when the next chip does not
// fit the width. Every item is laid out (chip lists are short), and the rows scroll vertically
// when scrolling is enabled and they are taller than the view.
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ChipsLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Row strategy that keeps each row packed at the start; any other value centres the rows.
     */
    private static final int STRATEGY_START = 1;

    private int orientation = 1;
    private boolean scrollingEnabled = true;
    private int rowStrategy = STRATEGY_START;
    private boolean strategyForLastRow = false;

    private int scrollOffset;
    private int contentHeight;

    private ChipsLayoutManager() {
    }

    public static Builder newBuilder(Context context) {
        return new ChipsLayoutManager().new Builder();
    }

    public class Builder {
        private Builder() {
        }

        /**
         * Chips always flow in rows here (orientation 1, the only one this app asks for).
         */
        public Builder setOrientation(int orientation) {
            ChipsLayoutManager.this.orientation = orientation;
            return this;
        }

        public Builder setScrollingEnabled(boolean scrollingEnabled) {
            ChipsLayoutManager.this.scrollingEnabled = scrollingEnabled;
            return this;
        }

        /**
         * 1 keeps each row packed at the start; any other value centres each row.
         */
        public StrategyBuilder setRowStrategy(int rowStrategy) {
            ChipsLayoutManager.this.rowStrategy = rowStrategy;
            return new StrategyBuilder();
        }
    }

    public class StrategyBuilder {
        private StrategyBuilder() {
        }

        /**
         * Whether the row strategy applies to the last row too; otherwise it stays at the start.
         */
        public StrategyBuilder withLastRow(boolean withLastRow) {
            strategyForLastRow = withLastRow;
            return this;
        }

        public ChipsLayoutManager build() {
            return ChipsLayoutManager.this;
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int itemCount = getItemCount();
        if (itemCount == 0) {
            scrollOffset = 0;
            contentHeight = 0;
            return;
        }
        int left = getPaddingLeft();
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        int rowHeight = 0;
        for (int position = 0; position < itemCount; position++) {
            View chip = recycler.getViewForPosition(position);
            addView(chip);
            measureChildWithMargins(chip, 0, 0);
            int width = chipWidth(chip);
            if (!row.isEmpty() && rowWidth + width > available) {
                layoutRow(row, rowWidth, rowHeight, left, top, available, false);
                top += rowHeight;
                row.clear();
                rowWidth = 0;
                rowHeight = 0;
            }
            row.add(chip);
            rowWidth += width;
            rowHeight = Math.max(rowHeight, chipHeight(chip));
        }
        layoutRow(row, rowWidth, rowHeight, left, top, available, true);
        contentHeight = top + rowHeight + getPaddingBottom();

        // keeps the scroll position valid when the content got shorter
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - getHeight()));
        offsetChildrenVertical(-scrollOffset);
    }

    private void layoutRow(List<View> row, int rowWidth, int rowHeight, int left, int top, int available, boolean lastRow) {
        int x = left;
        if (rowStrategy != STRATEGY_START && (!lastRow || strategyForLastRow)) {
            // Every strategy other than 1 centres the row here, unlike the library, whose other
            // strategies include stretching the chips or spreading the free space between them.
            x += Math.max(0, (available - rowWidth) / 2);
        }
        for (View chip : row) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) chip.getLayoutParams();
            int chipLeft = x + params.leftMargin;
            int chipTop = top + params.topMargin;
            layoutDecorated(chip, chipLeft, chipTop,
                    chipLeft + getDecoratedMeasuredWidth(chip), chipTop + getDecoratedMeasuredHeight(chip));
            x += chipWidth(chip);
        }
    }

    private int chipWidth(View chip) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) chip.getLayoutParams();
        return getDecoratedMeasuredWidth(chip) + params.leftMargin + params.rightMargin;
    }

    private int chipHeight(View chip) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) chip.getLayoutParams();
        return getDecoratedMeasuredHeight(chip) + params.topMargin + params.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollingEnabled && contentHeight > getHeight();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, contentHeight - getHeight());
        int newOffset = Math.max(0, Math.min(maxOffset, scrollOffset + dy));
        int consumed = newOffset - scrollOffset;
        scrollOffset = newOffset;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
