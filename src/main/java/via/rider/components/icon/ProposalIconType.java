/*
 * Maps each proposal kind to its built-in icon. Every constant wraps its drawable in one
 * DrawableProposalIcon made when the enum loads, so getIcon hands back the same instance on each
 * call. The van, taxi and bus drawables are each shared by several kinds.
 */
package via.rider.components.icon;

import androidx.annotation.DrawableRes;

import dc.micro_transit.R;

/**
 * The built-in icons of the proposal kinds.
 */
public enum ProposalIconType {
    VIA_PROPOSAL(R.drawable.default_van_icon),
    VIA_WAV_PROPOSAL(R.drawable.default_van_icon),
    VIA_SHARED_PROPOSAL(R.drawable.default_van_icon),
    EVIA_PROPOSAL(R.drawable.default_van_icon),
    AIRPORT_EXPRESS_PROPOSAL(R.drawable.default_van_icon),
    VIA_EXPRESS_PROPOSAL(R.drawable.default_van_icon),
    VIA_EXPRESS_PROPOSAL_HWY(R.drawable.default_van_icon),
    VIA_EXPRESS_PROPOSAL_BETA(R.drawable.default_van_icon),
    VIA_EXPRESS_PROPOSAL_BETA_HWY(R.drawable.default_van_icon),
    VIA_PRIVATE_PROPOSAL(R.drawable.default_van_icon),
    VIA_PRIVATE_PROPOSAL_BETA(R.drawable.default_van_icon),
    SHARED_TAXI_PROPOSAL(R.drawable.default_taxi_icon),
    SHARED_TAXI_PROPOSAL_BETA(R.drawable.default_taxi_icon),
    PUBLIC_TRANSPORT_PROPOSAL(R.drawable.ic_bus_journey),
    PUBLIC_TRANSPORT_MULTI_LEG_PROPOSAL(R.drawable.ic_bus_journey);

    /**
     * Built once per constant in the constructor and never replaced.
     */
    private final ProposalIcon icon;

    ProposalIconType(@DrawableRes int imageResource) {
        this.icon = new DrawableProposalIcon(imageResource);
    }

    public ProposalIcon getIcon() {
        return icon;
    }
}
