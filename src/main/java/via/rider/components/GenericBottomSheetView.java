package via.rider.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import dc.micro_transit.R;

import via.rider.listeners.BottomSheetCallback;
import via.rider.listeners.BottomSheetStateListener;

/**
 * A bottom sheet that any screen can fill with its own content view. The sheet's state changes
 * and slides go to its {@link BottomSheetStateListener}s; a content that is a
 * {@link BottomSheetCallback} has its sticky footer kept at the bottom of the visible part of the
 * sheet while it slides. Settings are chained; {@link #show()} (or the long
 * {@link #show(View, View, int, boolean, int, int, boolean)}) puts the sheet on screen.
 */
public class GenericBottomSheetView extends CoordinatorLayout {

    private final View overlay;
    private final FrameLayout sheet;
    private final BottomSheetBehavior<FrameLayout> behavior;
    private final List<BottomSheetStateListener> stateListeners = new ArrayList<>();

    @Nullable
    private View content;
    @Nullable
    private View stickyFooter;
    /**
     * Null allows every state.
     */
    @Nullable
    private int[] allowedStates;
    private boolean cancelOnOutsideTouch = true;
    private boolean overlayEnabled;
    private boolean showShadow = true;
    private boolean fullScreen;
    /**
     * COLLAPSED here also means the last listener decides; see getCloseState.
     */
    private int closeState = BottomSheetBehavior.STATE_COLLAPSED;
    private int initialState = BottomSheetBehavior.STATE_COLLAPSED;
    private int defaultPaddingTop;
    private int defaultPaddingBottom;

    public GenericBottomSheetView(@NonNull Context context) {
        this(context, null);
    }

