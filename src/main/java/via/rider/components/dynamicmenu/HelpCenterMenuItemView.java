/*
 * A menu row variant with its own layout, holding an icon and a title. Its icon drawable is fixed,
 * and clicks are taken by an inner container instead of by the row itself. Its initViews replaces
 * the base version, so the row is made non-clickable and no badge view is looked up.
 */
package via.rider.components.dynamicmenu;

import android.content.Context;

import androidx.annotation.Nullable;

import dc.micro_transit.R;

public class HelpCenterMenuItemView extends MenuItemView {

    public HelpCenterMenuItemView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        inflate(getContext(), getLayoutId(), this);
        iconImageView = findViewById(R.id.ivIcon);
        titleTextView = findViewById(R.id.tvTitle);
        setIconDrawableId(R.drawable.bg_drawer_support_center);
        setClickable(false);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener onClickListener) {
        // The listener is attached to the inner container but reports this row as the clicked
        // view, so callers see the same source as with other rows. A null listener still installs
        // a wrapper that does nothing.
        findViewById(R.id.rlDrawerSupportCenter).setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onClick(this);
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.menu_help_center_option;
    }
}
