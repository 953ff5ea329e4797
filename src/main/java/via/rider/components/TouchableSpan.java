/*
 * Resolves the three colour resources once through the application context, and on each redraw
 * updateDrawState picks the text and background colours from the pressed flag. Subclasses supply
 * onClick; a change of the pressed flag shows only after the text is redrawn.
 */
package via.rider.components;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import via.rider.ViaRiderApplication;

/**
 * Clickable link span with a normal and a pressed text colour and a pressed background colour;
 * {@link LinkTouchMovementMethod} sets the pressed state.
 */
public abstract class TouchableSpan extends ClickableSpan {

    private final int normalTextColor;
    private final int pressedTextColor;
    private final int pressedBackgroundColor;
    private boolean pressed;

    public TouchableSpan(@ColorRes int normalTextColor, @ColorRes int pressedTextColor, @ColorRes int pressedBackgroundColor) {
        // Colours are fixed at construction, so an existing span does not pick up a later theme or
        // night-mode change.
        this.normalTextColor = ContextCompat.getColor(ViaRiderApplication.getInstance(), normalTextColor);
        this.pressedTextColor = ContextCompat.getColor(ViaRiderApplication.getInstance(), pressedTextColor);
        this.pressedBackgroundColor = ContextCompat.getColor(ViaRiderApplication.getInstance(), pressedBackgroundColor);
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(pressed ? pressedTextColor : normalTextColor);
        // 0 is fully transparent, clearing the highlight on release.
        ds.bgColor = pressed ? pressedBackgroundColor : 0;
        // Runs after super, which turns underlining on, so links are drawn without an underline.
        ds.setUnderlineText(false);
    }
}
