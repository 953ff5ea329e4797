/*
 * Carries one SuggestedProposalView.ProposalViewType value telling subscribers which suggested
 * proposal view type applies.
 */
package via.rider.eventbus.event;

import via.rider.components.map.SuggestedProposalView;

public class SuggestionEvent {
    private SuggestedProposalView.ProposalViewType suggestion;

    public SuggestionEvent(SuggestedProposalView.ProposalViewType suggestion) {
        this.suggestion = suggestion;
    }

    public SuggestedProposalView.ProposalViewType getSuggestion() {
        return suggestion;
    }
}