    public GenericBottomSheetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenericBottomSheetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        overlay = new View(context);
        overlay.setBackgroundColor(ContextCompat.getColor(context, R.color.colorDimMap));
        overlay.setAlpha(0f);
        overlay.setVisibility(GONE);
        overlay.setOnClickListener(v -> {
            if (cancelOnOutsideTouch) {
                setState(getCloseState());
            }
        });
        // Added before the sheet, so it lies beneath it; a tap on it is a tap outside the sheet.
        addView(overlay, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        sheet = new FrameLayout(context);
        behavior = new BottomSheetBehavior<>();
        LayoutParams sheetParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sheetParams.setBehavior(behavior);
        addView(sheet, sheetParams);
        // Read before any peek style is applied, so resetPeekStyle can restore them.
        defaultPaddingTop = sheet.getPaddingTop();
        defaultPaddingBottom = sheet.getPaddingBottom();

        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Hidden clears the dim and expanded makes it full; other states keep the alpha
                // the last slide set.
                updateOverlay(newState == BottomSheetBehavior.STATE_HIDDEN ? 0f
                        : newState == BottomSheetBehavior.STATE_EXPANDED ? 1f : overlay.getAlpha());
                // Iterates a copy, so a listener may add or remove listeners while being notified.
                for (BottomSheetStateListener listener : new ArrayList<>(stateListeners)) {
                    listener.onStateChanged(bottomSheet, newState);
                }
                placeStickyFooter();
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // slideOffset runs from -1 (hidden) through 0 (collapsed) to 1 (expanded);
                // clamping means the dim builds only between collapsed and expanded.
                updateOverlay(Math.max(0f, Math.min(1f, slideOffset)));
                for (BottomSheetStateListener listener : new ArrayList<>(stateListeners)) {
                    listener.onSlide(bottomSheet, slideOffset);
                }
                placeStickyFooter();
            }
        });
        // A layout change moves the sheet too, so the footer is placed again.
        addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> placeStickyFooter());
    }

    private void updateOverlay(float alpha) {
        // With the overlay off it stays gone in every state.
        if (!overlayEnabled) {
            overlay.setVisibility(GONE);
            return;
        }
        overlay.setAlpha(alpha);
        // Gone at alpha 0, so an invisible overlay takes no taps meant for the screen behind.
        overlay.setVisibility(alpha > 0f ? VISIBLE : GONE);
    }

    /**
     * Keeps the content's sticky footer at the bottom of the part of the sheet that is on screen.
     */
    private void placeStickyFooter() {
        // Nothing to place without a footer or before the first layout.
        if (stickyFooter == null || getHeight() == 0) {
            return;
        }
        // E.g. view height 2000, sheet top 1400 and sheet height 1000 give 600 visible and 400
        // hidden, so the footer moves up 400px to the screen's bottom edge. A fully visible sheet
        // gives a negative hidden part, which is clamped to 0.
        int visibleHeight = getHeight() - sheet.getTop();
        int hiddenPart = sheet.getHeight() - visibleHeight;
        stickyFooter.setTranslationY(-Math.max(0, hiddenPart));
    }

    /**
     * The state a close action moves the sheet to: the one given with the content, else what the
     * (last) listener asks for.
     */
    private int getCloseState() {
        // Only the default COLLAPSED defers to the listener added last; any other close state
        // given with the content wins.
        if (!stateListeners.isEmpty() && closeState == BottomSheetBehavior.STATE_COLLAPSED) {
            return stateListeners.get(stateListeners.size() - 1).getStateToPerformCloseAction();
        }
        return closeState;
    }

    public GenericBottomSheetView setHideable(boolean hideable) {
        behavior.setHideable(hideable);
        return this;
    }

    public GenericBottomSheetView setDraggable(boolean draggable) {
        behavior.setDraggable(draggable);
        return this;
    }

    public GenericBottomSheetView setFitToContents(boolean fitToContents) {
        behavior.setFitToContents(fitToContents);
        return this;
    }

    public GenericBottomSheetView setBackgroundColorRes(@ColorRes int colorRes) {
        sheet.setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    public GenericBottomSheetView setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        // 8dp elevation draws the shadow; 0 removes it.
        sheet.setElevation(showShadow ? 8 * getResources().getDisplayMetrics().density : 0f);
        return this;
    }

    /**
     * A full-screen sheet fills the whole view when expanded.
     */
    public GenericBottomSheetView setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        // The sheet has layout params, since the constructor added it with them.
        ViewGroup.LayoutParams params = sheet.getLayoutParams();
        params.height = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        sheet.setLayoutParams(params);
        return this;
    }

    public GenericBottomSheetView setCancelOnOutsideTouch(boolean cancelOnOutsideTouch) {
        this.cancelOnOutsideTouch = cancelOnOutsideTouch;
        return this;
    }

    /**
     * Dims the screen behind the open sheet; with outside-touch cancelling a tap on the dim closes
     * the sheet.
     */
    public GenericBottomSheetView setOverlayEnabled(boolean overlayEnabled) {
        this.overlayEnabled = overlayEnabled;
        // Full dim only if already expanded; otherwise the next slide or state change sets the
        // alpha.
        updateOverlay(overlayEnabled && isExpanded() ? 1f : 0f);
        return this;
    }

    /**
     * Replaces all state listeners with this one (none for null).
     */
    public GenericBottomSheetView setStateListener(@Nullable BottomSheetStateListener listener) {
        stateListeners.clear();
        if (listener != null) {
            stateListeners.add(listener);
        }
        return this;
    }

    public GenericBottomSheetView addStateListener(@NonNull BottomSheetStateListener listener) {
        stateListeners.add(listener);
        return this;
    }

    /**
     * Limits the states the sheet may settle in; other states requested are ignored.
     */
    public GenericBottomSheetView setAllowedStates(@Nullable int... states) {
        // The array is kept as passed. A call with no arguments gives an empty array, which blocks
        // every move to another state.
        allowedStates = states;
        return this;
    }

    public boolean isStateEnabled(int state) {
        if (allowedStates == null) {
            return true;
        }
        for (int allowed : allowedStates) {
            if (allowed == state) {
                return true;
            }
        }
        return false;
    }

    /**
     * A peeking sheet: extra top and bottom padding and a fading background.
     */
    public GenericBottomSheetView setPeekStyle(int paddingTop, int paddingBottom, @DrawableRes int backgroundRes) {
        // Only top and bottom change; the side padding is kept.
        sheet.setPadding(sheet.getPaddingLeft(), paddingTop, sheet.getPaddingRight(), paddingBottom);
        sheet.setBackgroundResource(backgroundRes);
        return this;
    }

    public GenericBottomSheetView resetPeekStyle() {
        sheet.setPadding(sheet.getPaddingLeft(), defaultPaddingTop, sheet.getPaddingRight(), defaultPaddingBottom);
        sheet.setBackgroundColor(Color.TRANSPARENT);
        return this;
    }

    /**
     * The settings are applied as they are chained; kept so a chain can end in
     * {@code build().show(...)}.
     */
    public GenericBottomSheetView build() {
        return this;
    }

    /**
     * Puts the content in the sheet without showing it yet.
     *
     * @param content       the sheet's view
     * @param header        optional view put above the content
     * @param peekHeight    height of the collapsed sheet; 0 or less fits the content
     * @param skipCollapsed whether a hideable sheet skips the collapsed state when closing
     * @param closeState    the state a close action (outside tap, collapse) moves the sheet to
     * @param initialState  the state the sheet opens in
     * @param animate       whether opening slides the sheet in rather than jumping to the state
     */
    public GenericBottomSheetView setContent(@NonNull View content, @Nullable View header, int peekHeight, boolean skipCollapsed,
                                             int closeState, int initialState, boolean animate) {
        // Any previous content is dropped first.
        sheet.removeAllViews();
        // A view can have only one parent and addView throws otherwise, so the content is detached
        // from any old one first.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        if (header != null) {
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            android.widget.LinearLayout column = new android.widget.LinearLayout(getContext());
            column.setOrientation(android.widget.LinearLayout.VERTICAL);
            column.addView(header);
            column.addView(content);
            sheet.addView(column);
        } else {
            sheet.addView(content);
        }
        this.content = content;
        // Only content that is a BottomSheetCallback gets a sticky footer; otherwise any earlier
        // footer reference is cleared.
        this.stickyFooter = content instanceof BottomSheetCallback ? ((BottomSheetCallback) content).getStickyFooterView() : null;
        this.closeState = closeState;
        this.initialState = initialState;
        if (peekHeight > 0) {
            behavior.setPeekHeight(peekHeight, animate);
        } else {
            // 0 or less: the behaviour chooses the peek height itself.
            behavior.setPeekHeight(BottomSheetBehavior.PEEK_HEIGHT_AUTO, animate);
        }
        behavior.setSkipCollapsed(skipCollapsed);
        return this;
    }

    /**
     * The content alone, without a header: automatic peek height, hidden when closed, opening
     * collapsed.
     */
    public GenericBottomSheetView setContent(@NonNull View content) {
        return setContent(content, null, 0, false, BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.STATE_COLLAPSED, false);
    }

    /**
     * Whether a tap outside the open sheet closes it.
     */
    public GenericBottomSheetView setCancelable(boolean cancelable) {
        return setCancelOnOutsideTouch(cancelable);
    }

    /**
     * Whether the sheet opens expanded rather than collapsed.
     */
    public GenericBottomSheetView setExpanded(boolean expanded) {
        initialState = expanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED;
        return this;
    }

    /**
     * Shows the sheet in its initial state, or moves it to its close state.
     */
    public GenericBottomSheetView setVisible(boolean visible) {
        if (visible) {
            show();
        } else {
            collapse();
        }
        return this;
    }

    /**
     * Shows the sheet with the content set by {@link #setContent}, in its initial state.
     */
    public void show() {
        setVisibility(VISIBLE);
        sheet.setVisibility(VISIBLE);
        // Setting the state the sheet is already in brings no state callback, so the overlay is
        // set here by hand.
        if (behavior.getState() == initialState) {
            updateOverlay(initialState == BottomSheetBehavior.STATE_EXPANDED ? 1f : 0f);
        }
        behavior.setState(initialState);
    }

    /**
     * Sets the content (see {@link #setContent}) and shows the sheet.
     */
    public void show(@NonNull View content, @Nullable View header, int peekHeight, boolean skipCollapsed,
                     int closeState, int initialState, boolean animate) {
        setContent(content, header, peekHeight, skipCollapsed, closeState, initialState, animate);
        show();
    }

    @Nullable
    public View getContent() {
        return content;
    }

    public int getState() {
        return behavior.getState();
    }

    public void setState(int state) {
        // A disallowed state is refused unless the sheet is already in it.
        if (!isStateEnabled(state) && state != behavior.getState()) {
            return;
        }
        // Hiding needs a hideable behaviour, so hideable is switched on here and stays on
        // afterwards.
        if (state == BottomSheetBehavior.STATE_HIDDEN && !behavior.isHideable()) {
            behavior.setHideable(true);
        }
        behavior.setState(state);
    }

    public boolean isExpanded() {
        return behavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * Moves the sheet to its close state.
     */
    public void collapse() {
        setState(getCloseState());
    }

    /**
     * Expanded goes to collapsed, anything else expands.
     */
    public void toggleState() {
        // Goes to COLLAPSED, not the close state, and is still subject to the allowed states.
        setState(isExpanded() ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);
    }

    public boolean isShowShadow() {
        return showShadow;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }
}
