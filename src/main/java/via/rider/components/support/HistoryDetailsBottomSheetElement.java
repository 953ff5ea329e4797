/*
 * A single option row for the support bottom sheet. It inflates a text view and a divider into
 * this LinearLayout. The sheet creates these rows in code, sets their titles, and shows the
 * divider on every row except the last.
 */
package via.rider.components.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dc.micro_transit.R;

import via.rider.components.CustomTextView;
import via.rider.infra.logging.ViaLogger;

/**
 * An element in the bottom sheet of the history support options.
 * Displays the given text and an optional bottom divider.
 */
public class HistoryDetailsBottomSheetElement extends LinearLayout {

    private static final ViaLogger logger = ViaLogger.getLogger(HistoryDetailsBottomSheetElement.class);

    /**
     * Found once after inflation. setTitle requires a constructor to have run first.
     */
    private CustomTextView titleView;
    private View dividerView;

    //--------------------------------------- Ctors ---------------------------------------//

    public HistoryDetailsBottomSheetElement(Context context) {
        // The shorter constructors pass null or 0 down to the four-argument constructor. That way,
        // initView runs exactly once whichever constructor is used.
        this(context,null);
    }

    public HistoryDetailsBottomSheetElement(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public HistoryDetailsBottomSheetElement(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context,attrs,defStyleAttr,0);
    }

    public HistoryDetailsBottomSheetElement(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The attrs argument is passed on but initView does not read it.
        initView(context, attrs);
    }

    //--------------------------------------- Private methods ---------------------------------------//

    private void initView(Context context, AttributeSet attrs){
        // The layout's children are attached directly under this view.
        inflate(context, R.layout.history_details_bottom_sheet_element, this);
        titleView = findViewById(R.id.tvBottomSheetElement);

        dividerView = findViewById(R.id.bottomSheetElementDivider);
    }

    //--------------------------------------- Public methods ---------------------------------------//

    public void setBottomDividerVisible(boolean visible){
        // GONE removes the divider's space as well, so the last row ends without a gap.
        dividerView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Update the title string of this element
     * @param title The title to set
     */
    public void setTitle(@NonNull String title){
        titleView.setText(title);
    }
}
