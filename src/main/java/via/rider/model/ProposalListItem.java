package via.rider.model;

import via.rider.frontend.ride.model.RideProposal;
import via.rider.frontend.ride.model.UnavailableProvider;

/**
 * One row of the proposal list: a proposal (selected or not), or a provider that cannot serve the
 * trip. An item with neither is the placeholder row.
 */
public class ProposalListItem implements Cloneable {

    private RideProposal proposalContainer;
    private boolean selected;
    private UnavailableProvider unavailableProvider;

    public ProposalListItem() {
    }

    public ProposalListItem(RideProposal proposalContainer, boolean selected) {
        this.proposalContainer = proposalContainer;
        this.selected = selected;
    }

    public RideProposal getProposalContainer() {
        return proposalContainer;
    }

    public RideProposal getProposal() {
        return proposalContainer;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The selected item is the one recommended to the rider.
     */
    public boolean isRecommended() {
        return selected;
    }

    public UnavailableProvider getUnavailableProvider() {
        return unavailableProvider;
    }

    public void setUnavailableProvider(UnavailableProvider unavailableProvider) {
        this.unavailableProvider = unavailableProvider;
    }

    /**
     * An item can hold both a proposal and an unavailable provider; this checks only the provider.
     */
    public boolean isUnavailableProvider() {
        return unavailableProvider != null;
    }

    @Override
    public ProposalListItem clone() {
        try {
            return (ProposalListItem) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
