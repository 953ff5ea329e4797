/*
 * Tells DiffUtil how two snapshots of the proposal list line up. areItemsTheSame matches rows by
 * identity (provider, placeholder or proposal id), and areContentsTheSame then decides whether a
 * matched row must be rebound.
 */
package via.rider.diff;

import androidx.core.util.ObjectsCompat;
import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import via.rider.model.ProposalListItem;
import via.rider.infra.utils.ObjectUtils;

/**
 * Diff between two proposal lists: rows are the same when they hold the same proposal id (or the
 * same unavailable provider, or are both the placeholder); their content is the same when the
 * selection mark matches too.
 */
public class ProposalDiffCallback extends DiffUtil.Callback {

    private final List<ProposalListItem> oldItems;
    private final List<ProposalListItem> newItems;

    public ProposalDiffCallback(List<ProposalListItem> oldItems, List<ProposalListItem> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        ProposalListItem oldItem = oldItems.get(oldItemPosition);
        ProposalListItem newItem = newItems.get(newItemPosition);
        // If either row is an unavailable provider, the rows match only when their providers are
        // equal, and two nulls count as equal.
        if (oldItem.isUnavailableProvider() || newItem.isUnavailableProvider()) {
            return ObjectsCompat.equals(oldItem.getUnavailableProvider(), newItem.getUnavailableProvider());
        }
        // With a null container on either side, the rows match only when both are null.
        if (oldItem.getProposalContainer() == null || newItem.getProposalContainer() == null) {
            return oldItem.getProposalContainer() == newItem.getProposalContainer();
        }
        return ObjectsCompat.equals(proposalId(oldItem), proposalId(newItem));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ProposalListItem oldItem = oldItems.get(oldItemPosition);
        ProposalListItem newItem = newItems.get(newItemPosition);
        // Container and provider are compared by reference. A new container with the same proposal
        // id therefore matches in areItemsTheSame but fails here, and the row is rebound. A change
        // in the selection mark alone has the same effect.
        return oldItem.isSelected() == newItem.isSelected()
                && oldItem.getProposalContainer() == newItem.getProposalContainer()
                && oldItem.getUnavailableProvider() == newItem.getUnavailableProvider();
    }

    /**
     * Reads the id through the container's proposal inside ObjectUtils.resolveOrNull.
     * ObjectsCompat.equals treats two null ids as equal.
     */
    private static Long proposalId(ProposalListItem item) {
        return ObjectUtils.resolveOrNull(() -> item.getProposalContainer().getProposal().getProposalId());
    }
}
