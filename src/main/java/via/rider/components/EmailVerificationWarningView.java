package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

/**
 * Banner above the pickup address telling the rider the e-mail is not verified yet, with a
 * refresh button that checks the verification again.
 */
public class EmailVerificationWarningView extends LinearLayout {

    private final CustomTextView warningText;
    private final ImageView refreshButton;

    public EmailVerificationWarningView(Context context) {
        this(context, null);
    }

    public EmailVerificationWarningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        warningText = new CustomTextView(context);
        // Zero width with weight 1 gives the text all the space the button leaves.
        addView(warningText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        refreshButton = new ImageView(context);
        refreshButton.setImageResource(android.R.drawable.ic_popup_sync);
        addView(refreshButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Starts hidden; show() puts it on screen.
        setVisibility(GONE);
    }

    public void setEmailVerificationWarningText(String text) {
        warningText.setText(text);
    }

    public void setRefreshEmailClickListener(OnClickListener listener) {
        refreshButton.setOnClickListener(listener);
    }

    public void setRefreshEmailVerificationButtonEnabled(boolean enabled) {
        refreshButton.setEnabled(enabled);
        // Half alpha marks the disabled button visually.
        refreshButton.setAlpha(enabled ? 1f : 0.5f);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Slides the banner up out of sight; the listener hears the end (or cancel) of the slide.
     * When the banner is already hidden the listener is told at once.
     */
    public void hideWithTransition(Transition.TransitionListener listener) {
        // A new Slide on each call, so listeners from earlier calls are not fired again.
        Slide slide = new Slide(Gravity.TOP);
        slide.addTarget(this);
        slide.addListener(listener);
        // With the banner not visible or no ViewGroup parent there is nothing to animate, so the
        // listener is told at once with the unstarted slide.
        if (getVisibility() != VISIBLE || !(getParent() instanceof ViewGroup)) {
            setVisibility(GONE);
            listener.onTransitionEnd(slide);
            return;
        }
        // The visibility change must come after beginDelayedTransition, so the transition captures
        // it as the end state.
        TransitionManager.beginDelayedTransition((ViewGroup) getParent(), slide);
        setVisibility(GONE);
    }
}
