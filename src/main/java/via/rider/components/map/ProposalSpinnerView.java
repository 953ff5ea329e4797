package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

/**
 * Spinner shown in the proposal drawer while proposals are being fetched.
 */
public class ProposalSpinnerView extends FrameLayout {

    private ProgressBar progressBar;

    public ProposalSpinnerView(Context context) {
        super(context);
        init();
    }

    public ProposalSpinnerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProposalSpinnerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, since none delegates to another; reset() relies on progressBar
     * having been created here.
     */
    private void init() {
        progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Puts the spinner back to its starting look (fully shown, not moved, spinning), undoing what
     * a slide-out animation left behind.
     */
    public void reset() {
        setAlpha(1f);
        setTranslationX(0f);
        setTranslationY(0f);
        // Besides the frame's own alpha and offsets, the bar's visibility and spinning are
        // restored too.
        progressBar.setVisibility(VISIBLE);
        progressBar.setIndeterminate(true);
    }
}
