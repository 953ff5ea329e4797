/*
 * A titled row: it inflates its own layout into this ConstraintLayout and exposes only a way to
 * change the title text.
 */
package via.rider.components.pubtrans;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import dc.micro_transit.R;

public class MultilineSelectorView extends ConstraintLayout {
    /**
     * Looked up once in initView. setTitle depends on it, so setTitle only works after a
     * constructor has run initView.
     */
    private TextView titleView;

    public MultilineSelectorView(Context context) {
        super(context);
        initView();
    }

    public MultilineSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MultilineSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        // Passing this as the root attaches the layout's children directly under this view. Every
        // constructor calls this method, so the title view always exists before setTitle is used.
        inflate(getContext(), R.layout.view_multiline_selector, this);

        titleView = findViewById(R.id.tvTitle);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
