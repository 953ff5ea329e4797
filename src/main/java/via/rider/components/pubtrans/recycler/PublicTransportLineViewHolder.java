/*
 * Holder for one timetable card. It shows a departure time or time range, a header, a footer and
 * an icon. It shows either a select button or an unavailable message. Times are formatted in the
 * timezone passed to bind. A click on the select button reports the card bound most recently.
 */
package via.rider.components.pubtrans.recycler;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dc.micro_transit.R;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.DateTimeZone;

import via.rider.frontend.ride.model.InfoCard;

class PublicTransportLineViewHolder extends RecyclerView.ViewHolder {
    private final TextView timeView;
    private final TextView headerView;
    private final TextView footerView;
    private final ImageView iconView;
    private final Button selectButton;
    private final TextView unavailableView;

    private final PublicTransportLineAdapter.ItemClickListener listener;

    /**
     * Replaced on every bind, so after the holder is recycled the click handler reports the card
     * currently shown.
     */
    private InfoCard item;

    PublicTransportLineViewHolder(@NonNull View itemView, PublicTransportLineAdapter.ItemClickListener listener) {
        super(itemView);

        timeView = itemView.findViewById(R.id.tvTime);
        headerView = itemView.findViewById(R.id.tvHeader);
        footerView = itemView.findViewById(R.id.tvFooter);
        iconView = itemView.findViewById(R.id.ivIcon);
        selectButton = itemView.findViewById(R.id.btnSelect);
        unavailableView = itemView.findViewById(R.id.tvSelectUnavailable);

        this.listener = listener;

        // Registered once here. It reads the item field when clicked rather than capturing a card.
        selectButton.setOnClickListener((view) -> {
            this.listener.onItemClick(item);
        });
    }

    void bind(InfoCard item, String timezone) {
        this.item = item;

        DateTimeZone tz = DateTimeZone.forID(timezone);

        org.joda.time.base.AbstractInstant from = new org.joda.time.DateTime(item.getFromTimestampInMillis(), tz);

        // A positive end timestamp produces a range such as "9:05 AM - 9:40 AM". A value of zero
        // or less shows only the start time, for example "9:05 AM". The exact text depends on
        // locale.
        if (item.getToTimestampInMillis() > 0) {
            org.joda.time.base.AbstractInstant to = new org.joda.time.DateTime(item.getToTimestampInMillis(), tz);

            timeView.setText(String.format("%s - %s", from.toString(DateTimeFormat.shortTime()), to.toString(DateTimeFormat.shortTime())));
        } else {
            timeView.setText(String.format("%s", from.toString(DateTimeFormat.shortTime())));
        }

        headerView.setText(item.getHeader());
        footerView.setText(item.getFooter());
        iconView.setImageResource(InfoCard.getImageResource(item));

        selectButton.setText(item.getSelectButtonText());
        // The select button and the unavailable text are shown in a mutually exclusive way. Both
        // use GONE, so the hidden one takes no space.
        selectButton.setVisibility(item.isShowSelectButton() ? View.VISIBLE : View.GONE);
        unavailableView.setText(item.getSelectButtonHideText());
        unavailableView.setVisibility(item.isShowSelectButton() ? View.GONE : View.VISIBLE);
    }

}
