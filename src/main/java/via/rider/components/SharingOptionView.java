/*
 * Builds an icon-over-label column in code and fills it from a ShareOption in bind, which also
 * sets the view ids, the accessibility description and the tap action. The constructor leaves icon
 * and label empty, so bind must run before the view shows anything.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import via.rider.activities.ViaRiderActivity;
import via.rider.util.social.ShareOption;

/**
 * One share channel (icon over its label) in the in-ride sharing row; a tap shares through it.
 */
public class SharingOptionView extends LinearLayout {

    private final ImageView iconView;
    private final CustomTextView labelView;

    public SharingOptionView(Context context) {
        this(context, null);
    }

    public SharingOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Icon and label are created here instead of being inflated, so both final fields are set
        // from construction on.
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        labelView = new CustomTextView(context);
        labelView.setGravity(Gravity.CENTER);
        // Sized in sp so the label follows the user's font-size setting.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void bind(final ViaRiderActivity activity, final ShareOption shareOption) {
        // Ids come from the option, so each channel's button and icon can be looked up by id.
        setId(shareOption.getButtonId());
        iconView.setId(shareOption.getIconViewId());
        iconView.setImageResource(shareOption.getIconRes());
        labelView.setText(shareOption.getLabelRes());
        // The title, not the shorter visible label, is what accessibility services read out.
        setContentDescription(getResources().getString(shareOption.getTitleRes()));
        // Shown in the in-ride screen, so the ride has started.
        setOnClickListener(v -> shareOption.share(activity, true));
    }
}
