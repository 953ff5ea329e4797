package via.rider.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import via.rider.components.map.SuggestedProposalView;

/**
 * Hosts the suggested proposals sheet of the map screen. While a proposal is being booked the
 * host turns the proposal buttons off and turns them on again if booking fails.
 */
public class ProposalFragment extends Fragment {

    /**
     * Null until onCreateView runs, and set only there. setButtonsEnabled checks it, so the host
     * may call before the view exists and the call does nothing.
     */
    private SuggestedProposalView proposalView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        proposalView = new SuggestedProposalView(inflater.getContext());
        return proposalView;
    }

    /**
     * Turning buttons off and on again only reaches the view once it has been created.
     */
    public void setButtonsEnabled(boolean enabled) {
        if (proposalView != null) {
            proposalView.setProposalsClickable(enabled);
        }
    }
}
