/*
 * Builds the passengers bubble entirely in code: a horizontal row of a minus button, the count and
 * a plus button, over a caption that stays hidden until it has text. The map screen drives it
 * through setters for the count, the two buttons' visibility and the caption. This class holds no
 * count of its own.
 */
package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import via.rider.components.CustomTextView;

/**
 * Bubble over the pickup pin for choosing the number of passengers: "−", the count and "+", with
 * a caption line below. The map screen measures it to keep room for it above the pin.
 */
public class PassengersBubble extends LinearLayout {

    private final CustomTextView removeButton;
    private final CustomTextView countText;
    private final CustomTextView addButton;
    private final CustomTextView captionText;

    public PassengersBubble(Context context) {
        this(context, null);
    }

    public PassengersBubble(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 8dp converted to pixels with the screen density, e.g. 16 px at density 2; the vertical
        // padding is half of that.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding / 2, padding, padding / 2);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Both buttons come from the same helper, so their size and padding match on either side
        // of the count.
        removeButton = button(context, "\u2212", padding);
        row.addView(removeButton);
        countText = new CustomTextView(context);
        countText.setGravity(Gravity.CENTER);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        row.addView(countText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addButton = button(context, "+", padding);
        row.addView(addButton);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        captionText = new CustomTextView(context);
        captionText.setGravity(Gravity.CENTER);
        captionText.setVisibility(GONE);
        addView(captionText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Horizontal padding only, so the tap area widens the label without making the row taller.
     * Clickable, so the view takes touches.
     */
    private static CustomTextView button(Context context, String label, int padding) {
        CustomTextView view = new CustomTextView(context);
        view.setText(label);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        view.setPadding(padding, 0, padding, 0);
        view.setClickable(true);
        return view;
    }

    /**
     * Only shows the number given; no range is checked here.
     */
    public void setPassengersCountText(int count) {
        countText.setText(String.valueOf(count));
    }

    /**
     * INVISIBLE rather than GONE keeps the button's room, so the count does not shift sideways
     * when one button disappears.
     */
    public void setAddPassengerButtonVisibility(boolean visible) {
        addButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setRemovePassengerButtonVisibility(boolean visible) {
        removeButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * The caption under the count (hidden when empty).
     */
    public void setText(@Nullable CharSequence text) {
        captionText.setText(text);
        captionText.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }
}
