/*
 * One adapter serves two lists, chosen by which constructor ran. A non-null tripActionCallback
 * selects trip-action mode, and getAdapterData, getItemViewType, getItemCount and onBindViewHolder
 * each branch on that same check. In support-center mode each BaseItem's view type comes from its
 * content: a StickyHeaderItem gives the header, an item with a null location gives the logo, and
 * anything else gives an action row. getAdapterData exposes the active backing list to the
 * sticky-headers handler. onCreateViewHolder maps logo and header to plain holders, and every
 * other type, trip actions included, to the shared action row layout.
 */
package via.rider.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import dc.micro_transit.R;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.type.ActionType;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.model.base.BaseItem;
import via.rider.model.base.StickyHeaderItem;

/**
 * The support actions list, in one of two forms:
 * <ul>
 * <li>the support center: an optional app-logo row (a DefaultItem without action, shown when
 * enabled), a sticky header row, then one row per action (title, subtitle, icon); a tap calls the
 * SupportCenterListener, help-center actions also report onHelpCenterClicked;</li>
 * <li>the in-ride support sheet: one title row per trip support action, a tap goes to the
 * callback.</li>
 * </ul>
 */
public class SupportActionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderHandler {

    public interface SupportCenterListener {
        void onSupportActionClick(@NonNull SupportAction action);

        void onHelpCenterClicked();
    }

    /**
     * TYPE_ACTION and TYPE_TRIP_ACTION both fall to the default branch of onCreateViewHolder and
     * share ActionViewHolder; only onBindViewHolder tells them apart.
     */
    private static final int TYPE_LOGO = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ACTION = 2;
    private static final int TYPE_TRIP_ACTION = 3;

    static class ActionViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView subtitle;
        private final ImageView icon;

        ActionViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvSupportActionTitle);
            subtitle = itemView.findViewById(R.id.tvSupportActionSubtitle);
            icon = itemView.findViewById(R.id.ivSupportActionIcon);
        }
    }

    /**
     * Holder for the logo and header rows, which need no view lookups. The logo bind casts
     * itemView to ImageView, so that layout's root must be an ImageView.
     */
    static class PlainViewHolder extends RecyclerView.ViewHolder {
        PlainViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final List<BaseItem> items = new ArrayList<>();
    /**
     * Fully qualified because a different SupportAction class is imported for the support-center
     * rows; the two types are not interchangeable.
     */
    private final List<via.rider.frontend.model.support.action.SupportAction> tripActions = new ArrayList<>();
    /**
     * Set only by the support-center constructor; stays null in trip mode.
     */
    private SupportCenterListener supportCenterListener;
    /**
     * Non-null only after the trip-action constructor, and its presence is the mode switch read
     * across the adapter. Passing a null callback to that constructor leaves the adapter in
     * support-center mode with an empty items list, so it shows no rows.
     */
    private ActionCallback<via.rider.frontend.model.support.action.SupportAction> tripActionCallback;

    /**
     * The support center list: logo row, sticky header and action rows.
     */
    public SupportActionsAdapter(List<BaseItem> items, SupportCenterListener listener) {
        if (items != null) {
            this.items.addAll(items);
        }
        this.supportCenterListener = listener;
    }

    /**
     * The in-ride support sheet: one row per trip support action.
     */
    public SupportActionsAdapter(List<via.rider.frontend.model.support.action.SupportAction> actions,
                                 ActionCallback<via.rider.frontend.model.support.action.SupportAction> callback) {
        if (actions != null) {
            this.tripActions.addAll(actions);
        }
        this.tripActionCallback = callback;
    }

    @Override
    public List<?> getAdapterData() {
        return tripActionCallback != null ? tripActions : items;
    }

    @Override
    public int getItemViewType(int position) {
        if (tripActionCallback != null) {
            return TYPE_TRIP_ACTION;
        }
        BaseItem item = items.get(position);
        if (item instanceof StickyHeaderItem) {
            return TYPE_HEADER;
        }
        // Example: a BaseItem whose getLocation returns null renders as the logo row, so action
        // items must carry a non-null SupportAction from getLocation.
        return item.getLocation() == null ? TYPE_LOGO : TYPE_ACTION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_LOGO:
                return new PlainViewHolder(inflater.inflate(R.layout.support_center_logo_item, parent, false));
            case TYPE_HEADER:
                return new PlainViewHolder(inflater.inflate(R.layout.support_center_header_item, parent, false));
            default:
                return new ActionViewHolder(inflater.inflate(R.layout.support_action_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position with the same method RecyclerView used to pick
        // the holder, so the casts below match the holder created for it.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_TRIP_ACTION) {
            final via.rider.frontend.model.support.action.SupportAction action = tripActions.get(position);
            ActionViewHolder vh = (ActionViewHolder) holder;
            vh.title.setText(action.getItemTitle());
            // Trip rows use only the title; subtitle and icon are hidden explicitly because the
            // shared layout contains them.
            vh.subtitle.setVisibility(View.GONE);
            vh.icon.setVisibility(View.GONE);
            vh.itemView.setOnClickListener(v -> tripActionCallback.call(action));
        } else if (viewType == TYPE_LOGO) {
            // The logo item's isEnabled decides visibility; a GONE row still occupies its
            // position, so counts and positions do not change.
            boolean showLogo = items.get(position).isEnabled();
            holder.itemView.setVisibility(showLogo ? View.VISIBLE : View.GONE);
            if (showLogo) {
                ((ImageView) holder.itemView).setImageDrawable(holder.itemView.getContext().getApplicationInfo()
                        .loadIcon(holder.itemView.getContext().getPackageManager()));
            }
        } else if (viewType == TYPE_ACTION) {
            final SupportAction action = items.get(position).getLocation();
            ActionViewHolder vh = (ActionViewHolder) holder;
            vh.title.setText(action.getItemTitle());
            vh.subtitle.setText(action.getItemSubtitle());
            vh.subtitle.setVisibility(action.getItemSubtitle() == null || action.getItemSubtitle().isEmpty() ? View.GONE : View.VISIBLE);
            // The icon's visibility is reset in both branches because holders are recycled between
            // rows with and without icons.
            if (action.getItemIcon() != null) {
                vh.icon.setVisibility(View.VISIBLE);
                vh.icon.setImageResource(action.getItemIcon().getIconResId());
            } else {
                vh.icon.setVisibility(View.GONE);
            }
            // The enabled state comes from the wrapping BaseItem, not from the action itself.
            vh.itemView.setEnabled(items.get(position).isEnabled());
            vh.itemView.setOnClickListener(v -> {
                // A help-center action triggers onHelpCenterClicked first and then still goes
                // through onSupportActionClick, so one tap produces both calls in that order.
                if (action.getActionInfo() != null && action.getActionInfo().getActionListType() == ActionType.ActionTypeHelpCenter) {
                    supportCenterListener.onHelpCenterClicked();
                }
                supportCenterListener.onSupportActionClick(action);
            });
        }
    }

    @Override
    public int getItemCount() {
        return tripActionCallback != null ? tripActions.size() : items.size();
    }
}
