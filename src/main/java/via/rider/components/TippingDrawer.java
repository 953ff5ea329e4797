/*
 * Builds the sheet's children in code, top to bottom: arrow, header, tip picker and a two-line
 * news section; everything but the arrow starts GONE and is shown through the setters. The height
 * getters measure a part unconstrained on demand and return 0 for a GONE part, so a caller can add
 * them up for the collapsed height. They reflect current visibility and text, so read them after
 * those are set.
 */
package via.rider.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dc.micro_transit.R;

import via.rider.components.tipping.TippingView;

/**
 * Content of the in-ride bottom sheet: an arrow that opens and closes the sheet, a header, the
 * tip picker and the news-feed section; the in-ride view sizes the sheet's peek from the heights
 * of these parts.
 */
public class TippingDrawer extends LinearLayout {

    private final ImageView arrowImage;
    private final CustomTextView drawerHeader;
    private final TippingView tippingView;
    private final LinearLayout taboolaSection;
    private final CustomTextView taboolaTitle;
    private final CustomTextView taboolaPublisher;

    public TippingDrawer(Context context) {
        this(context, null);
    }

    public TippingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // The arrow is the only part this class never hides.
        arrowImage = new ImageView(context);
        arrowImage.setImageResource(R.drawable.bottom_sheet_state_arrow);
        LayoutParams arrowParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(arrowImage, arrowParams);

        drawerHeader = new CustomTextView(context);
        drawerHeader.setGravity(Gravity.CENTER);
        drawerHeader.setVisibility(GONE);
        addView(drawerHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tippingView = new TippingView(context);
        tippingView.setVisibility(GONE);
        addView(tippingView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Title and publisher share one container so setTaboolaVisible hides both at once.
        taboolaSection = new LinearLayout(context);
        taboolaSection.setOrientation(VERTICAL);
        taboolaSection.setVisibility(GONE);
        taboolaTitle = new CustomTextView(context);
        taboolaSection.addView(taboolaTitle, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        taboolaPublisher = new CustomTextView(context);
        taboolaSection.addView(taboolaPublisher, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(taboolaSection, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public TippingView getTippingView() {
        return tippingView;
    }

    public void setArrowClickListener(OnClickListener listener) {
        arrowImage.setOnClickListener(listener);
    }

    public void setDrawerHeader(String header) {
        drawerHeader.setText(header);
        // A null or empty header hides the row, so its height then counts as 0.
        drawerHeader.setVisibility(TextUtils.isEmpty(header) ? GONE : VISIBLE);
    }

    public void setTippingVisible(boolean visible) {
        tippingView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTaboolaVisible(boolean visible) {
        taboolaSection.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTaboolaPublisher(String publisher) {
        taboolaPublisher.setText(publisher);
    }

    public void setCollapsedTaboolaViewTitle(String title) {
        taboolaTitle.setText(title);
    }

    /**
     * UNSPECIFIED in both directions yields the view's natural size regardless of the sheet's
     * width, so a text that would wrap when laid out is measured on one line and the result can
     * differ from the laid-out height.
     */
    private static int measuredHeight(View view) {
        if (view.getVisibility() == GONE) {
            // GONE parts take no space in a vertical LinearLayout; INVISIBLE ones still count
            // their full height.
            return 0;
        }
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    public int getDrawerArrowImageHeight() {
        return measuredHeight(arrowImage);
    }

    public int getDrawerHeaderHeight() {
        return measuredHeight(drawerHeader);
    }

    /**
     * Height of the tip picker's header row (the part seen in the collapsed sheet).
     */
    public int getTippingHeaderHeight() {
        // First child plus the picker's top padding, e.g. a 48 px row and 8 px padding give 56; an
        // empty picker gives 0. Only the first child's visibility is consulted, not the picker's.
        return tippingView.getChildCount() > 0 ? measuredHeight(tippingView.getChildAt(0)) + tippingView.getPaddingTop() : 0;
    }

    public int getTaboolaHeaderHeight() {
        // Counts the title line only, not the publisher line below it.
        return measuredHeight(taboolaTitle);
    }
}
