package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;

/**
 * Base of the views laid over the map screen: inflates the subclass's layout into itself, then
 * lets the subclass bind and set up its views. This happens once the view itself is inflated
 * (or, for a view made in code, when it is attached), so the subclass's field initialisers have
 * run by then.
 */
public abstract class MapOverlayView extends RelativeLayout {

    /**
     * Both onFinishInflate and onAttachedToWindow call inflateContent; this flag keeps the content
     * to one inflation, even after a detach and re-attach.
     */
    private boolean contentInflated;

    public MapOverlayView(Context context) {
        super(context);
    }

    public MapOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MapOverlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views inflated from XML get their content here. A view made in code has none, and its
        // bound fields are unset, until it is attached.
        inflateContent();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        inflateContent();
    }

    private void inflateContent() {
        if (contentInflated) {
            return;
        }
        // Set before inflating, so a call made while binding or setting up returns at once.
        contentInflated = true;
        // Attached to this view, so the layout's root (or the children of a merge) becomes a child
        // of this RelativeLayout.
        LayoutInflater.from(getContext()).inflate(getLayoutResourceId(), this, true);
        bindViews();
        initViews();
    }

    @LayoutRes
    protected abstract int getLayoutResourceId();

    /**
     * Looks up the inflated child views.
     */
    protected void bindViews() {
    }

    /**
     * Sets up the views once bound.
     */
    protected void initViews() {
    }
}
