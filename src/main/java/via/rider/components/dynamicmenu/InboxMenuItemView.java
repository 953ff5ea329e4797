/*
 * A menu row that keeps all base behaviour, including the badge, but inflates the inbox layout.
 */
package via.rider.components.dynamicmenu;

import android.content.Context;

import dc.micro_transit.R;

public class InboxMenuItemView extends MenuItemView {

    public InboxMenuItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.menu_inbox_option;
    }
}
