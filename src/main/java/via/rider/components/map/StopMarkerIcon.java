/*
 * Draws a stop's marker bitmap by hand: a ringed dot in the middle and a rounded bubble with a
 * pointer, labelled with the pickup and drop-off passenger counts. fitInBounds uses the map's
 * projection to choose whether the bubble goes above or below the dot and stores that choice, so
 * it must run before getBitmap to take effect. Sizes are in dp scaled by the screen density.
 */
package via.rider.components.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import via.rider.frontend.ride.model.PassengerTask;
import via.rider.frontend.ride.model.StopPoint;

/**
 * Map icon of a selected stop of the ride's route: a dot with a bubble above it telling how many
 * riders get on (↑) and off (↓) there. The bubble flips below the dot when it would cover a
 * screen area the map screen keeps clear.
 */
public class StopMarkerIcon {

    private final StopPoint stop;
    private final boolean selected;
    private final float density;
    /**
     * Set only by fitInBounds and false until then, so by default the bubble is drawn above the
     * dot.
     */
    private boolean bubbleBelow;

    public StopMarkerIcon(@NonNull Context context, @NonNull StopPoint stop, boolean selected) {
        this.stop = stop;
        this.selected = selected;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Sums the passengers of each task rather than counting the tasks; a null list counts as zero.
     */
    private static int countPassengers(@Nullable List<PassengerTask> tasks) {
        int count = 0;
        if (tasks != null) {
            for (PassengerTask task : tasks) {
                count += task.getPassengers();
            }
        }
        return count;
    }

    private String getLabel() {
        return "\u2191" + countPassengers(stop.getPickups()) + "  \u2193" + countPassengers(stop.getDropoffs());
    }

    private Paint textPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(12 * density);
        return paint;
    }

    private int bubbleWidth() {
        return (int) (textPaint().measureText(getLabel()) + 16 * density);
    }

    private int bubbleHeight() {
        return (int) (24 * density);
    }

    private int dotSize() {
        return (int) ((selected ? 14 : 10) * density);
    }

    /**
     * Puts the bubble below the stop when, drawn above it, it would overlap one of the given
     * screen rectangles.
     */
    public void fitInBounds(@NonNull Rect[] bounds, @Nullable GoogleMap map) {
        if (map == null || stop.getStopLocation() == null || stop.getStopLocation().getLatLng() == null) {
            return;
        }
        LatLng position = stop.getStopLocation().getLatLng().getGoogleStyleLatLng();
        Point point = map.getProjection().toScreenLocation(position);
        int width = bubbleWidth();
        // The bubble's screen area when drawn above the stop: centred on the stop, from the top of
        // the bubble down to the stop's point.
        Rect above = new Rect(point.x - width / 2, point.y - dotSize() / 2 - bubbleHeight(), point.x + width / 2, point.y);
        // Reset before the check, so a stop whose bubble once flipped goes back above when nothing
        // overlaps. The early return above keeps the previous choice.
        bubbleBelow = false;
        for (Rect bound : bounds) {
            if (bound != null && Rect.intersects(bound, above)) {
                bubbleBelow = true;
                return;
            }
        }
    }

    /**
     * The icon; the dot's centre is the middle of the bitmap, so it is anchored at (0.5, 0.5).
     */
    public Bitmap getBitmap() {
        int width = bubbleWidth();
        int bubbleHeight = bubbleHeight();
        int dot = dotSize();
        // One bubble height on each side of the dot keeps the dot at the bitmap's centre whichever
        // side the bubble is on. At density 2 with a selected stop, a dot of 28 and a bubble of 48
        // give a height of 124 and a centre at 62.
        int height = 2 * bubbleHeight + dot;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, dot), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float cx = bitmap.getWidth() / 2f;
        float cy = height / 2f;

        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(Color.DKGRAY);
        // With those numbers the bubble's band runs from 0 to 48 when above or from 76 to 124 when
        // below. The 8 px arrow is taken from the side facing the dot, so the box spans 0 to 40 or
        // 84 to 124.
        float top = bubbleBelow ? cy + dot / 2f : cy - dot / 2f - bubbleHeight;
        float arrow = 4 * density;
        RectF bubble = new RectF(cx - width / 2f, bubbleBelow ? top + arrow : top, cx + width / 2f,
                bubbleBelow ? top + bubbleHeight : top + bubbleHeight - arrow);
        canvas.drawRoundRect(bubble, 6 * density, 6 * density, fill);
        Path tip = new Path();
        if (bubbleBelow) {
            tip.moveTo(cx - arrow, bubble.top);
            tip.lineTo(cx, top);
            tip.lineTo(cx + arrow, bubble.top);
        } else {
            tip.moveTo(cx - arrow, bubble.bottom);
            tip.lineTo(cx, top + bubbleHeight);
            tip.lineTo(cx + arrow, bubble.bottom);
        }
        tip.close();
        canvas.drawPath(tip, fill);

        Paint text = textPaint();
        text.setTextAlign(Paint.Align.CENTER);
        // Shifts the baseline by half of ascent plus descent, so the text sits in the vertical
        // middle of the box.
        float textY = bubble.centerY() - (text.descent() + text.ascent()) / 2f;
        canvas.drawText(getLabel(), cx, textY, text);

        Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, dot / 2f, dotPaint);
        dotPaint.setColor(Color.DKGRAY);
        // The smaller dark circle drawn over the white one leaves a white ring 2dp wide.
        canvas.drawCircle(cx, cy, dot / 2f - 2 * density, dotPaint);
        return bitmap;
    }
}
