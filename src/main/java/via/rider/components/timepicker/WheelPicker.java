package via.rider.components.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import dc.micro_transit.R;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import via.rider.infra.logging.ViaLogger;

/**
 * A vertical wheel of texts (from a {@link WheelAdapter}) the rider turns by dragging or flinging;
 * the row in the middle is the selected one. When the wheel comes to rest on a row, subclasses
 * hear {@link #onItemSettled} and {@link #onItemSelected}; while it turns, {@link #onItemCurrentScroll}.
 * Subclasses pad their data with {@link #getEmptyItems()} so the first and last real rows can reach
 * the middle.
 *
 * @param <T> the kind of value a row stands for
 */
public abstract class WheelPicker<T> extends View {

    /**
     * Told when a picker finished setting up its rows.
     */
    public interface PickerInitializationListener {
        void onInitializationFinished();
    }

    private static final ViaLogger LOG = ViaLogger.getLogger(WheelPicker.class);

    /** The date of the "now" entry (a start time of 1 marks the "now" slot). */
    protected static final Date PLACEHOLDER_DATE = new Date(1);

    /** Number of filler rows before and after the data. */
    protected static final int EMPTY_ITEMS_COUNT = 10;

    protected WheelAdapter wheelAdapter = new WheelAdapter();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    @Nullable
    private VelocityTracker velocityTracker;
    private int itemHeight;
    private int visibleItems = 5;
    /** Scroll position in pixels: row n is in the middle at n * itemHeight. */
    private float scrollY;
    private float lastTouchY;
    private int currentItemPosition;
    private boolean snapping;
    private boolean showNow;
    @Nullable
    private PickerInitializationListener initializationListener;
    private boolean initialized;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public WheelPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        scroller = new Scroller(context);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(textSize);
        selectedPaint.setColor(Color.BLACK);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        // Row height is 2.2 text sizes: 18 sp at density 2 is 36 px, giving 79 px rows.
        itemHeight = (int) (textSize * 2.2f);
    }

    // ---- subclass hooks

    /**
     * The row text of a value.
     */
    protected abstract String formatItem(T item);

    /**
     * The wheel came to rest on this row (after {@link #onItemSettled}).
     */
    protected abstract void onItemSelected(int position, String item);

    /**
     * The text describing the current choice.
     */
    protected abstract String getCurrentTimeText();

    /**
     * The row the wheel starts on.
     */
    public abstract int getDefaultItemPosition();

    /**
     * The wheel came to rest on this row; a subclass may move it off a filler row here.
     */
    protected void onItemSettled(int position, String item) {
    }

    /**
     * The wheel is turning and this row passes the middle.
     */
    protected void onItemCurrentScroll(int position, String item) {
    }

    // ---- data

    public void setAdapter(@NonNull WheelAdapter adapter) {
        this.wheelAdapter = adapter;
        // Keeps the row inside the new data; an empty adapter gives max(0, -1) = 0.
        currentItemPosition = Math.max(0, Math.min(currentItemPosition, adapter.getItemCount() - 1));
        // Re-derived so the middle shows the clamped row.
        scrollY = currentItemPosition * itemHeight;
        invalidate();
        checkInitialized();
    }

    private void checkInitialized() {
        // Fires once, on the first non-empty data; a listener set after that never hears.
        if (!initialized && wheelAdapter.getItemCount() > 0) {
            initialized = true;
            if (initializationListener != null) {
                initializationListener.onInitializationFinished();
            }
        }
    }

    /**
     * Told once, when the wheel first gets its rows.
     */
    public void setPickerInitializationFinishedListener(@Nullable PickerInitializationListener listener) {
        this.initializationListener = listener;
    }

    public void setItemTextColor(@ColorInt int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setSelectedItemTextColor(@ColorInt int color) {
        selectedPaint.setColor(color);
        invalidate();
    }

    /**
     * @param count how many rows the wheel shows at once (at least 1)
     */
    public void setVisibleItemCount(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    /**
     * Back to the default row, as if nothing was picked.
     */
    public void clearSelection() {
        setSelectedItemPosition(getDefaultItemPosition());
    }

    /**
     * @param textSize row text size in pixels
     */
    public void setItemTextSize(int textSize) {
        textPaint.setTextSize(textSize);
        selectedPaint.setTextSize(textSize);
        itemHeight = (int) (textSize * 2.2f);
        // Rescaled so the same row stays in the middle with the new row height.
        scrollY = currentItemPosition * itemHeight;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return wheelAdapter;
    }

    /**
     * {@link #EMPTY_ITEMS_COUNT} filler rows.
     */
    protected List<String> getEmptyItems() {
        // A fresh list each call, so callers may add to it.
        return new ArrayList<>(Collections.nCopies(EMPTY_ITEMS_COUNT, getResources().getString(R.string.scheduler_empty_item)));
    }

    protected Locale getCurrentLocale() {
        return getResources().getConfiguration().locale;
    }

    public boolean isShowNow() {
        return showNow;
    }

    /**
     * Whether the first real row stands for "now".
     */
    public void setShowNow(boolean showNow) {
        this.showNow = showNow;
    }

    /**
     * Collects the texts and hands them over as one list. (Static, so that subclasses extending
     * the raw type keep the list's element type.)
     */
    protected static void collectItems(@NonNull Observable<String> items, @NonNull Consumer<List<String>> consumer) {
        subscribeItems(items, consumer);
    }

    /**
     * Collects the values and hands them over as one list.
     */
    protected static <E> void subscribeItems(@NonNull Observable<E> items, @NonNull Consumer<List<E>> consumer) {
        // toList hands over one list when the source completes; on error the consumer is never
        // called and only a log line is left.
        items.toList().subscribe(consumer, error -> LOG.error("WheelPicker: items failed", error));
    }

    /**
     * The row showing the value's text, or the default row when no row does.
     */
    public int findItemPosition(T item) {
        String text = formatItem(item);
        // The first row with equal text wins, so duplicate texts resolve to the earliest.
        int index = wheelAdapter.getData().indexOf(text);
        return index >= 0 ? index : getDefaultItemPosition();
    }

    // ---- position

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    public void setSelectedItemPosition(int position) {
        if (wheelAdapter.getItemCount() == 0) {
            // With no rows the position is only stored (negatives become 0); setAdapter clamps it
            // later. No callback fires.
            currentItemPosition = Math.max(0, position);
            return;
        }
        // A running fling or snap would otherwise overwrite scrollY on the next computeScroll.
        scroller.forceFinished(true);
        snapping = false;
        // Selecting in code sends neither onItemSettled nor onItemSelected.
        currentItemPosition = clampPosition(position);
        scrollY = currentItemPosition * itemHeight;
        invalidate();
        checkInitialized();
    }

    private int clampPosition(int position) {
        return Math.max(0, Math.min(position, wheelAdapter.getItemCount() - 1));
    }

    /**
     * Stops a turning wheel where it is (a touch on the wheel).
     */
    protected void handleTouchDown() {
        scroller.forceFinished(true);
        // Cleared so the end of a stopped snap is not later taken as a settle.
        snapping = false;
    }

    /**
     * Another wheel of the same picker was touched: this one stops and rests on its row.
     */
    public void onOtherPickerTouched() {
        // Acts only while the wheel is moving; a resting wheel is already on a row.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            snapToNearest();
        }
    }

    private void updatePositionFromScroll() {
        int max = Math.max(0, wheelAdapter.getItemCount() - 1);
        // Keeps drags and flings between the first and last row.
        scrollY = Math.max(0, Math.min(scrollY, max * itemHeight));
        // Rounds to the nearest row: with 40 px rows, scrollY 100 is 2.5 and picks row 3.
        int position = clampPosition(Math.round(scrollY / itemHeight));
        // onItemCurrentScroll fires only when the middle row changes, not on every pixel.
        if (position != currentItemPosition) {
            currentItemPosition = position;
            onItemCurrentScroll(position, wheelAdapter.getItemText(position));
        }
    }

    private void snapToNearest() {
        int target = clampPosition(Math.round(scrollY / itemHeight));
        // Truncated to whole pixels for the Scroller; settle() realigns any remainder.
        int dy = (int) (target * itemHeight - scrollY);
        if (dy == 0) {
            settle();
            return;
        }
        // Marks that the scroller's end means settle, not another snap.
        snapping = true;
        scroller.startScroll(0, (int) scrollY, 0, dy, 200);
        invalidate();
    }

    private void settle() {
        snapping = false;
        currentItemPosition = clampPosition(Math.round(scrollY / itemHeight));
        scrollY = currentItemPosition * itemHeight;
        String text = wheelAdapter.getItemText(currentItemPosition);
        onItemSettled(currentItemPosition, text);
        // currentItemPosition is read again, so a move made in onItemSettled is what
        // onItemSelected reports.
        onItemSelected(currentItemPosition, wheelAdapter.getItemText(currentItemPosition));
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollY = scroller.getCurrY();
            updatePositionFromScroll();
            invalidate();
            // Two phases: a fling ends in a snap, a snap ends in settle().
            if (scroller.isFinished()) {
                if (snapping) {
                    settle();
                } else {
                    snapToNearest();
                }
            }
        }
    }

    // ---- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false drops the rest of the gesture.
        if (!isEnabled() || wheelAdapter.getItemCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleTouchDown();
                lastTouchY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging up (y falling) raises scrollY and moves to later rows.
                scrollY += lastTouchY - event.getY();
                lastTouchY = event.getY();
                updatePositionFromScroll();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second. Above 300 px/s the wheel flings, slower releases snap. The
                // velocity is negated because a downward swipe moves to earlier rows. A cancel is
                // handled like a release.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                // Recycled at the end of each gesture and obtained anew on the next event.
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > 300) {
                    scroller.fling(0, (int) scrollY, 0, -velocity, 0, 0, 0, Math.max(0, wheelAdapter.getItemCount() - 1) * itemHeight);
                    invalidate();
                } else {
                    snapToNearest();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    // ---- drawing

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for visibleItems rows, e.g. 5 × 79 px plus padding.
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int width = resolveSize((int) (textPaint.getTextSize() * 8), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = wheelAdapter.getItemCount();
        if (count == 0) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2f;
        // One extra row past each edge, so rows sliding in are drawn.
        int first = Math.max(0, (int) (scrollY / itemHeight) - visibleItems / 2 - 1);
        int last = Math.min(count - 1, (int) (scrollY / itemHeight) + visibleItems / 2 + 1);
        for (int i = first; i <= last; i++) {
            float y = centerY + i * itemHeight - scrollY;
            // Fades linearly to zero at visibleItems / 2 + 0.5 rows from the middle: with 5 rows,
            // a row one away is 0.4 off and gets alpha 153.
            float distance = Math.abs(y - centerY) / (itemHeight * (visibleItems / 2f + 0.5f));
            Paint paint = i == currentItemPosition ? selectedPaint : textPaint;
            paint.setAlpha((int) (255 * Math.max(0f, 1f - distance)));
            canvas.drawText(wheelAdapter.getItemText(i), centerX, y + textOffset, paint);
        }
        // Each row sets its own alpha; both paints are put back to opaque between draws.
        selectedPaint.setAlpha(255);
        textPaint.setAlpha(255);
    }
}
