/*
 * Shows Leanplum inbox messages with a title (bold while unread), a subtitle and a relative
 * delivery time. A tap on a row tells the listener that the message was selected and, if it was
 * unread, that it should be marked read. The remove icon only asks the listener to confirm
 * removal; the list changes only when setMessages supplies a new one.
 */
package via.rider.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.leanplum.LeanplumInboxMessage;

import dc.micro_transit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Leanplum inbox messages. Tapping a row marks it read; the delete icon asks the
 * listener to confirm removal.
 */
public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.InboxViewHolder> {

    /**
     * Callbacks for row taps; the adapter never changes a message or the list itself.
     */
    public interface InboxListener {
        void onItemSelected(LeanplumInboxMessage message);

        void markRead(LeanplumInboxMessage message);

        void confirmRemove(LeanplumInboxMessage message);
    }

    static class InboxViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView subtitle;
        private final TextView date;
        private final ImageView remove;

        InboxViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvInboxTitle);
            subtitle = itemView.findViewById(R.id.tvInboxSubtitle);
            date = itemView.findViewById(R.id.tvInboxDate);
            remove = itemView.findViewById(R.id.ivInboxRemove);
        }
    }

    private final Context context;
    private final List<LeanplumInboxMessage> messages = new ArrayList<>();
    private final InboxListener listener;

    public InboxAdapter(Context context, List<LeanplumInboxMessage> messages, InboxListener listener) {
        this.context = context;
        if (messages != null) {
            this.messages.addAll(messages);
        }
        this.listener = listener;
    }

    /**
     * Replaces the messages with a copy of the given list and redraws, for example after a message
     * is read or removed; null empties the list.
     */
    public void setMessages(List<LeanplumInboxMessage> messages) {
        this.messages.clear();
        if (messages != null) {
            this.messages.addAll(messages);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public InboxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.inbox_list_item, parent, false);
        return new InboxViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InboxViewHolder holder, int position) {
        final LeanplumInboxMessage message = messages.get(position);
        holder.title.setText(message.getTitle());
        // The typeface is set on every bind, so a recycled holder does not keep the bold of an
        // unread message.
        holder.title.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        holder.subtitle.setText(message.getSubtitle());
        // Shown relative to now, for example a few hours ago, and blank when the message has no
        // delivery timestamp.
        holder.date.setText(message.getDeliveryTimestamp() != null
                ? DateUtils.getRelativeTimeSpanString(message.getDeliveryTimestamp().getTime())
                : "");
        // onItemSelected always runs first; markRead follows only for a message that was unread
        // when tapped.
        holder.itemView.setOnClickListener(v -> {
            listener.onItemSelected(message);
            if (!message.isRead()) {
                listener.markRead(message);
            }
        });
        // Removal is left to the listener, which typically confirms and then calls setMessages.
        holder.remove.setOnClickListener(v -> listener.confirmRemove(message));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
