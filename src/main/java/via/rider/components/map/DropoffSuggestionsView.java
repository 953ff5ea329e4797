/*
 * Vertical panel holding a progress indicator above a list of drop-off suggestion rows. Callers
 * toggle the two parts separately, so showing the list does not hide the progress. Rows are added
 * one at a time and removed all together.
 */
package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

/**
 * Panel under the pickup card listing suggested drop-off places; a progress ("splash") shows
 * until the suggestions are there.
 */
public class DropoffSuggestionsView extends LinearLayout {

    private final ProgressBar splash;
    private final LinearLayout suggestionsList;

    public DropoffSuggestionsView(Context context) {
        this(context, null);
    }

    public DropoffSuggestionsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        splash = new ProgressBar(context);
        addView(splash, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        suggestionsList = new LinearLayout(context);
        suggestionsList.setOrientation(VERTICAL);
        addView(suggestionsList, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * GONE rather than INVISIBLE, so a hidden progress takes no room and the list moves up to the
     * top.
     */
    public void setSplashVisible(boolean visible) {
        splash.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSuggestionsVisible(boolean visible) {
        suggestionsList.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Each row is stretched to the panel's width and stacked in the order it was added.
     */
    public void addSuggestion(View row) {
        suggestionsList.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void clearSuggestions() {
        suggestionsList.removeAllViews();
    }

    /**
     * Passes the state to the rows present now; a row added afterwards keeps its own enabled
     * state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < suggestionsList.getChildCount(); i++) {
            suggestionsList.getChildAt(i).setEnabled(enabled);
        }
    }
}
