/*
 * A help-center-style row whose fallback path hides the icon instead of showing a drawable.
 */
package via.rider.components.dynamicmenu;

import android.content.Context;

import dc.micro_transit.R;

public class NoIconMenuItemView extends HelpCenterMenuItemView {

    public NoIconMenuItemView(Context context) {
        super(context);
    }

    @Override
    public void resetIcon() {
        iconImageView.setVisibility(GONE);
        titleTextView.findViewById(R.id.tvTitle).setPadding(0, 0, 0, 0);
    }
}
