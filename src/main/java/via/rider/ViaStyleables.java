/*
 * Re-exports the generated R.styleable attribute-index arrays under this package, so custom views
 * here can pass them to obtainStyledAttributes without importing the generated R class.
 */
package via.rider;

import dc.micro_transit.R;

/**
 * The app's declare-styleable attribute sets (res/values/attrs.xml), for custom views reading
 * their XML attributes with obtainStyledAttributes.
 */
public final class ViaStyleables {

    /**
     * Each field holds the same array reference as its R.styleable counterpart, so the R.styleable
     * index constants still line up with it.
     */
    public static final int[] CustomFontView = R.styleable.CustomFontView;
    public static final int[] CustomLinkerBar = R.styleable.CustomLinkerBar;
    public static final int[] CustomRatingBar = R.styleable.CustomRatingBar;
    public static final int[] InputCodeView = R.styleable.InputCodeView;
    public static final int[] PaymentMethodItem = R.styleable.PaymentMethodItem;
    public static final int[] RideSchedulePicker = R.styleable.RideSchedulePicker;
    public static final int[] SupportCenterListItem = R.styleable.SupportCenterListItem;

    private ViaStyleables() {
    }
}
